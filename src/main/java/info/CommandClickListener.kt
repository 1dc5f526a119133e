package info

import android.content.DialogInterface
import android.widget.EditText

/**
 * OK della riga di comando di debug: passa il testo scritto a [InfoBuilder].
 */
class CommandClickListener(private val infoBuilder: InfoBuilder, private val editText: EditText) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        infoBuilder.execute(editText.text.toString())
    }
}
