package navigation

import android.widget.Button
import it.Bratatix.raspcontroller.views.ShellButtonsBar
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Told by the terminal view when it clears Ctrl and Alt: the bar drops their highlight too.
 */
class NavigationListener(private val bar: ShellButtonsBar) : Runnable {
    override fun run() {
        bar.ctrlSelected = false
        bar.altSelected = false
        bar.findViewById<Button>(R.id.buttonCtrl)?.isSelected = false
        bar.findViewById<Button>(R.id.buttonAlt)?.isSelected = false
    }
}
