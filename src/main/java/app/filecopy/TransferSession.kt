/*
 * onCreate creates the low-importance channel if it is missing and puts the service in the
 * foreground. Each onStartCommand carrying "paths" and no stop action resets every counter and
 * list. It then reads the parameters and the reply Messenger, which buildIntent stores under the
 * same extra keys. The copy is reported through calls made in order: setting copyType announces
 * the start, startFileTransfer and reportBytes follow each file and its bytes, and onFinished or
 * onStopped closes the session. running mirrors the companion flag isRunning, which every instance
 * in the process shares.
 */
package app.filecopy

import android.app.Activity
import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.contextmenu.Device
import it.ettoregallina.raspcontroller.huawei.R
import java.io.Serializable

/**
 * Base dei servizi di copia. Legge i parametri dall'intent, tiene il servizio in primo piano e manda
 * a CopyHandler i messaggi 1 (inizio), 2 (nuovo file), 3 (avanzamento), 5 (fine) e 6 (annullata).
 */
@Suppress("DEPRECATION")
abstract class TransferSession(name: String?) : IntentService(name) {
    var paths: List<String> = emptyList()
    var targetPath: String? = null
    var fileActions: Map<String, Int> = emptyMap()
    var isMove = false
    var totalBytes = 0L
    var totalFiles = 0
    var pending: MutableList<String> = mutableListOf()
    var completed: MutableList<String> = mutableListOf()
    var transferredCount = 0
    var copiedBytes = 0L
    /**
     * The bytes of files already finished; adding copiedBytes, the current file's count, gives the
     * overall progress.
     */
    private var doneBytes = 0L
    private var messenger: Messenger? = null
    /**
     * Keeps message 6 to once per session; it is reset on each new start.
     */
    private var stopSent = false
    var running: Boolean
        get() = isRunning
        set(value) { isRunning = value }
    lateinit var notificationBuilder: NotificationCompat.Builder

    /** Tipo di copia (0 remota, 1 upload, 2 download): impostarlo apre la finestra di avanzamento. */
    var copyType = 0
        set(value) {
            // The message takes its totals from the fields read in onStartCommand, so copyType
            // must be set after those are filled.
            field = value
            send(1, Bundle().apply {
                putBoolean("cancella_origine", isMove)
                putInt("tot_files", totalFiles)
                putLong("tot_size", totalBytes)
                putInt("tipo_copia", value)
            })
        }

    override fun onCreate() {
        super.onCreate()
        val channelId = "copy_background_channel_id"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(channelId) == null)
                manager.createNotificationChannel(NotificationChannel(channelId, "File copy", NotificationManager.IMPORTANCE_LOW))
        }
        notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_status_bar)
            .setContentTitle(getString(R.string.copia))
        startForeground(21, notificationBuilder.build())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop intent, or one without paths, leaves the running session's state as it is.
        if (intent != null && intent.action != "action_stop_service" && intent.hasExtra("paths")) {
            paths = intent.getStringArrayListExtra("paths") ?: arrayListOf()
            targetPath = intent.getStringExtra("path_destinazione")
            @Suppress("UNCHECKED_CAST")
            fileActions = (intent.getSerializableExtra("azioni") as? Map<String, Int>) ?: emptyMap()
            isMove = intent.getBooleanExtra("cancella_origine", false)
            totalBytes = intent.getLongExtra("tot_size", 0L)
            totalFiles = intent.getIntExtra("tot_files", 0)
            messenger = intent.getParcelableExtra("messenger")
            pending = mutableListOf()
            completed = mutableListOf()
            transferredCount = 0
            copiedBytes = 0L
            doneBytes = 0L
            stopSent = false
            running = true
            notificationBuilder.setContentText(targetPath)
            // Posting again under the same id replaces the notification, which now shows
            // targetPath.
            startForeground(21, notificationBuilder.build())
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        running = false
        stopForeground(true)
        super.onDestroy()
    }

    private fun send(what: Int, data: Bundle) {
        try {
            // Send failures are printed and ignored, for example when the receiving process is
            // gone, so the copy continues.
            messenger?.send(Message.obtain(null, what).apply { this.data = data })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startFileTransfer(name: String?, parent: String?, dest: String?, size: Long) {
        // Starting a new file first adds the previous file's bytes to doneBytes: after a 100-byte
        // file, doneBytes goes from 0 to 100 and copiedBytes restarts at 0.
        doneBytes += copiedBytes
        copiedBytes = 0
        send(2, Bundle().apply {
            putString("nome_file", name)
            putString("path_parent", parent)
            putString("path_destinazione", dest)
            putLong("dimensione_file", size)
            putInt("indice_file", transferredCount)
        })
    }

    /** Byte copiati del file corrente (da StreamCopier.Listener). */
    fun reportBytes(bytes: Long) {
        // bytes is the running count for the current file, not a delta: after 100 finished bytes,
        // reports of 40 and then 70 send totals of 140 and 170.
        copiedBytes = bytes
        send(3, Bundle().apply {
            putLong("bytes_copiati_file", bytes)
            putLong("tot_bytes_copiati", doneBytes + bytes)
        })
    }

    /** Fine della copia: riuscita se non resta nessun elemento in sospeso. */
    fun onFinished() {
        // Success depends only on pending being empty; otherwise the message lists each pending
        // item on its own line.
        val success = pending.isEmpty()
        send(5, Bundle().apply {
            putString("messaggio", if (success) getString(R.string.files_copiati_n)
                else getString(R.string.files_non_copiati) + "\n\n" + pending.joinToString("\n"))
            putBoolean("success", success)
            putString("path_destinazione", targetPath)
            putStringArrayList("files_copiati", ArrayList(completed))
        })
    }

    /** Copia annullata: segnalata una sola volta. */
    fun onStopped() {
        if (stopSent) return
        stopSent = true
        send(6, Bundle().apply {
            putString("path_destinazione", targetPath)
            putStringArrayList("files_copiati", ArrayList(completed))
        })
    }

    companion object {
        var isRunning = false

        fun buildIntent(
            activity: Activity, serviceClass: Class<*>, device: Device, paths: List<String>, dest: String,
            actions: Map<String, Int>, bytes: Long, count: Int, isMove: Boolean, copyHandler: CopyHandler
        ): Intent = Intent(activity, serviceClass).apply {
            putExtra("dispositivo", device)
            putStringArrayListExtra("paths", ArrayList(paths))
            putExtra("path_destinazione", dest)
            // Copied into a HashMap so the map can be stored as Serializable; onStartCommand casts
            // it back to a Map.
            putExtra("azioni", HashMap(actions) as Serializable)
            putExtra("tot_size", bytes)
            putExtra("tot_files", count)
            putExtra("cancella_origine", isMove)
            // The Messenger wraps the caller's CopyHandler, so every progress message arrives on
            // that handler.
            putExtra("messenger", Messenger(copyHandler))
        }
    }
}
