/*
 * Button that adds a still-press callback next to the normal click listener. The press start time,
 * the still-pressed flag and the callback are public fields, shared with the ViewTouchListener
 * installed at construction.
 */
package it.Bratatix.raspcontroller.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import app.listeners.ViewTouchListener

class StillPressButton
@SuppressLint("ClickableViewAccessibility")
constructor(
    context: Context,
    attrs: AttributeSet?
) :
    AppCompatButton(context, attrs) {

    var pressStartTime = 0L
    var stillPressed = false
    var stillPressedListener: ((View) -> Unit)? = null

    init {
        // A view holds a single touch listener, so setting another one later replaces this one.
        setOnTouchListener(ViewTouchListener(this))
    }

    fun setOnStillPressedListener(listener: (View) -> Unit) {
        this.stillPressedListener = listener
    }
}
