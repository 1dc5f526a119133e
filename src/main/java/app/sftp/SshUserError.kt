/*
 * Holds a user name; the base message is always passed null.
 */
package app.sftp

class SshUserError(val user: String,
                   message: String? = null,
                   retries: Int = 0): SshError(null)
