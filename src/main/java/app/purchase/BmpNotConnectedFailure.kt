/*
 * MessageBase variant that ignores its message and code, so getMessage returns null.
 */
package app.purchase

class BmpNotConnectedFailure(message: String?, code: Int) : MessageBase(null) {
}
