/*
 * Gives each thread its own java.util.Random through a ThreadLocal, created on first use in that
 * thread, so calls through RandomSourceBase never share one Random across threads.
 */
package random

import java.util.Random

internal class DefaultRandomSource : RandomSourceBase() {

    override fun currentRandom(): Random = storage.get()

    private val storage = object : java.lang.ThreadLocal<Random>() {
        override fun initialValue(): Random {
            return java.util.Random()
        }
    }
}
