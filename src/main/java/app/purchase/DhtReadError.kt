/*
 * Error whose nullable message goes to MessageBase unchanged.
 */
package app.purchase

class DhtReadError(msg: String?) : MessageBase(msg)
