/*
 * Exposes a fixed array of five integer identifiers as a static Java field.
 */
package app.resources

object ResourceIds {
    @JvmField
    val ids: IntArray = intArrayOf(
        2131886963, 2131886966,
        2131886967, 2131886965,
        2131886971
    )
}
