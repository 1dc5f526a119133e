/*
 * Read error; its nullable message is handed directly to MessageBase.
 */
package app.purchase

class GpioReadError(msg: String?) : MessageBase(msg)
