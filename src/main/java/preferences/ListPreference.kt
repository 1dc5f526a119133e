package preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog

/**
 * Preferenza a scelta singola salvata in [prefs] sotto [key]. Il sommario mostra la voce scelta;
 * senza valori (setEntryValues) si salva la voce stessa.
 */
class ListPreference(
    context: Context,
    private val titleRes: Int,
    private val prefs: SharedPreferences?,
    private val key: String
) : DebugPreference(context, titleRes) {
    private var entries: Array<String> = arrayOf()
    private var entryValues: Array<String>? = null
    private var defaultIndex = -1
    private var listener: DebugPreferenceListener? = null
    private var currentValue: String? = null

    init {
        setOnClickListener { showDialog() }
    }

    fun setEntries(entries: Array<String>) {
        this.entries = entries
    }

    fun setEntryValues(values: Array<String>) {
        entryValues = values
    }

    fun setDefaultIndex(index: Int) {
        defaultIndex = index
    }

    fun setPreferenceChangeListener(listener: DebugPreferenceListener?) {
        this.listener = listener
    }

    private val values: Array<String>
        get() = entryValues ?: entries

    /** Valore mostrato finché l'utente non ne sceglie uno. */
    fun setValue(value: String?) {
        currentValue = value
        updateSummary()
    }

    private fun selectedIndex(): Int {
        val value = prefs?.getString(key, null) ?: currentValue ?: return defaultIndex
        return values.indexOf(value)
    }

    fun updateSummary() {
        setSummary(entries.getOrNull(selectedIndex()))
    }

    private fun showDialog() {
        AlertDialog.Builder(context)
            .setTitle(titleRes)
            .setSingleChoiceItems(entries, selectedIndex()) { dialog, which ->
                dialog.dismiss()
                val value = values[which]
                if (value != prefs?.getString(key, null)) {
                    prefs?.edit()?.putString(key, value)?.apply()
                    updateSummary()
                    listener?.onPreferenceChanged(this, value)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
