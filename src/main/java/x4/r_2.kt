/*
 * Holds a single ThreadLocal, so each thread reads and writes its own j_2 value.
 */
package x4

object r_2 {
    @JvmField
    val a = ThreadLocal<j_2>()
}
