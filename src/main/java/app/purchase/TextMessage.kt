/*
 * MessageBase variant that keeps the given text for getMessage.
 */
package app.purchase

class TextMessage(message: String?): MessageBase(message)
