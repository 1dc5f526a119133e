/*
 * MessageBase variant that drops both message and code, leaving getMessage null.
 */
package app.purchase

class ResultCodeMessage(message: String?, code: Int) : MessageBase(null)
