/*
 * One dialog click listener covering nine separate actions. Each secondary constructor stores a
 * fixed kind number and packs its arguments into three untyped slots. onClick switches on the kind
 * and casts the slots back to the same types in the same order. The actions are: choosing a USB
 * camera, checking a private key passphrase, saving the app password, trusting a server host key
 * and reconnecting, building a custom command, passing a folder name or path to a callback, and
 * renaming a GPIO pin.
 */
package app.listeners

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import app.ads2.DialogFactory
import clicklistener.NewFolderDialogBuilder
import app.commands.Command
import app.gpio.GpioPin
import app.gpio.GpioSettingsAdapter
import keys.KeyCheckTask
import keys.PrivateKeyData
import app.sftp.HostKeyStore
import app.sftp.SshConnectTask
import app.sftp.SshHostKey
import app.sftp.SshParsedError
import app.terminal.ToastUtils
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb
import it.Bratatix.raspcontroller.activity.ActivityDispositivo
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.ettoregallina.raspcontroller.huawei.R

/**
 * [DialogInterface.OnClickListener] shared by several dialogs.
 *
 * @param  kind  the behaviour to run on click, identified by an integer (0-8).
 */

internal class DialogClickListener2 private constructor(private val kind: Int,
                                    private val first: Any?,
                       private val second: Any?,
                       private val third: Any?) : DialogInterface.OnClickListener {
    // --- secondary constructors, one per kind ----------------------

    internal constructor(activity: ActivityCameraUsb,
                         devices: List<String>,
                         listView: ListView) : this(0, activity, devices, listView)

    /**
     * Kind 1: the passphrase typed in editPassword is checked against keyData by a background
     * task.
     */
    internal constructor(activity: ActivityDispositivo,
                         editPassword: EditText,
                         keyData: PrivateKeyData) : this(1, activity, editPassword, keyData)

    /**
     * Kind 2: the two fields go to the app password's save call as the password and its
     * confirmation.
     */
    internal constructor(activity: ActivityImpostazioni,
                         editPassword: EditText,
                         editConfermaPassword: EditText) : this(
        2,
        activity,
        editPassword,
        editConfermaPassword
    )

    /**
     * Kind 3: FunzioniConnectionListener uses this as the positive button of its host key prompt.
     * parsedError must carry the server fingerprint in detail.
     */
    internal constructor(activity: ActivityListaFunzioni,
                         parsedError: SshParsedError,
                         hostKeyStore: HostKeyStore) : this(3, activity, parsedError, hostKeyStore)

    /**
     * Kind 4: insertCallback may be null, in which case the built command is dropped.
     */
    internal constructor(editInput: EditText,
                         editOutput: EditText,
                         insertCallback: ((Command?) -> Unit)?) : this(
        4,
        editInput,
        editOutput,
        insertCallback
    )

    internal constructor(imm: InputMethodManager,
                         editFolderName: EditText,
                         nfdb: NewFolderDialogBuilder) : this(5, imm, editFolderName, nfdb)

    internal constructor(imm: InputMethodManager,
                         editNewPath: EditText,
                         nfdb: NewFolderDialogBuilder,
                         actionHandler: Any?) : this(6, imm, editNewPath, nfdb)

    /**
     * Kind 7 matches kind 5, except the text ends in the dialog factory's callback instead of the
     * builder's listener.
     */
    internal constructor(imm: InputMethodManager,
                         editFolderName: EditText,
                         dialogFactory: DialogFactory) : this(7, imm, editFolderName, dialogFactory)

    internal constructor(pin: GpioPin,
                         editName: EditText,
                         holder: GpioSettingsAdapter.RowHolder) : this(8, pin, editName, holder)

    /**
     * Each branch casts first, second and third in the order its constructor stored them. If a
     * constructor and its branch disagree, a ClassCastException is thrown here on click, not at
     * construction.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val activity = first as ActivityCameraUsb
                val deviceList = second as List<String>
                val listView = third as ListView
                // The checked row of the list selects which device name is written into the camera
                // settings.
                activity.cameraSettings.cameraDevice = deviceList[listView.checkedItemPosition]

                // Detach the running capture task from its callback, then refresh.
                val captureTask = activity.captureTask
                if (captureTask != null) captureTask.callback = null
                activity.handleResult(null)
            }

            1 -> {
                val activityD = first as ActivityDispositivo
                val editPassword = second as EditText
                val keyData = third as PrivateKeyData
                // Close the keyboard
                val imm = activityD.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editPassword.windowToken, 0)
                val passphrase = editPassword.text.toString()
                val callback = DeviceCallback(activityD, keyData, editPassword)
                // THREAD_POOL_EXECUTOR lets the check run in parallel with other AsyncTasks
                // instead of queuing behind them on the serial default executor.
                val task = KeyCheckTask(activityD, keyData, passphrase, callback)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                activityD.keyCheckTask = task
            }

            2 -> {
                val activityI = first as ActivityImpostazioni
                val editPassword = second as EditText
                val editConferma = third as EditText
                // savePassword returns false when the pair is rejected. In that case the invalid
                // password dialog is shown and the activity is not recreated.
                val ok = activityI.passwordApp.savePassword(
                    editPassword.text.toString(),
                    editConferma.text.toString()
                )
                if (ok) {
                    // On success the settings activity is recreated, then a long confirmation
                    // toast is shown.
                    activityI.recreate()
                    ToastUtils.makeTextToast(
                        activityI, activityI.getString(R.string.password_salvata_correttamente), Toast.LENGTH_LONG
                    ).show()
                } else activityI.passwordApp.showInvalidPasswordDialog(false)
            }

            3 -> {
                val activityL = first as ActivityListaFunzioni
                val parsedError = second as SshParsedError
                val hostKeyStore = third as HostKeyStore
                val deviceL = activityL.device
                // With no device on the activity, the click does nothing: no key is stored and no
                // reconnect starts.
                if (deviceL != null) {
                    val ipAddress = deviceL.ipAddress
                    val port = deviceL.port
                    val key = ""
                    // detail holds the server's fingerprint. FunzioniConnectionListener only
                    // builds this listener when detail is non-null, which keeps the !! from
                    // throwing.
                    val fingerprint = parsedError.detail!!

                    val keyToAdd = SshHostKey(ipAddress, port, key, fingerprint)
                    val loadedKeys = hostKeyStore.loadHostKeys().toMutableList()
                    // keysToCopy refers to the same list object as loadedKeys. The removal and
                    // addition below are therefore what gets saved and what the new connect task
                    // receives.
                    var keysToCopy: List<SshHostKey> = loadedKeys

                    // This check uses SshHostKey equality. An equal entry means the key is already
                    // stored, so nothing is written and the stored list is used as it is.
                    if (!loadedKeys.contains(keyToAdd)) {
                        // Rimuovo un'eventuale entry vecchia
                        for (k in loadedKeys) {
                            // Only the first entry with the same host and port is dropped.
                            // Breaking right after remove ends the loop before the iterator could
                            // throw ConcurrentModificationException.
                            if (k.host == keyToAdd.host && k.port == keyToAdd.port) {
                                loadedKeys.remove(k)
                                break
                            }
                        }
                        // For example, a stored entry for host H, port 22 with an older
                        // fingerprint is replaced by keyToAdd, leaving exactly one entry for H:22.
                        loadedKeys.add(keyToAdd)
                        hostKeyStore.saveHostKeys(keysToCopy)
                    }

                    // The retry reports through ConnectionErrorListener, which only shows the
                    // plain error dialog and never prompts about host keys again.
                    val callback = ConnectionErrorListener(activityL)
                    val task = SshConnectTask(activityL, deviceL, keysToCopy, callback)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    // The task is kept in the activity's hostKeyTask. The wait view stays visible
                    // until the listener's onResult hides it.
                    activityL.hostKeyTask = task
                    activityL.setWaitVisible(true)
                }
            }

            4 -> {
                val editInput = first as EditText
                val editOutput = second as EditText
                val insertCallback = third as ((Command?) -> Unit)?
                val inputText = editInput.text.toString()
                val outputText = editOutput.text.toString()

                var title = inputText
                // A blank input (empty or only whitespace) makes the output text the title. For
                // example, input "  " with output "uptime" gives the title "uptime". A non-blank
                // input is used untrimmed.
                if (inputText.trim().isEmpty()) title = outputText

                val comando = Command.create(
                    title, outputText
                )

                // With a null callback, the command is built but inserted nowhere.
                insertCallback?.invoke(comando)
            }

            5 -> {
                val imm = first as InputMethodManager
                val editFolderName = second as EditText
                val nfdb = third as NewFolderDialogBuilder
                // Close the keyboard
                imm.hideSoftInputFromWindow(editFolderName.windowToken, 0)
                // Kinds 5 and 6 run the same steps: hide the keyboard, then pass the raw,
                // untrimmed text to the builder's listener.
                nfdb.listener(editFolderName.text.toString())
            }

            6 -> {
                val imm = first as InputMethodManager
                val editNewPath = second as EditText
                val nfdb = third as NewFolderDialogBuilder
                // Close the keyboard
                imm.hideSoftInputFromWindow(editNewPath.windowToken, 0)
                nfdb.listener(editNewPath.text.toString())
            }

            7 -> {
                val imm = first as InputMethodManager
                val editFolderName = second as EditText
                val dialogFactory = third as DialogFactory
                // Close the keyboard
                imm.hideSoftInputFromWindow(editFolderName.windowToken, 0)
                // The untrimmed folder name reaches the dialog factory's callback only after the
                // keyboard is hidden.
                dialogFactory.callback.invoke(editFolderName.text.toString())
            }

            else -> {
                // Kind 8 is handled by the else branch. Since every constructor fixes its kind,
                // only the GpioPin constructor reaches it.
                val pin = first as GpioPin
                val editName = second as EditText
                val holder = third as GpioSettingsAdapter.RowHolder
                // The name is set on the pin before the checkbox label is rebuilt from
                // displayName().
                pin.customName = editName.text.toString()
                holder.enabledBox.text = pin.displayName()
            }
        }
    }


}
