/*
 * Failure without a message: MessageBase always receives null.
 */
package app.purchase

class Ds18b20NotFoundFailure : MessageBase(null)
