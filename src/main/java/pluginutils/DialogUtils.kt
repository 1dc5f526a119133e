package pluginutils

import android.os.Bundle

/** Helpers for the plug-in edit screens. */
object DialogUtils {

    /** Same keys with equal values; two nulls are equal. */
    fun areBundlesEqual(a: Bundle?, b: Bundle?): Boolean {
        if (a == null || b == null) return a === b
        return a.keySet() == b.keySet() && a.keySet().all { a.get(it) == b.get(it) }
    }
}
