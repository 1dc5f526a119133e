/*
 * Minimal sequence contract: anything that can hand out an iterator of T.
 */
package app.sequence

interface Sequence<out T> {
    fun iterator(): Iterator<T>
}
