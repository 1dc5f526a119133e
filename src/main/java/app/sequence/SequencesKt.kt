/*
 * Extension that turns an iterator into a Sequence wrapped by ConstrainedOnceSequence.
 */
package app.sequence

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    val sequence: Sequence<T> = IteratorSequence(this)
    return if (sequence !is ConstrainedOnceSequence<*>) ConstrainedOnceSequence(sequence) else sequence
}
