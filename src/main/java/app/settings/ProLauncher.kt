/*
 * Opens an activity named MainActivityPro in the package given by the caller, building the class
 * name from the first entry of packageNames, and returns it for a result; launchAllPackages
 * repeats this for every entry with request code 3.
 */
package app.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent

abstract class ProLauncher(val context: Context) {
    abstract val packageNames: Array<String>

    fun launchProActivity(packageName: String, requestCode: Int): Boolean {
        // An empty packageNames makes first() throw NoSuchElementException.
        val pack = packageNames.first()

        val intent = Intent()
        intent.component = ComponentName(packageName, "$pack.MainActivityPro")
        intent.putExtra("request_code", requestCode)
        // Returns false when the context is not an Activity, or when the component is missing or
        // the intent is rejected.
        return try {
            (context as? Activity)?.startActivityForResult(intent, requestCode) ?: return false
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    fun launchAllPackages() {
        for (packageName in packageNames) {
            launchProActivity(packageName, 3)
        }
    }

    companion object {
    }
}
