/*
 * An SshError subtype for permission failures; its message may be null.
 */
package app.sftp

class PermissionError(message: String?) : SshError(message)
