/*
 * Interface usable as a lambda: invoke turns three ordered inputs into one R.
 */
package app.function

fun interface Function3<P1, P2, P3, R> {
    fun invoke(first: P1, second: P2, third: P3): R
}
