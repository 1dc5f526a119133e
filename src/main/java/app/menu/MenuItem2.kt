/*
 * Menu entry: title and icon resources, the activity class to open, and a string key.
 */
package app.menu

import android.app.Activity

class MenuItem2(
    val titleRes: Int,
    val activityClass: Class<out Activity>,
    val iconRes: Int,
    val activityName: String
)
