/*
 * Finds a free remote path by asking an SFTP client whether candidates exist, appending an
 * increasing counter to the base name.
 */
package app.sftp

import app.util.TextUtils2
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.io.File
import java.util.Locale

class RemoteFileHelper(val ssh: SSHManager) {
    companion object {
        val ROOT_DIR = File("/RaspController")

        /**
         * Se il file remoto esiste già, restituisce un percorso libero aggiungendo un indice al nome
         * (null se nessun indice fino a 9999 è libero).
         */
        fun uniqueFileName(
            sftpClient: SftpClient,
            remoteFile: String?
        ): String? {
            // A null path, or one that does not exist yet, is returned as is.
            if (remoteFile == null || !sftpClient.exists(remoteFile)) return remoteFile
            val file = File(remoteFile)
            val fileName = TextUtils2.getNameWithoutExtension(file.name)
            val fileExt = TextUtils2.getExtension(file.name)
            var index = 1
            while (true) {
                // /home/pi/a.txt tries /home/pi/a (1).txt, then a (2).txt; without an extension,
                // /home/pi/a tries /home/pi/a (1).
                val temp = if (fileExt != null && fileExt.isNotEmpty()) {
                    // Locale.ENGLISH keeps the counter in ASCII digits whatever the device locale.
                    String.format(
                        Locale.ENGLISH,
                        "%s (%d).%s",
                        fileName,
                        index,
                        fileExt
                    )
                } else {
                    String.format(Locale.ENGLISH, "%s (%d)", fileName, index)
                }
                val tempFile = File(file.parent, temp).absolutePath
                if (!sftpClient.exists(tempFile)) {
                    return tempFile
                } else if (++index > 9999) {
                    return null
                }
            }
        }
    }
}
