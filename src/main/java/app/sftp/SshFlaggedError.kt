/*
 * An SSH error carrying a retryable flag beside its message.
 */
package app.sftp

class SshFlaggedError(val retryable: Boolean,
                      message: String?): SshError(message)
