package app.menu

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONException

/**
 * SharedPreferences backed storage of the order of the menu items and of the
 * hidden menu items.
 */
class ItemOrderStore(context: Context) {

    /**
     * The file and key names are read back exactly as stored; changing either drops every saved
     * order and hidden list.
     */
    @JvmField val preferences: SharedPreferences =
        context.getSharedPreferences("ordine_elementi", Context.MODE_PRIVATE)

    /**
     * Applies a JSON-encoded list of activity names to the given default list.
     * If no list has been saved yet, the default list is returned unchanged.
     */
    fun applySavedOrder(listaElementiDefault: List<MenuItem2>): List<MenuItem2> {
        val listaOrdinata = preferences.getString("lista_ordinata", null)
            ?: return listaElementiDefault

        // Example: defaults [A, B, C] with saved ["C", "X", "A"] give [C, A, B]. Unknown X is
        // skipped and B is appended.
        return try {
            val jsonArray = JSONArray(listaOrdinata)
            // Insertion order keeps leftover items in default order. With duplicate activityName
            // values, only the last item survives.
            val byName: MutableMap<String, MenuItem2> = LinkedHashMap(listaElementiDefault.size)
            for (item in listaElementiDefault) {
                byName[item.activityName] = item
            }

            val result = ArrayList<MenuItem2>()
            for (i in 0 until jsonArray.length()) {
                val itemName = jsonArray.getString(i)
                val item = byName[itemName]
                if (item != null) {
                    result.add(item)
                    byName.remove(itemName)
                }
            }

            // Any items still in the map were not present in the saved order;
            // append them at the end.
            for (name in byName.keys) {
                result.add(byName.getValue(name))
            }
            result
        } catch (e: JSONException) {
            e.printStackTrace()
            listaElementiDefault
        }
    }

    fun getHiddenItems(): List<MenuItem2> {
        val result = ArrayList<MenuItem2>()
        val hiddenItems = preferences.getString("elementi_nascosti", null) ?: return result

        // If parsing fails midway, the items found before the error are still returned.
        try {
            val jsonArray = JSONArray(hiddenItems)
            for (i in 0 until jsonArray.length()) {
                val itemName = jsonArray.getString(i)
                val item = MenuItemRegistry.items.firstOrNull { it.activityName == itemName }
                if (item != null) {
                    result.add(item)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return result
    }

    companion object
}
