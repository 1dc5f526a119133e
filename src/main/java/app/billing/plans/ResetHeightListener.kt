/*
 * Resets the view's layout height to WRAP_CONTENT when the animation it listens to ends, changing
 * the params object in place without calling requestLayout.
 */
package app.billing.plans

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

internal class ResetHeightListener(private val view: View): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val params = view.layoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
