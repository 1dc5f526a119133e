/*
 * doInBackground fetches and parses the version on the worker thread. Any connection, read or
 * parse failure becomes null. onPostExecute then runs on the main thread and shows one of three
 * dialogs: an error, an available update with a button to the store listing, or no update.
 */
package app.dialog

import android.app.Activity
import android.os.AsyncTask
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import app.store.Store
import it.ettoregallina.raspcontroller.huawei.R
import java.net.HttpURLConnection
import java.net.URL

/**
 * Controllo manuale degli aggiornamenti: legge da [url] un file di testo la cui prima riga è
 * l'ultimo codice di versione pubblicato e lo confronta con quello installato. Se è più recente
 * propone di aprire la pagina dello store.
 */
@Suppress("DEPRECATION")
class UpdateCheckTask(
    private val activity: Activity,
    private val store: Store,
    private val url: String
) : AsyncTask<Void, Void, Long?>() {

    override fun doInBackground(vararg params: Void?): Long? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                // Only the first line counts, trimmed, and it must be a whole number: "1234 "
                // gives 1234, while "1.2" or an empty body gives null and the error dialog.
                connection.inputStream.bufferedReader().use { it.readLine() }?.trim()?.toLongOrNull()
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(latestVersion: Long?) {
        // No dialog is built for an activity that is already closing.
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
        if (latestVersion == null) {
            builder.setMessage(R.string.verifica_aggiornamenti_errore)
            builder.setPositiveButton(android.R.string.ok, null)
        } else {
            val installed = PackageInfoCompat.getLongVersionCode(
                activity.packageManager.getPackageInfo(activity.packageName, 0))
            // The comparison is strict, so a published 42 against an installed 42 counts as up to
            // date.
            if (latestVersion > installed) {
                builder.setMessage(R.string.aggiornamento_disponibile)
                builder.setPositiveButton(android.R.string.ok) { _, _ -> store.openOwnStoreListing() }
                builder.setNegativeButton(android.R.string.cancel, null)
            } else {
                builder.setMessage(R.string.nessun_aggiornamento)
                builder.setPositiveButton(android.R.string.ok, null)
            }
        }
        builder.show()
    }
}
