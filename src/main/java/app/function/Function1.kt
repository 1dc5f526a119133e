/*
 * Interface usable as a lambda: invoke maps one P1 input to an R.
 */
package app.function

fun interface Function1<P1, R> {
    fun invoke(input: P1): R
}
