/*
 * Base for AsyncTasks that prepare a remote host over an SSHManager. The helpers connect with
 * stored host keys, copy bundled asset files into RemoteFileHelper.ROOT_DIR and install apt
 * packages, while publishing localized progress text to a ProgressListener. Each helper returns
 * null on success or when it sees cancellation, and otherwise a MessageBase for the first failure.
 * The overwrite flag makes copying replace existing files and makes installing skip the installed
 * check. aptUpdated is shared across installPackage calls, so a successful apt-get update is not
 * repeated within one task.
 */
package app.sftp

import android.content.Context
import android.os.AsyncTask
import app.purchase.MessageBase
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.concurrent.thread

abstract class SshSetupTask<T, S>(context: Context,
                                  val ssh: SSHManager,
                                  val overwrite: Boolean,
                                  var listener: ProgressListener?) : AsyncTask<T, String, S>() {
    /**
     * When the context is gone, progress is dropped, error texts become null and copying returns
     * the file error.
     */
    val contextRef = WeakReference(context)

    val fileManager = RemoteFileHelper(ssh)
    val packageManager = PackageInstallChecker(context, ssh)
    val hostKeyStore = HostKeyStore(context)

    var aptUpdated = false

    /**
     * Only the first value is forwarded, since publish always sends exactly one string.
     */
    override fun onProgressUpdate(vararg values: String) {
        if (contextRef.get() == null) {
            return
        }

        listener?.onProgress(values[0])
    }

    /**
     * Connects only when disconnected, reading host keys fresh from storage each time; an existing
     * connection yields null.
     */
    fun connect(): SshError? {
        if (!ssh.isConnected) {
            publishResource(R.string.connessione)
            return ssh.connect(hostKeyStore.loadHostKeys())
        }

        return null
    }

    fun copyFiles(filesToCopy: List<File>, additionalCommands: List<String>?): MessageBase? {
        val directory = RemoteFileHelper.ROOT_DIR
        // Either branch prints at most a blank line, so trimmed output is empty. Any other output,
        // or a null result, is treated as failure to create the directory.
        val result = fileManager.ssh.execute("if sudo [ -d $directory ] ; then echo \"\" ; else sudo mkdir $directory ; fi")
        val directoryExist = result?.output?.trim()?.isEmpty()
        if (directoryExist != true) {
            val context = contextRef.get()
            return MessageBase(context?.getString(R.string.impossibile_creare_cartella, directory.absolutePath))
        }

        var copied = false
        for (fileToCopy in filesToCopy) {
            if (isCancelled) {
                return null
            }

            var success = false
            val context = contextRef.get()
            // Built before the upload, so every failure path for this file returns the same
            // message.
            val fileError = MessageBase(context?.getString(R.string.impossibile_creare_file, fileToCopy.absolutePath))

            val existResult = fileManager.ssh.execute("if sudo [ -e $fileToCopy ] ; then echo \"1\" ; else echo \"0\" ; fi")
            // Output "1" maps to true and any other output to false; a null result stays null and
            // fails the copy.
            val remoteExist = existResult?.output?.trim()?.let { it == "1" }
            if (remoteExist == null) {
                return fileError
            }

            if (isCancelled) {
                return null
            } else if (!overwrite && remoteExist) {
                continue
            }
            val copyContext = contextRef.get() ?: return fileError

            publishResourceWithName(R.string.creazione_file, fileToCopy.name)

            // The asset is uploaded to a temporary file and then moved into place with sudo
            val fileName = fileToCopy.name
            // The millisecond suffix keeps temp names apart; for example, "a.sh" at 12345 ms
            // becomes /tmp/a.sh_12345.
            val tmpFile = File("/tmp", "${fileName}_${System.currentTimeMillis()}")
            val destinationFile = File(RemoteFileHelper.ROOT_DIR, fileName)
            var inputStream: InputStream? = null
            var sftp: SftpClient? = null
            try {
                inputStream = copyContext.assets.open(fileName)
                // StreamFile receives the asset stream through this mutable holder.
                val streamSource = kotlin.jvm.internal.Ref.ObjectRef<InputStream>().also { it.element = inputStream }
                // An SFTP EOF on opening falls back to SftpServerInstaller, which installs a
                // server and opens the client again; a null client leaves success false.
                sftp = try {
                    fileManager.ssh.openSftp()
                } catch (e: SSHManager.SFTPEOFException) {
                    SftpServerInstaller(copyContext, fileManager.ssh).installAndOpenSftp()
                }
                success = sftp?.uploadSource(StreamFile(streamSource, fileName), tmpFile.absolutePath) ?: false
                if (success) {
                    // The destination is replaced only after a successful upload; this command's
                    // result does not affect success.
                    fileManager.ssh.execute(String.format(Locale.ENGLISH,
                            "sudo rm -rf \"%s\" && sudo mv \"%s\" \"%s\"",
                            destinationFile, tmpFile, destinationFile))
                }
            } catch (e: IOException) {
                // Any exception leaves success false, so this file's error is returned below.
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // A failure to close the stream is ignored; the SFTP client is closed whenever one
                // was opened.
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                }
                sftp?.close()
            }

            if (!success) {
                return fileError
            }
            copied = true
        }

        // Runs once after all files are copied, only if one was, and is awaited, and failures are
        // only logged. Each entry is a name relative to ROOT_DIR.
        thread {
            // Each entry becomes a removal command; for example, "x.tmp" becomes "sudo rm
            // <ROOT_DIR>/x.tmp".
            if (copied && !additionalCommands.isNullOrEmpty()) {
                val commands = additionalCommands
                        .map { "sudo rm ${RemoteFileHelper.ROOT_DIR}/$it" }
                        .toTypedArray()
                try {
                    ssh.executeAll(*commands)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.join()

        return null
    }

    /**
     * Cancelling closes the passed-in client itself, ending any command still in progress on it.
     */
    override fun onCancelled() {
        super.onCancelled()
        ssh.closeClient()
    }

    fun publish(text: String) {
        publishProgress(text)
    }

    /**
     * With file "a.sh", the text is the waiting message, a blank line, res formatted with
     * "\"a.sh\"", and an ellipsis.
     */
    fun publishResourceWithName(res: Int, file: String) {
        val context = contextRef.get() ?: return
        publish(context.getString(R.string.attesa_configurazione) + "\n\n" +
                context.getString(res, "\"$file\"") + "…")
    }

    fun publishResource(res: Int) {
        val context = contextRef.get() ?: return
        publish(context.getString(res))
    }

    /**
     * Returns the first failure message. After cancellation each installPackage call returns null
     * at once, so the loop ends with null.
     */
    fun installPackages(listaPacchetti: List<String>): MessageBase? {
        var result: MessageBase?
        for (pacchetto in listaPacchetti) {
            result = installPackage(pacchetto)
            if (result != null) {
                return result
            }
        }

        return null
    }

    fun installPackage(nomePacchetto: String): MessageBase? {
        // Starts as NOT_INSTALLED, so with overwrite set the check is skipped and installation
        // always proceeds.
        var verificaInstallazione = PackageInstallChecker.InstallStatus.NOT_INSTALLED
        if (isCancelled) {
            return null
        } else if (!overwrite) {
            publishResourceWithName(R.string.verifica_pacchetto, nomePacchetto)
            verificaInstallazione = packageManager.checkInstalled(nomePacchetto)
            if (verificaInstallazione == PackageInstallChecker.InstallStatus.ERROR) {
                return GenericError("Unable to verify package installation of $nomePacchetto")
            }
        }

        if (isCancelled) {
            return null
        } else if (verificaInstallazione == PackageInstallChecker.InstallStatus.NOT_INSTALLED) {
            if (!aptUpdated) {
                if (isCancelled) {
                    return null
                }

                val context = contextRef.get()
                context?.run {
                    publish(this.getString(R.string.attesa_configurazione) + "\n\napt-get update…")
                }

                val aptCommand = "sudo apt-get update"
                val result = ssh.execute(aptCommand)
                // Only a null result counts as failure here.
                if (result == null) {
                    return GenericError("Error sending command: $aptCommand")
                }

                aptUpdated = true
            }

            if (isCancelled) {
                return null
            }

            publishResourceWithName(R.string.installazione_pacchetto, nomePacchetto)
            // The install runs over packageManager's SSHManager, which is reconnected with stored
            // keys if it is disconnected.
            val connectionError = if (!packageManager.ssh.isConnected) {
                packageManager.ssh.connect(packageManager.hostKeyStore.loadHostKeys())
            } else {
                null
            }
            if (connectionError != null) {
                // A connection failure marks the status ERROR with that error attached, which
                // leads to the failure message below.
                verificaInstallazione = PackageInstallChecker.InstallStatus.ERROR
                verificaInstallazione.error = connectionError
            } else {
                val installCommand = "sudo apt-get -y install $nomePacchetto"
                // Whatever the send result, the package is checked again, and that check decides
                // success.
                if (packageManager.ssh.execute(installCommand) == null) {
                    PackageInstallChecker.InstallStatus.ERROR.error = GenericError("Error sending command: $installCommand")
                }
                verificaInstallazione = packageManager.checkInstalled(nomePacchetto)
            }
        }

        // Any status other than INSTALLED, including ERROR, becomes a localized failure message
        // with an OS compatibility note added by OsNameChecker.
        if (verificaInstallazione != PackageInstallChecker.InstallStatus.INSTALLED) {
            if (isCancelled) {
                return null
            }

            val context = contextRef.get()
            // A missing context leaves the message empty before the warning is added.
            var errore = context?.getString(R.string.impossibile_installare, nomePacchetto) ?: ""

            errore = OsNameChecker.addOsCompatibilityWarning(ssh, errore, contextRef)
            return MessageBase(errore)
        }

        return null
    }
}
