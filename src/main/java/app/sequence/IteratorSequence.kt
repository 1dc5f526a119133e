/*
 * Adapts an iterator to Sequence; iterator() returns that same object on each call.
 */
package app.sequence

class IteratorSequence<out T>(
    val source: Iterator<T>
) : Sequence<T> {
    override fun iterator(): Iterator<T> = source
}
