/*
 * MessageBase variant that keeps the given text for getMessage.
 */
package app.purchase

class ReasonMessage(message: String?): MessageBase(message)
