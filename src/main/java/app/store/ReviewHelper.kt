/*
 * Starts the in-app review flow of the Play Core review library for an activity. The constructor
 * records once whether the GOOGLE store app package is installed. requestReview returns at once
 * when reviewRequested is set. Otherwise it requests review info and hands the finished task to
 * CallbackAdapter, together with this helper and the manager.
 */
package app.store

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import app.dispatch.CallbackAdapter
import com.google.android.play.core.review.ReviewManagerFactory

class ReviewHelper(
    val activity: Activity,
    resIdAppName: Int,
    val store: Store) {

    var reviewEnabled = false
    var reviewRequested = false

    val appName: String = activity.getString(resIdAppName)
    val preferences: SharedPreferences = activity.getSharedPreferences(PREFS_REVIEW_IN_APP, Context.MODE_PRIVATE)

    var launchesBeforePrompt = 20
    var daysBeforePrompt = 30

    val reviewSupported: Boolean

    init {
        val packageManager = activity.packageManager
        var result: Boolean

        // getPackageInfo throws NameNotFoundException when the package is absent, which maps to
        // false.
        try {
            packageManager.getPackageInfo(Store.StoreType.GOOGLE.packageName, PackageManager.GET_ACTIVITIES)
            result = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            result = false
        }

        reviewSupported = result
    }

    companion object {
        private const val PREFS_REVIEW_IN_APP = "review_in_app_prefs"
    }

    fun requestReview() {
        if(reviewRequested)
            return

        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()

        // The listener runs when the request task finishes, whether it succeeded or failed.
        request.addOnCompleteListener(CallbackAdapter(this, manager))
    }
}
