/*
 * Base fragment for the app's screens. Each time a subclass attaches, it leaves a crash-report
 * breadcrumb with the subclass name. It also turns on options menu callbacks and exposes the Pro
 * status through isPro.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Context
import android.os.Bundle
import app.purchase.ProManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import it.Bratatix.androidutilsx.ui.MyFragment

/**
 * Fragment generale che applica ai sottofragment:
 * - FirebaseCrashlytics
 */
open class GeneralFragment : MyFragment() {

    val isPro: Boolean
        get() {
            // Returns false when the fragment is not attached to an activity. Otherwise it asks
            // ProManager.
            activity?.run {
                return ProManager.getInstance(this).isPro()
            }
            return false
        }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The runtime class name is logged, so breadcrumbs name the actual subclass rather than
        // this base class.
        FirebaseCrashlytics.getInstance().log("Fragment: ${this.javaClass.simpleName}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, no subclass receives options menu callbacks.
        setHasOptionsMenu(true)
    }

}
