/*
 * An SSH error that only forwards its message to SshError.
 */
package app.sftp

class SshIoError(message: String?) : SshError(message)
