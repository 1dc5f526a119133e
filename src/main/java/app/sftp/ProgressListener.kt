/*
 * Callback for progress text, which SshSetupTask forwards from onProgressUpdate.
 */
package app.sftp

interface ProgressListener {
    fun onProgress(progress: String)
}
