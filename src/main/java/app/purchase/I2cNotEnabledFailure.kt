/*
 * Failure that forwards its nullable message to MessageBase as is.
 */
package app.purchase

class I2cNotEnabledFailure(msg: String?) : MessageBase(msg)
