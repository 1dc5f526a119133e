package app.sftp

/**
 * Connection failure. Only the message is passed on to SshError.
 */
class SshConnectionError(msg: String?, port: Int) : SshError(msg)
