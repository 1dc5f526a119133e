/*
 * Manages one SSH session to a device through sshj. connect sets timeouts, host-key verifiers and
 * password or key authentication, then checks that a non-root user can use sudo. execute runs each
 * command on a fresh session channel, rewrites it through wrapWithSudo and collects stdout and
 * stderr with readStream. The volatile cancelled flag is polled between steps, so disconnect from
 * another thread can stop connect or a running read. The companion keeps one shared manager per
 * device and puts BouncyCastle first among the security providers when the class is initialised.
 */
package it.Bratatix.raspcontroller.ssh

import net.schmizz.sshj.userauth.password.PasswordUtils
import android.util.Log
import app.contextmenu.Device
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.connection.channel.direct.SessionChannel
import net.schmizz.sshj.common.DisconnectReason
import net.schmizz.sshj.connection.ConnectionException
import net.schmizz.sshj.sftp.SFTPException
import net.schmizz.sshj.transport.TransportException
import net.schmizz.sshj.userauth.UserAuthException
import org.bouncycastle.jce.provider.BouncyCastleProvider
import app.sftp.AuthError
import app.sftp.GenericError
import app.sftp.MessageError
import app.sftp.PermissionError
import app.sftp.SftpClient
import app.sftp.SshConnectionError
import app.sftp.SshError
import app.sftp.SshFlaggedError
import app.sftp.SshHostKey
import app.sftp.SshIoError
import app.sftp.SshParsedError
import app.sftp.SshUserError
import app.sftp.TransferError
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.security.Security
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

class SSHManager(val device: Device) {
    /**
     * Null until connect runs; each connect call replaces it, and closeClient or an async
     * disconnect clears it.
     */
    var client: SSHClient? = null
    /**
     * Volatile because disconnect may set it from another thread while connect,
     * checkSudoPermissions or readStream poll it.
     */
    @Volatile
    var cancelled = false

    class SSHCommandException(message: String?) : Exception(message)
    class SFTPEOFException(message: String?) : Exception(message)

    /**
     * hasCorrectResponse is true only for exit status 0 or for an EOF that execute ignores. output
     * joins stdout then stderr, so an empty output means neither stream had text left after
     * trimming.
     */
    data class ExecResult(
        val hasCorrectResponse: Boolean,
        val response: String,
        val errorResponse: String
    ) {
        val output get() = response + errorResponse
    }

    /**
     * Without async this only sets the cancel flag. With async the disconnect runs on a new thread
     * so the caller does not block, and a TransportException from it is ignored.
     */
    fun disconnect(async: Boolean = false) {
        cancelled = true
        if (async)
            thread {
                try {
                    client?.disconnect()
                } catch (e: TransportException) {
                }
                client = null
            }
    }

    /**
     * Returns null on success, otherwise an SshError subtype chosen from the exception type. Null
     * hostKeys accepts any server key through PromiscuousVerifier. Each cancelled check returns
     * SshConnectionError before the next blocking step.
     */
    fun connect(hostKeys: List<SshHostKey>?): SshError? {
        client = SSHClient(net.schmizz.sshj.DefaultConfig())
        cancelled = false
        try {
            with(client!!) {
                // device.timeout is in seconds: a value of 10 becomes 10000 ms for both the socket
                // connect timeout and the read timeout.
                connectTimeout = device.timeout * 1000
                timeout = device.timeout * 1000

                if (cancelled) return SshConnectionError()

                if (hostKeys == null) {
                    addHostKeyVerifier(net.schmizz.sshj.transport.verification.PromiscuousVerifier())
                } else {
                    for (hostKey in hostKeys) {
                        if (cancelled) return SshConnectionError()
                        // Host keys without a fingerprint add no verifier.
                        hostKey.fingerprint?.let { addHostKeyVerifier(it) }
                    }
                }

                if (cancelled) return SshConnectionError()

                connect(device.ipAddress, device.port)

                if (cancelled) return SshConnectionError()

                if (!device.isUseRsa)
                    authPassword(device.user, device.password)
                else {
                    // A missing passphrase becomes an empty char array, so an unencrypted key
                    // still loads.
                    val passphrase = device.rsaPassphrase?.toCharArray() ?: "".toCharArray()
                    val keys = try {
                        // Any key-loading failure is rethrown as SSHCommandException, so the catch
                        // below reports it as MessageError instead of a generic error.
                        loadKeys(device.rSAKeyContent, null, PasswordUtils.createOneOff(passphrase))
                    } catch (e: Exception) {
                        throw SSHCommandException(e.message)
                    }
                    authPublickey(device.user, keys)
                }

                // After authentication the same timeout, in ms, also applies to connection-layer
                // requests.
                connection.timeoutMs = device.timeout * 1000

                // A connection counts as successful only if the sudo check also passes; the
                // check's error becomes connect's result.
                return checkSudoPermissions()
            }
        } catch (e: UserAuthException) {
            //probably the password is invalid
            return TransferError(e.message)
        } catch (e: ConnectException) {
            //probably the ip is invalid
            return SshIoError(e.message)
        } catch (e: SSHCommandException) {
            //the private key could not be loaded
            return MessageError(e.message)
        } catch (e: SocketTimeoutException) {
            //probably ssh port is closed
            return PermissionError(e.message)
        } catch (e: TransportException) {
            // A rejected host key and a timeout wrapped in the transport error each get their own
            // type. Every other transport failure falls back to SshError.
            return when {
                e.disconnectReason == DisconnectReason.HOST_KEY_NOT_VERIFIABLE ->
                    SshParsedError(e.message)

                e.cause is SocketTimeoutException ->
                    PermissionError(e.message)

                else -> {
                    e.printStackTrace()
                    SshError(e.message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception whose message equals the device address is reported as SshIoError; any
            // other message gives SshError.
            return if (e.message == device.ipAddress)
                SshIoError(e.message)
            else
                SshError(e.message)
        }
    }

    /**
     * Returns null at once for root devices. For others it requires the sudo group, then proves
     * that sudo works by creating and deleting a temp file in /, then tries to add the user to the
     * gpio and video groups. It returns null when every step passes.
     */
    fun checkSudoPermissions(): SshError? {
        if (device.isRoot) return null
        if (cancelled) return SshConnectionError()
        //check the user groups
        val groupCommand = "id " + shellQuote(device.user)
        val groups = execute(groupCommand)
            ?: return GenericError("Error sending command: $groupCommand")
        // id prints groups as gid(name), so this looks for the literal group name sudo.
        if (!groups.output.contains("(sudo)"))
            return SshUserError(device.user)

        //check the password
        if (cancelled) return SshConnectionError()

        //execute a sudo command equal to all hosts
        var sudoSucceeded = true
        // On success both commands print nothing, so any text in the output counts as a failure.
        // The command goes through wrapWithSudo, which pipes the stored password to sudo -S.
        var res = execute("sudo touch /testsudo.tmp && sudo rm -rf /testsudo.tmp")
            ?: return GenericError("Error sending command: sudo touch /testsudo.tmp && sudo rm -rf /testsudo.tmp")
        when {
            res.errorResponse.contains("unable to resolve host") ->
                return SshConnectionError(res.errorResponse)
        }
        // One retry only: sudoSucceeded stays true when the first run was silent, or becomes true
        // when the retry is silent.
        if (res.output.isNotEmpty()) {
            //something went wrong, try once more
            if (cancelled) return SshConnectionError()
            res = execute("sudo touch /testsudo.tmp && sudo rm -rf /testsudo.tmp")
                ?: return GenericError("Error sending command: sudo touch /testsudo.tmp && sudo rm -rf /testsudo.tmp")
            sudoSucceeded = res.output.isEmpty()
        }
        if (!sudoSucceeded) {
            // For key logins a password is reported as required only when notes, which hold the
            // sudo password, are empty. Password logins always report false.
            val isPasswordRequired = if (device.isUseRsa)
                device.notes.isNullOrEmpty()
            else
                false
            return SshFlaggedError(isPasswordRequired, res.output)
        }
        if (cancelled) return SshConnectionError()

        //check for gpio and video group when not belonging to them
        if (!(groups.output.contains("(gpio)") && groups.output.contains("(video"))) {
            val command = "sudo usermod -a " + shellQuote(device.user) + " -G gpio,video"
            res = execute(command) ?: return GenericError("Error sending command: $command")
            // An empty usermod output returns AuthError carrying that empty text. Non-empty output
            // is only logged, and the method goes on to return null.
            if (res.output.isEmpty())
                return AuthError(res.output)
            Log.w(SSHManager::class.java.simpleName, "usermod command failed: " + res.output)
        }
        return null
    }

    /**
     * Every occurrence of "sudo " is stripped. For root the stripped command runs under bash -c.
     * For non-root with sudo requested, the password is echoed into sudo -S. With no sudo the
     * original command is wrapped unchanged. Example: non-root sudo reboot with password pw
     * becomes echo 'pw' | sudo -S  bash -c 'reboot'.
     */
    fun wrapWithSudo(command: String): String {
        val hasSudo = command.contains("sudo ")

        //sudo is removed; when it was requested the password is piped to "sudo -S"
        val newCommand = command.replace("sudo ", "")
        // Key logins keep the sudo password in notes; a missing password becomes an empty string.
        val password = (if (device.isUseRsa) device.notes else device.password) ?: ""
        return if (device.isRoot) "bash -c ${shellQuote(newCommand)}"
        else {
            if (hasSudo)
                "echo ${shellQuote(password)} | sudo -S  bash -c ${shellQuote(newCommand)}"
            else
                "bash -c ${shellQuote(command)}"
        }
    }

    private fun shellQuote(value: String?): String {
        // Wraps the value in single quotes and turns each embedded ' into '\'' (close the quote,
        // add an escaped quote, reopen). For example, it's becomes 'it'\''s', and null becomes ''.
        return "'" + (value ?: "").replace("'", "'\\''") + "'"
    }

    /**
     * Disconnects synchronously, ignoring any error, and drops the client, but only while it
     * reports connected.
     */
    fun closeClient() {
        if (isConnected) {
            try {
                client?.disconnect()
            } catch (e: Exception) {
            }
            client = null
        }
    }

    val isConnected get() = client?.isConnected == true

    /**
     * Returns null when there is no client. The EOF-while-reading SFTPException is rethrown as
     * SFTPEOFException so callers can tell it apart, and an OutOfMemoryError while opening becomes
     * a ConnectionException.
     */
    @Throws(ConnectionException::class, SFTPEOFException::class, IOException::class)
    fun openSftp(): SftpClient? {
        return client?.let {
            try {
                SftpClient(it)
            } catch (e: SFTPException) {
                if (e.message == "EOF while reading packet")
                    throw SFTPEOFException(e.message)
                else
                    throw e
            } catch (e: OutOfMemoryError) {
                throw ConnectionException(e)
            }
        }
    }

    /**
     * Reads one byte at a time until end of stream; a cancel is noticed only after the next byte
     * arrives. The bytes are decoded with the default charset and trimmed, and a leading sudo
     * prompt is cut up to its first colon. For example, [sudo] password for pi: ok yields " ok"
     * with the leading space kept.
     */
    @Throws(IOException::class)
    fun readStream(stream: InputStream): String {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(1)
        var len: Int
        while (stream.read(buffer).also { len = it } != -1) {

            // Break loop if cancelled
            if (cancelled) break

            output.write(buffer, 0, len)
            output.flush()
        }
        return output.toString().trim()
            //remove the sudo prompt from the output
            .let {
                if (it.startsWith("[sudo]") && it.contains(":"))
                    it.substring(it.indexOf(":") + 1)
                else
                    it
            }
    }

    /**
     * Opens a new session, runs the sudo-wrapped command, waits for it and reads stdout then
     * stderr. Returns null for a null command, a missing client, a failed session, a cancel or an
     * unexpected exception. With ignoreEof, a transport EOF counts as success with empty output.
     */
    fun execute(command: String?, ignoreEof: Boolean = false): ExecResult? {
        // Resetting here discards any cancel made before this call; only a cancel made during the
        // call takes effect.
        cancelled = false
        if (command == null) return null
        val session = try {
            client?.startSession() ?: return null
        } catch (e: ConnectionException) {
            if (ignoreEof && e.message == "Broken transport; encountered EOF")
                return ExecResult(true, "", "")

            e.printStackTrace()
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        // Check if already cancelled before heavy operations
        if (cancelled) {
            session.close()
            return null
        }

        var result: ExecResult? = null
        try {
            with(session as SessionChannel) {
                exec(wrapWithSudo(command))
                if (cancelled) {
                    close()
                    return null
                } //Check after setting command

                // Waits up to 120 seconds for the remote command before the exit status and
                // streams are read.
                join(120L, TimeUnit.SECONDS)

                // A null exitStatus, when the server sent none, also counts as failure.
                val isSuccess = exitStatus == 0 //get the exit status
                val response = readStream(inputStream)
                val errorResponse = readStream(errorStream)
                result = ExecResult(isSuccess, response, errorResponse)
                close()
            }
        } catch (e: ConnectionException) {
            if (ignoreEof && e.message == "Broken transport; encountered EOF")
                result = ExecResult(true, "", "")
            else
                e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on every path, including the early return after exec, so the session is closed;
            // errors from a second close are ignored.
            try {
                session.close()
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * Runs the commands one after another on separate sessions. A failed command yields null in
     * its slot and does not stop the rest.
     */
    fun executeAll(vararg commands: String): List<ExecResult?> {
        return commands.map { execute(it) }
    }

    companion object {

        init {
            // Removes any provider registered as BC and puts the bundled BouncyCastle first, so
            // its algorithms take precedence.
            Security.removeProvider("BC")
            Security.insertProviderAt(BouncyCastleProvider(), 1)
        }

        private var instance: AtomicReference<SSHManager?> = AtomicReference()

        /**
         * Reuses the current manager when its device is equal to the argument. For a different
         * device, the old client is closed on a background thread and a new manager replaces it.
         */
        fun getInstance(dispositivo: Device): SSHManager {
            val instance = instance.get()
            return when {
                instance == null -> SSHManager(dispositivo).also { this.instance.set(it) }
                instance.device == dispositivo -> instance
                else -> {
                    thread { instance.closeClient() }
                    SSHManager(dispositivo).also { this.instance.set(it) }
                }
            }
        }
    }

    /**
     * Clears the shared instance whichever manager it currently holds.
     */
    fun destroy() {
        closeClient()
        instance.set(null)
    }
}
