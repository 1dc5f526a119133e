package app.sequence

/*
 * Wrapper class to use a Sequence<T> as Iterable<T>
 */
class SequenceIterable<T> (val sequence: Sequence<T>) : Iterable<T> {
    /**
     * Delegates on each call, so a single-use sequence stays single-use.
     */
    override fun iterator(): Iterator<T> = sequence.iterator()
}
