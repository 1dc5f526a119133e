/*
 * Passes query edits from a SearchView on to callbacks and ignores submits.
 */
package app.store

import androidx.appcompat.widget.SearchView

class SearchQueryListener(
    val searchController: SearchController,
    val searchCallbacks: SearchController.SearchCallbacks?) : SearchView.OnQueryTextListener {

    /**
     * Returning false leaves submit to the SearchView's default handling.
     */
    override fun onQueryTextSubmit(query: String): Boolean = false

    override fun onQueryTextChange(newText: String): Boolean {
        // Edits made while the view is iconified, or with no callbacks set, are dropped but still
        // reported as handled.
        if(!searchController.searchView.isIconified && searchCallbacks != null)
            searchCallbacks.onQueryChanged(newText)

        return true
    }
}
