/*
 * An SSH error built from an optional message, null by default.
 */
package app.sftp

class SshConnectionError(msg: String? = null, port: Int = 0) : SshError(msg)
