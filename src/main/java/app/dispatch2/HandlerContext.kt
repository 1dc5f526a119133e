/*
 * Dispatcher bound to one Android Handler, with a paired immediate variant; equality and hashing
 * follow the Handler instance, so two contexts on the same Handler are equal.
 */
package app.dispatch2

import android.os.Handler

class HandlerContext(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : DispatcherBase() {

    @Volatile
    private var _immediate: HandlerContext? = if (invokeImmediately) this else null

    /**
     * Computed once at construction. A non-immediate context builds one sibling with
     * invokeImmediately true, and that sibling's _immediate is itself, so creation stops after one
     * level.
     */
    override val immediate: HandlerContext =
        _immediate ?: HandlerContext(handler, name,  true).also { _immediate = it }


    override fun equals(other: Any?): Boolean = other is HandlerContext && other.handler === handler
    override fun hashCode(): Int = System.identityHashCode(handler)
    /**
     * Because + binds tighter than ?:, the .immediate suffix is added only to the name or handler
     * fallback, never to a non-null describe() result.
     */
    override fun toString(): String = describe() ?: (name ?: handler.toString()) + if (invokeImmediately) ".immediate" else ""
}
