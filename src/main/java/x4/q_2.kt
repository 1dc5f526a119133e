/*
 * Gives subclasses a toString that returns a fixed name for two specific instances and otherwise
 * the simple class name joined with k4.c_2.l(this).
 */
package x4

abstract class q_2 : e_2() {
    abstract fun d(): q_2

    fun e(): String? {
        i_2.a
        val main = z4.e_2.a
        if (this === main) {
            return "Dispatchers.Main"
        }
        val immediate = try {
            main.d()
        } catch (e: UnsupportedOperationException) {
            null
        }
        return if (this === immediate) "Dispatchers.Main.immediate" else null
    }

    override fun toString(): String = e() ?: "${javaClass.simpleName}@${k4.c_2.l(this)}"
}
