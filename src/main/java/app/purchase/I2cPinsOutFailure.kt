/*
 * Failure without a message; the base class is given null.
 */
package app.purchase

class I2cPinsOutFailure : MessageBase(null)
