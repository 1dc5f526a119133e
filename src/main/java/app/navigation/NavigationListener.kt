/*
 * Maps four drawer item ids to activity classes. Any other id returns false without starting an
 * activity or closing the drawer.
 */
package app.navigation

import android.content.Intent
import android.view.MenuItem
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import it.Bratatix.raspcontroller.activity.ActivityAbout
import it.Bratatix.raspcontroller.activity.ActivityBilling
import it.Bratatix.raspcontroller.activity.ActivityFaq
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni
import it.Bratatix.raspcontroller.activity.ActivityMain
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Items of the main screen's navigation drawer: each opens its screen and closes the drawer.
 */
class NavigationListener(private val activity: ActivityMain) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The else branch returns from the whole method, so the when yields a class only for known
        // ids.
        val target = when (item.itemId) {
            R.id.impostazioni -> ActivityImpostazioni::class.java
            R.id.faq -> ActivityFaq::class.java
            R.id.about -> ActivityAbout::class.java
            R.id.rimuovi_annunci -> ActivityBilling::class.java
            else -> return false
        }
        activity.startActivity(Intent(activity, target))
        // The drawer is looked up by id on each selection and closed after the new activity is
        // started.
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // true reports the item as handled.
        return true
    }
}
