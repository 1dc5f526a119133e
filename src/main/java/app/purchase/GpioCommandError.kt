/*
 * Error passing its optional message straight to MessageBase.
 */
package app.purchase

class GpioCommandError(msg: String?) : MessageBase(msg)
