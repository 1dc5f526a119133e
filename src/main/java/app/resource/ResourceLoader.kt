package app.resource

import android.content.Context

/**
 * Holds a list of [RawResource]s for an Android [Context].
 */
class ResourceLoader(
    @JvmField val context: Context?
) {
    @JvmField val resources = ArrayList<RawResource>()
    @JvmField var enabled = true

    /**
     * Adds a [RawResource] to the list.
     *
     * @param item The resource to add.
     */
    fun addResource(item: RawResource) {
        // Duplicates are kept, in insertion order, and the list has no size limit.
        resources.add(item)
    }
}
