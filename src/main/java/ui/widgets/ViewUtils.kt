/*
 * Provides extension helpers for Android views: cursor placement, a scroll-linked floating button,
 * strict number parsing, spinner filling and selection, and a decimal-only input filter. The three
 * spinner setters all go through setSpinnerAdapter, which rebuilds the adapter with the same item
 * and dropdown layouts. It keeps the previous selection when that text is still among the new
 * items. restrictToDecimal calls moveCursorToEnd after each text rewrite, so the caret stays after
 * the last character.
 */
package ui.widgets

import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView
import app.util.ScrollFabListener
import com.google.ads.consent.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.Bratatix.androidutilsx.exceptions.NessunParametroException
import it.Bratatix.androidutilsx.exceptions.ParametroNonValidoException
import java.util.Locale

fun EditText.moveCursorToEnd()
{
    val text = this.text.toString()
    this.setSelection(text.length)
}

fun NestedScrollView.attachScrollFab(fab: FloatingActionButton)
{
    // View.setOnScrollChangeListener exists only from API 23, so on older devices the fab gets no
    // scroll listener.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        setOnScrollChangeListener(ScrollFabListener(fab))
}

/**
 * Empty text throws NessunParametroException. Text that Double cannot parse, such as "-" or
 * "1.2.3", throws ParametroNonValidoException carrying that text.
 */
@Throws(NessunParametroException::class, ParametroNonValidoException::class)
fun EditText.parseDoubleOrThrow(): Double
{
    val stringa = this.text.toString()
    if (stringa.isNullOrEmpty())
    {
        throw NessunParametroException()
    }
    else
    {
        return try
        {
            java.lang.Double.parseDouble(stringa)
        }
        catch (ignored: NumberFormatException)
        {
            throw ParametroNonValidoException(this.text.toString())
        }

    }
}

fun Spinner.setSpinnerItems(items: List<String>)
{
    this.setSpinnerAdapter(items.toTypedArray(), R.layout.myspinner)
}

fun Spinner.setSpinnerResources(vararg resids: Int)
{
    val items = resids.map { context.getString(it) }
    this.setSpinnerAdapter(items.toTypedArray(), R.layout.myspinner)
}

fun Spinner.setSpinnerStrings(vararg items: String)
{
    this.setSpinnerAdapter(arrayOf(*items), R.layout.myspinner)
}

/**
 * Restores the selection by matching text, and the first match wins. With "B" selected and new
 * items ["A", "B"], index 1 is selected again. If "B" is absent, or nothing was selected,
 * setSelection is not called.
 */
private fun Spinner.setSpinnerAdapter(items: Array<String>, @LayoutRes itemLayout: Int)
{
    val selectItem = selectedItem
    val selectedValue = selectItem?.toString()

    var selectedIndex: Int = -1
    if (selectedValue != null) {
        for (i in items.indices)
        {
            val item = items[i]
            if (item == selectedValue)
            {
                selectedIndex = i
                break
            }
        }
    }


    val spinnerAdapter = ArrayAdapter(context, itemLayout, items)
    spinnerAdapter.setDropDownViewResource(R.layout.myspinner_dropdown)
    this.adapter = spinnerAdapter

    if (selectedIndex >= 0)
        // The true argument asks the Spinner to animate the change.
        setSelection(selectedIndex, true)
}

/**
 * Only the position reaches the callback; a cleared selection is ignored.
 */
fun Spinner.setOnItemSelectedListener(onSelected: (position: Int) -> Unit)
{
    onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            onSelected(position)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }
}

/**
 * Restrict text input to decimal only.
 * Typing a "." that is not allowed toggles the minus sign instead.
 */
@Suppress("DEPRECATION")
fun EditText.restrictToDecimal(allowDecimalPoint: Boolean)
{
    val edit = this
    edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
    // Typed characters are limited to digits, '-' and '.', so afterTextChanged only has to
    // rearrange those.
    edit.keyListener = DigitsKeyListener.getInstance("0123456789-.")
    edit.addTextChangedListener(
            object : TextWatcher
            {
                var skip = false
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable)
                {
                    if (skip)
                    {
                        skip = false
                        return
                    }

                    var edittext = s.toString()
                    // Only the first '.' is kept. Any extra dot is dropped and a '-' is appended,
                    // which toggles the sign below. For example, "1.2." becomes "1.2-" and then
                    // "-1.2", while "-1.2." becomes "-1.2-" and then "1.2".
                    if (allowDecimalPoint)
                    {
                        //controllo che ci sia solo un separatore decimale
                        var counter = 0
                        val sb = StringBuilder()
                        for (c in edittext.toCharArray())
                        {
                            if (c == '.')
                            {
                                if (counter == 0)
                                    sb.append(c)
                                counter++
                            }
                            else
                                sb.append(c)
                        }

                        if (counter > 1)
                        {
                            sb.append("-")
                        }
                        edittext = sb.toString()
                    }
                    else
                    {
                        // Every '.' is dropped and one '-' is appended, so "12." becomes "12-" and
                        // then "-12".
                        if (edittext.contains("."))//Nel caso si immetta un numero negativo il cursore deve muoversi alla fine
                            edittext = edittext.replace(".", "") + "-"
                    }

                    // A leading '-' together with a trailing '-' switches the sign off: every
                    // minus sign is removed and the text is rewritten, so "-12-" becomes "12".
                    if (edittext.startsWith("-") && edittext.endsWith("-"))
                    {
                        edittext = edittext.replace("-", "")
                        edit.setText(edittext)
                        edit.moveCursorToEnd()
                        skip = true
                    }
                    else
                    {
                        @Suppress("IfThenToElvis")
                        if (edittext.endsWith("-"))
                        {
                            // Any other trailing '-' is moved to the front and the remaining minus
                            // signs are stripped, so "12-" becomes "-12".
                            edittext = String.format(Locale.ENGLISH, "-%s", edittext.replace("-", ""))
                            edit.setText(edittext)
                            edit.moveCursorToEnd()
                            skip = true
                        }
                    }
                    skip = false

                }
            })
}
