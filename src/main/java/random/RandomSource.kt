/*
 * An abstract source of random ints whose subclasses supply nextBits and nextInt; nextInt(from,
 * until) builds a uniform value in [from, until) from those two. The Default companion forwards
 * every call to a single DefaultRandomSource.
 */
package random

abstract class RandomSource {
    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextInt(): Int

    /**
     * Picks a method by span: a power of two takes raw bits, other positive spans use rejection
     * sampling, and a span that overflows Int loops over full-range draws.
     */
    public open fun nextInt(from: Int, until: Int): Int {
        var u: Int
        var n: Int
        if (until > from) {
            n = until - from
            if (n > 0 || n == Int.MIN_VALUE) {
                when {
                    ((-n and n) == n) -> {
                        // n is a power of two when -n and n equals n, and its log2 is 31 minus the
                        // leading zeros; e.g. from 10 until 18 gives n 8, nBits 3 and a result of
                        // 10 plus a value from 0 to 7.
                        val nBits = 31 - java.lang.Integer.numberOfLeadingZeros(n)
                        u =  nextBits(nBits)
                        n = from.plus(u)
                    }
                    else -> {
                        var r: Int
                        run {
                            // bits is a non-negative 31-bit value and r is its remainder mod n.
                            // bits - r + n - 1 overflows negative only when bits falls in the last
                            // partial block of n below Int.MAX_VALUE, and such draws are retried
                            // so every remainder is equally likely. E.g. from 0 until 10 with bits
                            // 1234 gives r 4 and returns 4.
                            do {
                                val bits = nextInt().ushr(1)
                                val v = bits.rem(n.toInt())
                                r = v.toInt()
                                u = bits
                            } while (u.minus(r).plus(n - 1) < 0)
                        }
                        n = from.plus(r)
                    }
                }
            } else {
                // Reached when until - from overflows to a negative value other than
                // Int.MIN_VALUE; the span then covers more than half of all ints, so each draw
                // lands in range with probability above one half.
                while (true) {
                    val rnd = nextInt()
                    if (from <= rnd) {
                        if ((until > rnd)) {
                            n = rnd
                            break
                        }
                    }
                }
                return n
            }
        } else {
            // Thrown whenever until is not greater than from, e.g. from 5 until 5.
            var message = "Random range is empty: [$from, $until)."
            throw java.lang.IllegalArgumentException(message)
        }
        return n
    }

    /**
     * A shared instance that forwards to one DefaultRandomSource, and so to each calling thread's
     * own Random.
     */
    public companion object Default : RandomSource(), java.io.Serializable {
        private val defaultRandomSource: RandomSource = DefaultRandomSource()

        public override fun nextInt(): Int = defaultRandomSource.nextInt()

        public override fun nextBits(bitCount: Int): Int = defaultRandomSource.nextBits(bitCount)

        public override fun nextInt(from: Int, until: Int): Int = defaultRandomSource.nextInt(from, until)

        /**
         * Goes straight to the thread's java.util.Random, which throws for a bound that is not
         * positive.
         */
        public fun nextInt(bound: Int): Int = (defaultRandomSource as RandomSourceBase).currentRandom().nextInt(bound)
    }

}
