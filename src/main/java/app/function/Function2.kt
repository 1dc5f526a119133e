/*
 * Interface usable as a lambda: invoke turns a first and a second input into an R.
 */
package app.function

fun interface Function2<P1, P2, R> {
    fun invoke(first: P1, second: P2): R
}
