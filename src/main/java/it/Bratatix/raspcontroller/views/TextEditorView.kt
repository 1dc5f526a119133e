/*
 * Text view that keeps its content as an Editable so the caret can be placed with setSelection.
 * setText ignores the requested buffer type and always asks for EDITABLE. getText converts any
 * non-Editable content on read and returns null only when the view has no text.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class TextEditorView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    fun setSelection(index: Int) {
        Selection.setSelection(getText(), index)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, TextView.BufferType.EDITABLE)
    }

    override fun getText(): Editable? {
        val currentText = super.getText() ?: return null

        if (currentText is Editable) {
            return super.getText() as Editable
        } else {
            super.setText(currentText, TextView.BufferType.EDITABLE)
            return super.getText() as Editable
        }
    }
}
