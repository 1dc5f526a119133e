/*
 * Growable list of Ints backed by an IntArray. When add finds the array full, it replaces it with
 * a bigger copy.
 */
package app.purchase

import kotlin.math.max

open class IntList(initialCapacity: Int) {
    var data: Any? = IntArray(initialCapacity)
    var size = 0
    fun add(value: Int) {
        val currentCapacity = size + 1
        val temp = data
        if (currentCapacity > (data as IntArray).size) { //resize
            // The new capacity is 1.5 times the old one, with a minimum of 16. For example, 4
            // grows to 16 and 20 grows to 30.
            val temp2 = IntArray(max(((temp as IntArray).size * 3 shr 1), 16))
            System.arraycopy(data as IntArray, 0, temp2, 0, size) //copy old
            data = temp2
        }
        (data as IntArray)[size++] = value
    }

    operator fun get(i: Int): Int {
        return (data as IntArray)[i]
    }
}
