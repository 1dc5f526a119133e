/*
 * Reads saved commands from a private preferences file and shows the add/edit dialog. loadCommands
 * merges two stored forms: a string set of names, each with its command stored under the name as
 * key, followed by a JSON array. It falls back to two default entries when both forms yield
 * nothing and the modified flag is unset. showCommandDialog only collects input. The result
 * reaches the caller through DialogClickListener2 and the callback, and nothing is written to
 * preferences here.
 */
package app.commands

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.text.InputType
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.listeners.DialogClickListener2
import app.util.DeviceUtils
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashSet

class CommandStorage(
    val context: Context) {

    companion object {
        private const val PREFERENCES_NAME: String = "lista_comandi"
        private const val JSON_NAME: String = "json_array_comandi"
        private const val LIST_NAME: String = "set_comandi"
        private const val MODIFIED_NAME: String = "lista_modificata"
    }

    val preferences: SharedPreferences = context.getSharedPreferences(CommandStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun loadCommands(): MutableList<Command> {
        val list: MutableList<Command> = mutableListOf()

        // Set entries come first in the list. Each name doubles as the preference key of its
        // command, and a name with no stored string or a blank value is skipped.
        if(preferences.contains(LIST_NAME)) {
            for (s in LinkedHashSet(preferences.getStringSet(LIST_NAME, null)!!)) {
                val c: String = preferences.getString(s, null) ?: continue
                Command.create(s, c)?.also { list.add(it) }
            }
        }

        // Each element is read as a string and parsed as an object with keys "nome" and "valore".
        // A bad element is skipped, while a bad outer array drops only the JSON part and keeps the
        // set entries.
        preferences.getString(JSON_NAME, null)?.also {
            try {
                val array = JSONArray(it)

                val size: Int = array.length()
                // The loop covers indexes 0 to size-1. The size check keeps getString(0) from
                // running on an empty array.
                if (size > 0) {
                    var i = 0
                    while (true) {
                        var tmp: Command? = null
                        val s = array.getString(i)
                        if (s != null) {
                            try {
                                val obj = JSONObject(s)
                                tmp = Command.create(obj.getString("nome"), obj.getString("valore"))
                            } catch (e1: JSONException) {
                                e1.printStackTrace()
                            }
                        }
                        tmp?.also { list.add(it) }
                        ++i
                        if (i >= size)
                            break
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The defaults are returned but not saved. Once the flag is true, an empty list stays
        // empty.
        if(list.isEmpty() && !preferences.getBoolean(MODIFIED_NAME, false)) {
            list.add(Command.create(context.getString(R.string.spegni), "sudo /sbin/shutdown -h now")!!)
            list.add(Command.create(context.getString(R.string.riavvia), "sudo /sbin/reboot")!!)
        }

        return list
    }

    @SuppressLint("InflateParams")
    fun showCommandDialog(command: Command?, callback: ((Command?) -> Unit)?) {
        // Builder of the dialog
        val builder = AlertDialog.Builder(context)

        // Instantiating the view object from the XML layout
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_comando, null)

        // Retrieving views
        val nameEdit: EditText = view.findViewById(R.id.nomeEditText)
        val commandEdit: EditText = view.findViewById(R.id.comandoEditText)
        // The manufacturer is compared ignoring case. Only on a match is the visible-password
        // variation added to the no-suggestions flag.
        commandEdit.inputType =
            if(Build.MANUFACTURER.equals("Samsung", true))
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        // Set the texts if we are modifying instead of creating
        if(command != null) {
            nameEdit.setText(command.name)
            commandEdit.setText(command.command)

            // The tint is applied only when editing an existing command.
            DeviceUtils.applyTint(nameEdit, commandEdit)
        }

        // Set the view and builder
        builder.setPositiveButton(if(command == null) R.string.aggiungi else R.string.modifica, DialogClickListener2(nameEdit, commandEdit, callback))
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setView(view)

        // Creating the dialog and showing it to the user
        val dialog = builder.create()
        dialog.show()
    }
}
