/*
 * A Handler that turns numbered messages from a copy job into UI updates. Code 1 builds a
 * non-cancelable AlertDialog that hosts a CopyProgressDialog and acquires wake locks. Codes 2 and
 * 3 fill in the current file and byte progress, and code 4 shows a message. Codes 5 and 6 close
 * the dialog through closeProgress, report the result and call CopyCallback.onCopyFinished. Codes
 * 2 to 4 are dropped until code 1 has created the dialog, and every message is dropped once the
 * activity is gone or finishing.
 */
package app.filecopy

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import dialogs.DialogUtils
import app.terminal.CopyProgressDialog
import app.terminal.ToastUtils
import app.util.FormatUtils
import app.util.ScreenWakeHelper
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

/**
 * The no-argument Handler() binds to the Looper of the thread that constructs it and is
 * deprecated, which the suppression silences; since the messages touch views, it belongs on the UI
 * thread.
 */
@Suppress("DEPRECATION")
class CopyHandler(
	activity: Activity?,
	copyCallback: CopyCallback
) : Handler() {
	
	/**
	 * Weak references let the activity and dialogs be collected while a copy is still sending
	 * messages.
	 */
	private var progressRef: WeakReference<CopyProgressDialog>? = null
	private var dialogRef: WeakReference<AlertDialog?>? = null
	val activityRef = WeakReference(activity)
	/**
	 * Held weakly, so the caller must keep its own reference or onCopyFinished may silently not
	 * run.
	 */
	val callbackRef: WeakReference<CopyCallback> = WeakReference(copyCallback)
	/**
	 * Acquired in case 1 to keep the CPU running during the copy, and released in closeProgress.
	 */
	private var wakeLock: PowerManager.WakeLock? = null
	/**
	 * When true, a finished copy (code 5) is reported through a notification instead of a toast or
	 * dialog; a cancellation always uses a toast.
	 */
	var inBackground = false
	
	/**
	 * Undoes what case 1 set up: the screen wake, the wake lock and the dialog; the lock is
	 * released only while held, since releasing an unheld WakeLock throws.
	 */
	fun closeProgress() {
		ScreenWakeHelper.release(activityRef.get())
		if (wakeLock != null && wakeLock!!.isHeld) {
			wakeLock?.release()
		}
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached, and that case is ignored here.
		try {
			if (dialogRef?.get()?.isShowing == true) {
				dialogRef?.get()?.dismiss()
			}
		} catch (ignored: IllegalArgumentException) {
		}
	}
	
	/**
	 * A null text posts nothing. The fixed id 22 means each new notification replaces the previous
	 * one. The activity must still exist, or the !! calls throw.
	 */
	fun showCompletionNotification(text: String?) {
		if (text == null)
			return
		
		val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		
		// On Android 8 and later, the notification is shown only if a channel with this id has
		// been registered.
		val mBuilder = NotificationCompat.Builder(activityRef.get()!!, "copy_background_channel_id")
		mBuilder.setSmallIcon(R.drawable.ic_status_bar)
		
		mBuilder.setContentTitle(activityRef.get()!!.getString(R.string.operazione_terminata))
		mBuilder.setContentText(text)
		mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(text))
		mBuilder.setWhen(System.currentTimeMillis())
		mBuilder.setAutoCancel(true)
		mBuilder.setSound(soundUri)
		// Waits 100 ms, vibrates 100 ms, pauses 200 ms, then vibrates 200 ms.
		mBuilder.setVibrate(longArrayOf(100, 100, 200, 200))
		
		mBuilder.setColor(
			ContextCompat.getColor(
				activityRef.get()!!, R.color.my_accent_light
			)
		)
		
		val mNotificationManager =
			activityRef.get()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val id = 22
		mNotificationManager.notify(id, mBuilder.build())
	}
	
	override fun handleMessage(msg: Message) {
		// Drops the message so no dialog or toast is created against a dead window.
		if (activityRef.get() == null || activityRef.get()?.isFinishing == true)
			return
		
		val bundle = msg.data
		
		when (msg.what) {
			
			// start of the copy
			1 -> {
				
				// The keys must match the sender's bundle; a missing key yields false, 0 or 0L.
				val cancella = bundle.getBoolean("cancella_origine")
				val nTotFiles = bundle.getInt("tot_files")
				val nTotSize = bundle.getLong("tot_size")
				val copyType = bundle.getInt("tipo_copia")
				
				val activity = activityRef.get() ?: return
				val alert = AlertDialog.Builder(activity)
				if (!cancella) {
					alert.setTitle(R.string.copia)
				} else {
					alert.setTitle(R.string.spostamento)
				}
				// Not cancelable, so only the negative button can act on the dialog.
				alert.setCancelable(false)
				val copyProgressDialog = CopyProgressDialog(activity)
				copyProgressDialog.setIndeterminate(true)
				copyProgressDialog.setTotFiles(nTotFiles)
				copyProgressDialog.setTotSize(nTotSize)
				
				progressRef = WeakReference(copyProgressDialog)
				alert.setView(copyProgressDialog)
				
				// The listener is null here because getButton returns null until the dialog is
				// shown; the real listener is attached after show(), which also stops the click
				// from dismissing the dialog automatically.
				alert.setNegativeButton(android.R.string.cancel, null)
				
				dialogRef = WeakReference(alert.create())
				dialogRef?.get()?.show()
				val button = dialogRef?.get()?.getButton(AlertDialog.BUTTON_NEGATIVE)
				button?.setOnClickListener(
					CopyServiceClickListener(copyType, activity, copyProgressDialog)
				)
				
				// blocca sleep
				ScreenWakeHelper.acquire(activity)
				val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CopyHandler::class.java.name)
				wakeLock?.acquire()
			}
			// a new file is being copied
			2 -> {
				// Ignored if case 1 has not run yet or the dialog view has already been collected.
				val progressDialog = progressRef?.get() ?: return
				
				val nomeFile = bundle.getString("nome_file")
				val sPathFrom = bundle.getString("path_parent")
				val sPathTo = bundle.getString("path_destinazione")
				val tot = bundle.getLong("dimensione_file")
				val nCount = bundle.getInt("indice_file")
				
				var valoreTextview = nomeFile
				progressDialog.findViewById<TextView>(R.id.textview_nome_file).text = valoreTextview
				
				val da = progressDialog.context.getString(R.string.origine)
				// A null path shows the label alone.
				valoreTextview = if (sPathFrom != null) {
					String.format("%s %s", da, sPathFrom)
				} else {
					da
				}
				progressDialog.findViewById<TextView>(R.id.textview_da).text = valoreTextview
				
				val a = progressDialog.context.getString(R.string.destinazione)
				valoreTextview = if (sPathTo != null) {
					String.format("%s %s", a, sPathTo)
				} else {
					a
				}
				progressDialog.findViewById<TextView>(R.id.textview_a).text = valoreTextview
				
				progressDialog.setFileSize(tot)
				
				// Shows "label  n/total" only when a total is known and the index does not exceed
				// it; for example, index 3 of 10 gives "3/10", and otherwise only the label is
				// shown.
				if (progressDialog.totalFiles > 0 && nCount <= progressDialog.totalFiles) {
					progressDialog.findViewById<TextView>(R.id.textview_totale).text =
						String.format(
							"%s  %s/%s", progressDialog.context.getString(R.string.totale),
							nCount.toString(), progressDialog.totalFiles.toString()
						)
				} else {
					progressDialog.findViewById<TextView>(R.id.textview_totale).setText(
						R.string.totale
					)
				}
			}
			// progress update
			3 -> {
				val progressDialog = progressRef?.get() ?: return
				
				val copiedFileBytes = bundle.getLong("bytes_copiati_file")
				val copiedTotBytes = bundle.getLong("tot_bytes_copiati")
				// The first progress message switches the dialog from indeterminate to
				// determinate.
				progressDialog.setIndeterminate(false)
				
				// The size check avoids division by zero and percentages above 100; otherwise the
				// bar resets to 0 and both texts are cleared.
				if (progressDialog.currentFileSize > 0 && copiedFileBytes <= progressDialog.currentFileSize) {
					
					// Multiplying before dividing keeps Long integer precision: 512 of 2048 bytes
					// gives 51200/2048 = 25, shown as "25%", whereas dividing first would give 0.
					val percentualeFile = (100 * copiedFileBytes / progressDialog.currentFileSize).toInt()
					progressDialog.findViewById<ProgressBar>(R.id.progressbar_file)
						.progress = percentualeFile
					progressDialog.findViewById<TextView>(R.id.textview_percentuale_file).text =
						String.format("%s%s", percentualeFile.toString(), "%")
					
					val valoreTextview = FormatUtils.humanReadableByte(copiedFileBytes)
					
					progressDialog.findViewById<TextView>(R.id.textview_dimensione_file).text =
						String.format("%s / %s", valoreTextview, progressDialog.currentFileSizeText)
				} else {
					progressDialog.findViewById<ProgressBar>(R.id.progressbar_file)
						.progress = 0
					progressDialog.findViewById<TextView>(R.id.textview_percentuale_file).text =
						null
					progressDialog.findViewById<TextView>(R.id.textview_dimensione_file).text =
						null
				}
				
				// Same rule for the whole transfer, measured against totalSize and totalSizeText.
				if (progressDialog.totalSize > 0 && copiedTotBytes <= progressDialog.totalSize) {
					val percentualeTotale = (100 * copiedTotBytes / progressDialog.totalSize).toInt()
					progressDialog.findViewById<ProgressBar>(R.id.progressbar_totale)
						.progress = percentualeTotale
					progressDialog.findViewById<TextView>(R.id.textview_percentuale_totale).text =
						String.format("%s%s", percentualeTotale.toString(), "%")
					
					val valoreTextview = FormatUtils.humanReadableByte(copiedTotBytes)
					
					progressDialog.findViewById<TextView>(R.id.textview_dimensione_totale).text =
						String.format("%s / %s", valoreTextview, progressDialog.totalSizeText)
				} else {
					progressDialog.findViewById<ProgressBar>(R.id.progressbar_totale)
						.progress = 0
					progressDialog.findViewById<TextView>(R.id.textview_percentuale_totale).text =
						null
					progressDialog.findViewById<TextView>(R.id.textview_dimensione_totale).text =
						null
				}
			}
			// message for the progress dialog
			4 -> {
				val progressDialog = progressRef?.get() ?: return
				val message = bundle.getString("messaggio")
				progressDialog.showMessage(message)
			}
			// copy finished
			5 -> {
				// Closes the dialog first, so the toast, dialog or notification below appears
				// without it.
				closeProgress()
				
				val message = bundle.getString("messaggio")
				val ok = bundle.getBoolean("success")
				val destinationPath = bundle.getString("path_destinazione")
				val copiedFiles = bundle.getStringArrayList("files_copiati")
				
				if (ok) {
					// The message is a format pattern and receives the copied-file count as a
					// string; for example, 3 files put "3" into its first placeholder, so on
					// success the sender must supply both extras.
					val text = String.format(message!!, copiedFiles!!.size.toString())
					if (!inBackground) {
						ToastUtils.makeTextToast(activityRef.get(), text, Toast.LENGTH_LONG).show()
					} else {
						showCompletionNotification(text)
					}
				} else {
					// On failure, the message is shown as-is in a dialog titled
					// R.string.attenzione, or as the notification text in the background.
					if (!inBackground) {
						val activity = activityRef.get()
						if (activity != null) {
							DialogUtils.showDialog(
								activity, R.string.attenzione,
								message!!
							)
						}
					} else {
						showCompletionNotification(message)
					}
				}
				
				// The MessageBase argument is null in both the finished and cancelled cases.
				callbackRef.get()?.onCopyFinished(ok, destinationPath, copiedFiles, null)
			}
			// copy cancelled
			6 -> {
				
				// Cancellation always toasts, whatever inBackground is, and reports false with
				// whatever destination and copied files the sender included.
				closeProgress()
				
				ToastUtils.makeToast(
					activityRef.get(),
					R.string.operazione_annulata,
					Toast.LENGTH_LONG
				).show()
				
				val destinationPath = bundle.getString("path_destinazione")
				val copiedFiles = bundle.getStringArrayList("files_copiati")
				
				callbackRef.get()?.onCopyFinished(false, destinationPath, copiedFiles, null)
			}
		}
	}
}
