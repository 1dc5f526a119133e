/*
 * Keeps an interactive SSH shell open for a device inside a foreground service and reports its
 * state to a client Messenger. onStartCommand handles the control actions as they arrive, and the
 * start intent is also queued to onHandleIntent. There a worker connects, opens a PTY shell and
 * then blocks until isRunning turns false. The companion fields hold the running flag, the shell
 * channel and the device beyond one instance. stopCount lets a worker tell whether cleanup ran
 * after it began. The client receives message 1 on start, 2 with the error or null result and 3 on
 * shutdown.
 */
package it.Bratatix.raspcontroller.ssh.shell

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.contextmenu.Device
import app.purchase.MessageBase
import it.Bratatix.raspcontroller.activity.ActivityShell
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.connection.channel.direct.Session
import app.sftp.HostKeyStore
import app.sftp.NamedResult
import java.util.Random
import kotlin.concurrent.thread

class ShellService : IntentService("Shell Service") {
    /**
     * This is the time in milliseconds that the worker waits for the ad, counted from startTime,
     * which the start action sets.
     */
    val ADTIMEOUT : Long =  10000
    var waitForAd: Boolean = false
    var startTime: Long = 0

    companion object {
        /**
         * The start action sets this flag, and requestStop and cleanup clear it. The worker keeps
         * the shell open only while it is true.
         */
        var isRunning: Boolean = false
        var shellChannel: Session.Shell? = null
        var currentDevice: Device? = null

        /**
         * Sends the stop action only if a shell is running. It clears isRunning in both cases, so
         * a worker in its wait loop still exits if sending fails.
         */
        fun requestStop(context: Context) {
            if (isRunning) {
                try {
                    val intent = Intent(context, ShellService::class.java)
                    intent.action = "ACTION_STOP_SERVICE"
                    intent.putExtra("stop_from_activity", true)
                    ContextCompat.startForegroundService(context, intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            isRunning = false
        }
    }

    private lateinit var notificationBuilder: NotificationCompat.Builder
    var shell: Session? = null
    /**
     * This is the client that receives status messages. It is set by the start and reattach
     * actions, and failed sends are ignored.
     */
    private var messenger: Messenger? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private lateinit var hostKeyManager: HostKeyStore
    // Counts cleanups, so a worker can tell that its session was stopped even if a new start
    // has set isRunning again.
    @Volatile private var stopCount = 0

    override fun onCreate() {
        super.onCreate()

        hostKeyManager = HostKeyStore(this)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "shell_background_channel_id"
            // The channel is created only if it does not exist yet. On Android 8 and later, a
            // notification needs a channel.
            if (manager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(
                    channelId,
                    "Shell in background",
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.description = "Required for background operations of the Shell"
                channel.setBypassDnd(true)
                manager.createNotificationChannel(channel)
            }
        }

        notificationBuilder = NotificationCompat.Builder(this, "shell_background_channel_id").apply {
            setSmallIcon(R.drawable.ic_status_bar_shell)
            setContentTitle(getString(R.string.shell_ssh))
            priority = NotificationCompat.PRIORITY_HIGH
            color = ContextCompat.getColor(this@ShellService, R.color.my_accent_light)

            val stopIntent = Intent(this@ShellService, ShellService::class.java).apply {
                action = "ACTION_STOP_SERVICE"
            }
            val stopPendingIntent = PendingIntent.getService(
                this@ShellService, 0, stopIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            addAction(
                R.drawable.baseline_clear_white_24,
                getString(R.string.interrompi),
                stopPendingIntent
            )
        }

        // The service goes to the foreground as soon as it is created, which
        // startForegroundService requires.
        startForeground(20, notificationBuilder.build())
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        when (intent.action) {
            "ACTION_START_SERVICE" -> {
                // A second start while a shell is running keeps the existing messenger, device and
                // notification; only isRunning is set again.
                if (!isRunning) {
                    startTime = System.currentTimeMillis()
                    messenger = intent.getParcelableExtra("messenger")
                    waitForAd = intent.getBooleanExtra("wait_ad_loading", false)
                    // The cast throws if the device extra is missing.
                    currentDevice = intent.getSerializableExtra("dispositivo") as Device
                    notificationBuilder.setContentText(currentDevice!!.name)
                    val notificationIntent = Intent(applicationContext, ActivityShell::class.java).apply {
                        setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

                        putExtra("dispositivo", currentDevice)
                        putExtra("started_from_notification", true)
                    }

                    // A random request code keeps this PendingIntent distinct from earlier ones
                    // for the same activity.
                    val pendingIntent = PendingIntent.getActivity(
                        applicationContext,
                        Random().nextInt(),
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    notificationBuilder.setContentIntent(pendingIntent)
                    startForeground(20, notificationBuilder.build())

                }

                isRunning = true
            }
            "ACTION_STOP_SERVICE" -> {
                notificationBuilder.setContentText(getString(R.string.annullamento_in_corso))
                startForeground(20, notificationBuilder.build())

                // cleanup raises stopCount, so the worker of the stopped session leaves its wait
                // loop and does not clean up a second time.
                cleanup()


                val stopFromActivity = intent.extras?.getBoolean("stop_from_activity", false) ?: false

                // 3: service shut down
                val msg = Message.obtain(null, 3)
                val b = Bundle()
                b.putBoolean("stop_from_activity", stopFromActivity)
                msg.data = b
                try {
                    messenger?.send(msg)
                } catch (ignored: Exception) {
                }
            }
            "ACTION_REATTACH_HANDLER" -> {
                // Later messages go to the newly attached handler.
                messenger = intent.getParcelableExtra("messenger")
                startForeground(20, notificationBuilder.build())
            }
            "ACTION_REPORT_AD_LOADED" ->{
                // Ends the worker's ad wait before ADTIMEOUT.
                waitForAd=false
                startForeground(20, notificationBuilder.build())
            }
        }
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        cleanup()
        super.onDestroy()
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            cleanup()
            return
        }
        // Only a start intent opens a session; other actions were handled in onStartCommand.
        if (intent.action != "ACTION_START_SERVICE") {
            return
        }
        // This snapshot of stopCount detects a cleanup that runs after this start; if the value
        // changes, this worker leaves the shared state alone.
        val generation = stopCount

        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RaspController::ShellServiceWakeLock")
        // The wake lock times out after 60 * 60 * 1000 ms, one hour, even if cleanup never
        // releases it.
        wakeLock?.acquire(60 * 60 * 1000L)

        if (currentDevice == null) {
            cleanup()
            return
        }

        var errorMessage: NamedResult? = null


        val sshManager = SSHManager.getInstance(currentDevice!!)
        // 1: service starting
        val msg = Message.obtain(null, 1)
        try {
            messenger?.send(msg)
        } catch (ignored: Exception) { }


        // A null result from sending a newline is taken to mean there is no live connection. Only
        // then is a new connection made with the stored host keys.
        if (sshManager.execute("\n", false) == null) {
            val connectionError = sshManager.connect(hostKeyManager.loadHostKeys())

            if (connectionError != null) {

                sendError(connectionError)
                cleanup()
                return

            }
        }

        // A stop that arrived during connect has already run cleanup, so this worker leaves
        // without sending anything.
        if (generation != stopCount) {
            return
        }
        if (!isRunning) {
            cleanup()
            return
        }


        try {
            val clientSession = sshManager.client
            shell = clientSession?.startSession()

            shell?.allocatePTY("linux", 0, 0, 0, 0, emptyMap())

            shellChannel = shell?.startShell()

            // keep-alive interval in seconds
            clientSession?.connection?.keepAlive?.keepAliveInterval = 30

        } catch (e: Exception) {
            e.printStackTrace()
            errorMessage = NamedResult(e.message)
        }

        // A failed shell start clears isRunning, so both wait loops are skipped and cleanup
        // follows.
        if (errorMessage != null) {
            isRunning = false
        }


        // The result is held back while the ad loads. The wait ends when the ad is reported loaded
        // or 10 s after startTime, checked every 50 ms.
        while (isRunning && generation == stopCount && waitForAd) {
            Log.d("provaettore","attendo ad")
            if (System.currentTimeMillis() - startTime > ADTIMEOUT) {
                waitForAd = false
            }
            try { Thread.sleep(50) } catch (ignored: InterruptedException) {}
        }

        // Message 2 is sent on success too, with a null error. The client therefore gets it after
        // the ad wait whether the shell started or not.
        if (generation == stopCount) sendError(errorMessage)

        // The worker holds here, checking every 100 ms. IntentService handles queued intents one
        // at a time, so a later start waits until this loop ends.
        while (isRunning && generation == stopCount) {
            try { Thread.sleep(100) } catch (ignored: InterruptedException) {}
        }

        if (generation == stopCount) {
            cleanup()
        } else {
            // A later cleanup owns the shared state, so only this worker's shell is closed.
            try { shell?.close() } catch (ignored: Exception) {}
        }
    }

    fun sendError(message: MessageBase?) {
        // 2: connection error
        val msg = Message.obtain(null, 2)
        val b = Bundle().apply { putSerializable("error_connection", message) }
        msg.data = b
        try {
            messenger?.send(msg)
        } catch (ignored: Exception) { }
    }

    /**
     * May run more than once for one session: from the stop action, onDestroy or the worker. Each
     * call raises stopCount and releases the wake lock only while it is held.
     */
    fun cleanup() {
        // closes the shell session off the calling thread
        thread {
            try {
                shell?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        isRunning = false
        currentDevice = null
        stopCount++

        wakeLock?.let {
            try {
                if (it.isHeld) {
                    it.release()
                }
            } catch (e: Exception) {
            }
        }

        // Passing true removes the notification as well as leaving the foreground.
        stopForeground(true)
    }
}
