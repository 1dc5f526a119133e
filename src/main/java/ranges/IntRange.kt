package ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    /**
     * All empty ranges are equal whatever their bounds, so 5..1 equals 3..0.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    /**
     * Empty ranges share -1 to stay consistent with equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    /**
     * Checks if the range is empty.
     *
     * The range is empty if its end value is less than start value.
     */
    override fun isEmpty(): Boolean = first > last
    override fun toString(): String = "$first..$last"

    companion object {
       /**
        * 1..0 is empty because first exceeds last.
        */
       val EMPTY = IntRange(1, 0)
    }
}
