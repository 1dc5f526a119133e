/*
 * Failure carrying text, though describeFailure shows a fixed resource string instead.
 */
package app.purchase

class ZalneLorNotFoundFailure(msg: String) : MessageBase(msg)
