package ranges

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, val end: Int, val step: Int) : IntIterator() {
    var hasNext: Boolean = when {
        step > 0 -> if (first <= end) true else false
        else -> if (first >= end) true else false
    }
    // An empty progression starts at its end value
    var next = if (hasNext) first else end
    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val next = this.next
        // Reaching end yields it once and clears hasNext so the next call throws; never adding
        // step past end avoids Int overflow near Int.MAX_VALUE.
        if (next == end) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            this.next = next + step
        }
        return next
    }
}
