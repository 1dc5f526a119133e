package app.sftp

/**
 * SshError subtype with only a message, distinguished by its type.
 */
class TransferError(message: String?) : SshError(message)
