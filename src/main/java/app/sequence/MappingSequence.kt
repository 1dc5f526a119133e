/*
 * Lazily applies transform to source elements. Each iterator() call opens a new source iterator,
 * and an element is transformed only when next() is called.
 */
package app.sequence

class MappingSequence<T, R>(
    val source: Sequence<T>,
    val transform: (T) -> R
) : Sequence<R> {

    override fun iterator(): Iterator<R> = MappingIterator()

    private inner class MappingIterator : Iterator<R> {
        private val sourceIterator = source.iterator()

        override fun hasNext(): Boolean {
            return sourceIterator.hasNext()
        }

        override fun next(): R {
            return transform(sourceIterator.next())
        }
    }
}
