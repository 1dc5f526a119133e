/*
 * Connects RandomSource to a java.util.Random supplied by currentRandom: nextInt forwards
 * directly, and nextBits takes the high bits of one nextInt draw.
 */
package random

import java.util.Random

abstract class RandomSourceBase : RandomSource() {
    public override fun nextInt(): Int = currentRandom().nextInt()

    abstract fun currentRandom(): Random

    /**
     * The unsigned shift by 32 - bitCount keeps the top bitCount bits, e.g. 3 bits give 0 to 7.
     * The mask is all ones for a positive bitCount and 0 for bitCount 0, where the JVM would
     * reduce a shift of 32 to 0 and return the whole int.
     */
    public override fun nextBits(bitCount: Int): Int {
        val ushr = currentRandom().nextInt().ushr(32 - bitCount)
        return (-bitCount shr 31).and(ushr)
    }
}
