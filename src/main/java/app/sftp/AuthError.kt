/*
 * An SshError subtype for authentication failures, carrying a non-null message.
 */
package app.sftp

class AuthError(message: String) : SshError(message)
