/*
 * Interface usable as a lambda: invoke takes nothing and returns an R.
 */
package app.function

fun interface Function0<R> {
    fun invoke(): R
}
