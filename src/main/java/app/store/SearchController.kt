/*
 * Holds the SearchView and declares callbacks for query text and visibility changes.
 */
package app.store

import androidx.appcompat.widget.SearchView

class SearchController(
    val searchView: SearchView
) {
    interface SearchCallbacks {
        fun onQueryChanged(query: String)
        fun onVisibilityChanged(visible: Boolean)
    }
}
