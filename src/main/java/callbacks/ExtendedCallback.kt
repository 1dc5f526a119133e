/*
 * Declares a callback type that adds no members of its own beyond BaseCallback.
 */
package callbacks

interface ExtendedCallback : BaseCallback {
}
