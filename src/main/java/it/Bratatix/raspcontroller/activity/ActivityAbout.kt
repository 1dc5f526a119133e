/*
 * Adds the three tabs, then shows the matching fragment in about_content; on a fresh start tab 0
 * is shown explicitly, while after recreation the fragment manager restores the last fragment and
 * the tab is selected to match it.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Informazioni sull'app in tre schede: about, crediti e traduzioni.
 */
class ActivityAbout : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setActivityTitle(R.string.about)

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        for (titleRes in intArrayOf(R.string.about, R.string.crediti, R.string.traduzioni)) {
            tabLayout.addTab(tabLayout.newTab().setText(titleRes))
        }
        // The tab is selected before the listener is added, so restoring the selection does not
        // replace the restored fragment with a new one.
        if (savedInstanceState != null) {
            val restored = supportFragmentManager.findFragmentById(R.id.about_content)
            tabLayout.getTabAt(when (restored) { is FragmentCrediti -> 1; is FragmentTraduzioni -> 2; else -> 0 })?.select()
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The first added tab is already selected without any callback, so tab 0 has to be shown
        // by hand.
        if (savedInstanceState == null) showTab(0)
    }

    private fun showTab(position: Int) {
        val fragment: Fragment = when (position) {
            1 -> FragmentCrediti()
            2 -> FragmentTraduzioni()
            else -> FragmentAbout()
        }
        supportFragmentManager.beginTransaction().replace(R.id.about_content, fragment).commit()
    }
}
