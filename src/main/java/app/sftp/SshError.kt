/*
 * Base of the SSH error types, passing its message to MessageBase.
 */
package app.sftp

import app.purchase.MessageBase

@Suppress("CanSealedSubClassBeObject", "MemberVisibilityCanBePrivate")
open class SshError(message: String?) : MessageBase(message)
