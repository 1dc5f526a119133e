/*
 * Turns failure objects and raw error text into user-facing strings from the app's string
 * resources. describeFailure matches the failure's runtime type to a resource, and some branches
 * format it with fields of the failure. When no branch produces text, including for a null
 * failure, it passes the failure's message to translateError. translateError tries, in order, a
 * missing Python script pattern, an unhandled chip ID, connection and host-resolution exceptions,
 * a bash error line, and an exact lookup in a fixed table. If none of these match, it returns the
 * raw text unchanged.
 */
package app.purchase

import android.content.Context
import app.sftp.AuthError
import app.sftp.CreateDirectoryAction
import app.sftp.CreateFileAction
import app.sftp.DefaultSimpleError
import app.sftp.DeleteFileAction
import app.sftp.EmptySimpleError
import app.sftp.GenericError
import app.sftp.MessageError
import app.sftp.PathsNotDeletedAction
import app.sftp.PermissionError
import app.sftp.SshFlaggedError
import app.sftp.SshIoError
import app.sftp.SshUserError
import app.sftp.TransferError
import it.ettoregallina.raspcontroller.huawei.R

class ErrorMessageTranslator {

    companion object ErrorFormatter {

        /**
         * Keys are compared with the whole trimmed message, so a key that appears inside longer
         * text does not match. Several keys share one resource.
         */
        private val messageResIds = mapOf(
            "java.net.NoRouteToHostException: Host unreachable" to R.string.no_route_to_host,
            "timeout: socket is not established" to R.string.timeout_socket_is_not_established,
            "Session.connect: java.net.SocketTimeoutException: Read timed out" to R.string.timeout_socket_is_not_established,
            "I2C interface is enabled? Your BMP sensor is connected?" to R.string.i2c_abilitato_bmp_connesso,
            "Is the BMP sensor connected?" to R.string.i2c_abilitato_bmp_connesso,
            "Is I2C interface enabled?" to R.string.i2c_abilitato_bmp_connesso,
            "Data not received" to R.string.dati_non_ricevuti,
            "DS18B20 is connected? 1-wire is activated?" to R.string.ds18b20_non_trovato,
            "Failed to get reading. Pin number is correct?" to R.string.errore_dht,
            "Permission denied" to R.string.permesso_negato
        )

        val instance = ErrorMessageTranslator()

    }

    /**
     * The first matching branch wins. A null failure reaches translateError with a null message,
     * which returns the generic error string.
     */
    fun describeFailure(failure: MessageBase?, context: Context): String {
        return when (failure) {
            is TransferError -> context.getString(R.string.auth_fail)
            is SshIoError -> context.getString(R.string.no_route_to_host)
            is PermissionError -> context.getString(R.string.timeout_socket_is_not_established)
            is MessageError -> context.getString(R.string.chiave_privata_non_valida)
            is GenericError -> context.getString(R.string.errore_connessione)
            is GpioReadError -> context.getString(R.string.errore_lettura_gpio)
            is BmpNotConnectedFailure -> context.getString(R.string.i2c_abilitato_bmp_connesso)
            is I2cNotEnabledFailure -> context.getString(R.string.abilita_i2c)
            is I2cPinsOutFailure -> context.getString(R.string.pin_i2c_is_out)
            is ZalneLorNotFoundFailure -> context.getString(R.string.sense_hat_non_trovato)
            is NoResultFailure -> context.getString(R.string.nessun_risultato)
            is Ds18b20NotFoundFailure -> context.getString(R.string.ds18b20_non_trovato)
            is DhtReadError -> context.getString(R.string.errore_dht)
            is CreateDirectoryAction -> context.getString(R.string.impossibile_creare_cartella, failure.dirName)
            is CreateFileAction -> context.getString(R.string.impossibile_creare_file, failure.fileName)
            is DefaultSimpleError -> context.getString(R.string.nome_non_valido)
            is DeleteFileAction -> context.getString(R.string.impossibile_rinominare_file, failure.path)
            is EmptySimpleError -> context.getString(R.string.cartella_interna)
            is PathsNotDeletedAction -> {
                val pathsNotDeleted = failure.pathsNotDeleted
                // A null or empty list gives a generic deletion error rather than a header
                // followed by nothing.
                if (pathsNotDeleted == null || pathsNotDeleted.isEmpty()) {
                    context.getString(R.string.errore_cancellazione_files)
                } else {
                    // For example, ["/a", "/b"] produces the header, a blank line, then "/a" and
                    // "/b" on separate lines.
                    context.getString(R.string.files_non_eliminati) + "\n\n" + pathsNotDeleted.joinToString("\n")
                }
            }
            is SshUserError -> {
                val builder = "\"" + failure.user + '\"'
                // For user pi, the resource receives "\"pi\"" and the command "sudo adduser pi
                // sudo" padded with blank lines, and the restart text is appended after it.
                context.getString(R.string.user_non_gruppo_sudo, builder, "\n\nsudo adduser " + failure.user + " sudo\n\n") + context.getString(R.string.infine_riavvia)
            }
            is SshFlaggedError -> {
                context.getString(
                    if (failure.retryable) R.string.sudo_password_non_trovata
                    else R.string.errore_verifica_sudo
                )
            }
            is AuthError -> context.getString(R.string.user_aggiunto_a_gruppi)
            is EmptyMessage -> context.getString(R.string.spazio_insufficiente)
            is NoUsbCameraFailure -> context.getString(R.string.nessuna_camera_usb_trovata)
            // Both null and unmatched types yield null here, so the elvis below falls back to the
            // message text.
            null -> null
            else -> null
        } ?: translateError(failure?.getMessage(), context)
    }

    /**
     * A null message returns the generic error string before any pattern runs.
     */
    fun translateError(msg: String?, context: Context): String {

        ("([\\s\\S]*)" + "python: can't open file '(.+?)': \\[Errno 2] No such file or directory").toPattern().matcher(msg ?: return context.getString(R.string.errore)).run {

            // Group 1 keeps any output before the Python error, because [\s\S]* also spans
            // newlines. For example, "out\npython: can't open file 'x.py': [Errno 2] No such file
            // or directory" becomes "out\n" followed by the missing-file text naming "\"x.py\"".
            if (find()) return "${group(1) ?: ""}${context.getString(R.string.file_inesistente, "\"" + (group(2) ?: "") + "\"")}"

        }

        ("Chip ID (.+?) not handled by this script").toPattern().matcher(msg).run {

            if (find()) return context.getString(R.string.indirizzo_bmp_non_valido)

        }

        // These are substring checks, so any text around the exception still matches.
        if (msg.contains("java.net.ConnectException: failed to connect to") || msg.contains("java.net.UnknownHostException: Unable to resolve host")) {
            return context.getString(R.string.impossibile_raggiungere_dispositivo)
        }

        ("bash: .*?: (.*?)$").toPattern().matcher(msg).run {

            // For "bash: foo: command not found" this returns "command not found". The match has
            // to reach the end of the text, so a bash line followed by more output lines is not
            // picked up.
            if (find()) return group(1) ?: msg

        }

        // Lookup uses the trimmed text, but when there is no entry the untrimmed original is
        // returned.
        return messageResIds[msg.trim()]?.let { context.getString(it) } ?: msg

    }

}
