package it.Bratatix.raspcontroller.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.billing.plans.BillingScreen
import app.billing.plans.NoAdsBillingActivity
import app.purchase.ProManager

/**
 * Schermata dei piani per rimuovere gli annunci. Il piano acquistato rende l'app pro; "mantieni
 * annunci" la lascia gratuita.
 */
class ActivityBilling : BaseActivity() {
    private lateinit var billingScreen: BillingScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingScreen = NoAdsBillingActivity(
            this,
            SKU_PRO,
            { ProManager.getInstance(this).isPro() },
            { pro: Boolean, activity: Activity?, reactivate: Boolean ->
                // Un utente pro per altra via (chiave pro) non torna gratuito da qui
                val proManager = ProManager.getInstance(this)
                if (pro || !proManager.isPro()) proManager.setProStatus(pro, activity ?: this, reactivate)
            },
            { startActivity(Intent(this, ActivityProKey::class.java)) }
        )
        billingScreen.isSaleMode = intent.getBooleanExtra(EXTRA_SALE, false)
        billingScreen.setupBilling()
        billingScreen.loadPurchases()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        billingScreen.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /** Entitlement dei piani che rimuovono gli annunci. */
        const val SKU_PRO = "pro"
        const val EXTRA_SALE = "sale"
    }
}
