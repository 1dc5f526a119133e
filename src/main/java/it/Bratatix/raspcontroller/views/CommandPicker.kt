/*
 * Text field for typing a command, with a button that opens a dialog listing commands loaded from
 * CommandStorage. Choosing one in the dialog, or calling selectCommand or setCommandText, stores
 * it as the selected command, fills the field and notifies both the interface listener and the
 * lambda listener. Every edit of the text also reports the new string to both text listeners.
 * getComandoSelezionato reconciles the two sources and returns the stored command only while the
 * field still holds that command's text.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.commands.Command
import app.commands.CommandStorage
import it.ettoregallina.raspcontroller.huawei.R
import ui.widgets.moveCursorToEnd

class CommandPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @JvmField val repository: CommandStorage = CommandStorage(context)
    /**
     * Loaded once at construction. Each dialog's adapter wraps this same list, so changes to it
     * show the next time the dialog opens.
     */
    val listaComandi: MutableList<Command> = repository.loadCommands().toMutableList()

    private val commandEditText: EditText

    interface CommandSelectionListener {
        fun onCommandSelected(command: Command?)
    }

    var onItemSelectedListener: CommandSelectionListener? = null
    /**
     * On each selection both listener styles are called, the interface one first.
     */
    var itemSelectedListener: ((command: Command?) -> Unit)? = null

    interface TextChangedListener {
        fun onTextChanged(text: String)
    }

    var onTextChangedListener: TextChangedListener? = null
    var textChangedListener: ((text: String) -> Unit)? = null

    private var selectedCommand: Command? = null

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.view_command_picker, null)
        layout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        addView(layout)

        commandEditText = layout.findViewById(R.id.comando_edittext)
        layout.findViewById<ImageButton>(R.id.cercacomando_button).setOnClickListener {
            val adaptor = CommandListAdapter(context, listaComandi)
            AlertDialog.Builder(context)
                    .setAdapter(adaptor) { _, which ->
                        selectCommand(adaptor.getItem(which))
                    }
                    .show()
        }

        commandEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the whole field rather than the changed slice, so listeners get the full
                // text after each edit, including the setText made by selectCommand.
                val str = commandEditText.text.toString()
                onTextChangedListener?.onTextChanged(str)
                textChangedListener?.invoke(str)
            }
        })

    }

    fun selectCommand(command: Command?) {
        selectedCommand = command

        // A null command clears the selection but leaves the typed text as it is.
        if (command != null) {
            commandEditText.setText(command.command)
            commandEditText.moveCursorToEnd()
        }

        onItemSelectedListener?.onCommandSelected(command)
        itemSelectedListener?.invoke(command)
    }

    fun getComandoSelezionato(): Command? {
        // The typed text serves as both name and command. Example: after picking a command whose
        // text is "ls", the field holds "ls", so the stored command is returned with its own name.
        // If the user edits the field to "ls -l", a new command built from that text is returned
        // instead.
        val writtenCommand = Command.create(commandEditText.text.toString(), commandEditText.text.toString())
        return if (selectedCommand?.command == writtenCommand?.command) {
            selectedCommand
        } else {
            writtenCommand
        }
    }

    fun setCommandText(str: String?) {
        // Builds a command whose name equals its text, so it goes through the same selection path
        // and listeners.
        selectCommand(Command.create(str, str))
    }

    class CommandListAdapter(context: Context, objects: MutableList<Command>)
        : ArrayAdapter<Command>(context, R.layout.riga_device_picker, objects) {

        private class CommandViewHolder(val titleView: TextView, val subtitleView: TextView)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rootView: View
            val holder: CommandViewHolder
            if (convertView == null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.riga_device_picker, parent, false)

                holder = CommandViewHolder(
                        rootView.findViewById(R.id.titolo_textview),
                        rootView.findViewById(R.id.sottotitolo_textview)
                )
                // The holder is cached on the row, so recycled rows skip the findViewById lookups.
                rootView.tag = holder
            } else {
                rootView = convertView
                holder = rootView.tag as CommandViewHolder
            }

            getItem(position)!!.let {
                // Each row shows the command name as title and the command text as subtitle.
                holder.titleView.text = it.name
                holder.subtitleView.text = it.command
            }

            return rootView
        }

    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

}
