/*
 * Singleton e_2 subclass whose only added member is a constant toString.
 */
package x4

object s_2 : e_2() {
    override fun toString(): String = "Dispatchers.Unconfined"
}
