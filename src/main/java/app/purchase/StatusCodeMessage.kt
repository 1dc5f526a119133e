/*
 * MessageBase variant that drops both message and code, leaving getMessage null.
 */
package app.purchase

class StatusCodeMessage(message: String?, code: Int) : MessageBase(null)
