/*
 * Click handler that ignores the button it receives and calls startDeviceActivity on the main
 * activity with 0, null and 0.
 */
package app.listeners

import it.Bratatix.raspcontroller.activity.ActivityMain

class FabClickLambda(private val activity: ActivityMain) :
        (com.google.android.material.floatingactionbutton.FloatingActionButton) -> Unit {
    override fun invoke(it: com.google.android.material.floatingactionbutton.FloatingActionButton) =
        activity.startDeviceActivity(0, null, 0)
}
