/*
 * Runs the main screen, which lists saved devices. It loads them from DeviceManager into a
 * DeviceAdapter shown in a RecyclerView, and acts on the edit, duplicate and delete choices made
 * on a row. Adding or editing a device goes through ActivityDispositivo for a result.
 * onActivityResult then patches the adapter in place and sets skipNextReload, so the next onStart
 * does not reload the list from storage. Each insert or edit here raises the adapter's
 * orderChanged flag, and onStop reads it to save the list of names in display order. onCreate also
 * wires the drawer and bottom bar, chooses between a changelog and a rating prompt, checks
 * platform services per build flavor and may post a one-time purchase notification; onStart
 * refreshes the pro-dependent UI and ad consent.
 */
package it.Bratatix.raspcontroller.activity

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.content.pm.PackageInfoCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdConsentManager
import app.ads.ConsentUpdateHandler
import app.ads.UpdateCheckCallback
import app.ads2.ConsentFormHelper
import app.ads2.ConsentUpdateListener2
import app.clicks.DeviceStore
import app.contextmenu.Device
import app.contextmenu.DeviceAdapter
import app.contextmenu.DeviceManager
import app.contextmenu.SwipeDragCallback
import dialogs.DialogUtils
import app.listeners.DeviceDialogClickListener
import app.listeners.FabClickLambda
import app.listeners.MainMenuClickListener
import app.navigation.NavigationListener
import app.store.ChangelogDialog
import app.store.RateDialog
import app.store.ReviewHelper
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.huawei.hms.ads.consent.inter.Consent
import com.huawei.hms.jos.JosApps
import it.Bratatix.raspcontroller.views.BottomBar
import it.Bratatix.raspcontroller.views.EmptyView
import it.Bratatix.raspcontroller.views.VerticalBottomBarButton
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Registered as the adapter's DeviceListener, so row taps arrive in onDeviceSelected and row menu
 * choices arrive in onItemMoved.
 */
class ActivityMain : BaseActivity(), DeviceAdapter.DeviceListener {
    /**
     * These four are assigned in onCreate, before onStart, onStop or any callback here reads them.
     */
    lateinit var deviceManager: DeviceManager
    lateinit var deviceAdapter: DeviceAdapter
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var navMenuHeader: View
    /**
     * Set when onActivityResult has already changed the adapter. The next onStart skips one reload
     * from DeviceManager and clears the flag, so the edit in memory is not overwritten by stored
     * data.
     */
    var skipNextReload: Boolean = false
    /**
     * Assigned only when the rating flow ran in onCreate. onDestroy marks it as requested.
     */
    var ratePrompt: ReviewHelper?= null
    /**
     * Both consent helpers are created in onCreate. onStart asks them for consent updates, and
     * onDestroy dismisses their dialogs.
     */
    var huaweiConsent: AdConsentManager? = null
    var googleConsent: ConsentFormHelper? = null

    // Dispositivi d'esempio per la build "screenshots"
    val screenshotDevices: List<Device> = listOf(
            Device("Raspberry Pi 4", "192.168.1.20", 22, 10, "pi", "PASSWORD_PLACEHOLDER_1"),
            Device("Raspberry Pi 1", "192.168.1.54", 22, 10, "root", "PASSWORD_PLACEHOLDER_2"),
            Device("Raspberry Pi Zero", "192.168.1.12", 22, 10, "root", "PASSWORD_PLACEHOLDER_2"),
            Device("Raspberry Pi 3 B+", "192.168.1.88", 22, 10, "root", "PASSWORD_PLACEHOLDER_2"),
            Device("Raspberry Pi 2", "192.168.1.13", 22, 10, "root", "PASSWORD_PLACEHOLDER_2")
    )

    /**
     * Passes the tapped device to the function list as the "dispositivo" extra. Device travels as
     * a Serializable, as the cast in onActivityResult shows.
     */
    override fun onDeviceSelected(device: Device) {
        val intent = Intent(this, ActivityListaFunzioni::class.java)
        intent.putExtra("dispositivo", device)
        startActivity(intent)
    }

    /**
     * itemId carries a menu id (modifica, duplica or elimina) picked for the row at position. A
     * position at or past the end of the list returns without doing anything.
     */
    override fun onItemMoved(itemId: Int, position: Int) {
        val selected = (if (position < deviceAdapter.devices.size) deviceAdapter.devices[position] else null) ?: return
        when (itemId) {
            // Action 1 tells ActivityDispositivo to edit. The position travels with the request so
            // the changed device can replace the same row when the result comes back.
            R.id.modifica -> startDeviceActivity(1, selected, position)
            R.id.duplica -> {
                // The constructor covers the connection fields, and the RSA key settings and notes
                // are copied one by one after it, so the copy connects the same way as the
                // original.
                val dup = Device(
                        selected.name,
                        selected.ipAddress,
                        selected.port,
                        selected.timeout,
                        selected.user,
                        selected.password
                )
                dup.isUseRsa = selected.isUseRsa
                dup.keyPath = selected.keyPath
                dup.cachedKeyContent = selected.cachedKeyContent
                dup.rsaPassphrase = selected.rsaPassphrase
                dup.notes = selected.notes

                // Picks the first free name with a numeric suffix starting at 2. Example: with
                // "Pi" and "Pi (2)" already in the list, "Pi (2)" is taken, so the loop settles on
                // "Pi (3)".
                val existingNames = deviceAdapter.devices.map { it.name }
                var newName = ""
                var duplicateIndex = 2
                while (true) {
                    newName = selected.name + " (" + duplicateIndex + ")"
                    if (!existingNames.contains(newName)) {
                        break
                    }
                    duplicateIndex++
                    if (duplicateIndex >= 1000) {
                        // Once suffixes 2 through 999 (998 names) are all taken, the name falls
                        // back to the current time in milliseconds and the loop stops.
                        newName = selected.name + " (" + System.currentTimeMillis() + ')'.toString()
                        break
                    }
                }
                dup.name = newName
                // The old name is captured here because each settings store below is keyed by
                // device name.
                val oldName = selected.name
                // The duplicate is stored and placed at the top of the list. orderChanged makes
                // onStop save the order with the new name included.
                deviceManager.saveDevice(dup)
                deviceAdapter.devices.add(0, dup)
                deviceAdapter.notifyItemInserted(0)
                deviceAdapter.refreshFrom(0)
                deviceAdapter.orderChanged = true
                // Rebuilds the options menu, because the sort item appears only when there is more
                // than one device.
                invalidateOptionsMenu()
                findViewById<RecyclerView>(R.id.recyclerview).scrollToPosition(0)

                // Copia le impostazioni salvate del dispositivo originale sul duplicato
                val gpioConfigPrefs = getSharedPreferences("gpio_configuration_list", Context.MODE_PRIVATE)
                // Copying the original's entries under the new name gives the duplicate the same
                // GPIO configuration, GPIO order, device, camera, USB camera, widget and bmp
                // settings.
                val gpioOrderPrefs = getSharedPreferences("gpio_order_list", Context.MODE_PRIVATE)
                if (oldName != newName) {
                    val oldJson = gpioConfigPrefs.getString(oldName, null)
                    // If the original has no entry in a store, nothing is written, and the
                    // duplicate starts with no entry there.
                    if (oldJson != null) {
                        gpioConfigPrefs.edit {
                            putString(newName, oldJson)
                        }
                    }
                    val orderJson = gpioOrderPrefs.getString(oldName, null)
                    if (orderJson != null) {
                        gpioOrderPrefs.edit {
                            putString(newName, orderJson)
                        }
                    }
                }

                // The general device settings store follows the same rule: copy only when the
                // original has an entry.
                if (oldName != newName) {
                    val devicePrefs = getSharedPreferences("device_settings", Context.MODE_PRIVATE)
                    val deviceSettingsJson = devicePrefs.getString(oldName, null)
                    if (deviceSettingsJson != null) {
                        devicePrefs.edit {
                            putString(newName, deviceSettingsJson)
                        }
                    }
                }

                // The camera, USB camera, widget and bmp stores below repeat the same copy under
                // the same condition.
                if (oldName != newName) {
                    val cameraPrefs = getSharedPreferences("camera_settings", Context.MODE_PRIVATE)
                    val cameraJson = cameraPrefs.getString(oldName, null)
                    if (cameraJson != null) {
                        cameraPrefs.edit {
                            putString(newName, cameraJson)
                        }
                    }
                }

                if (oldName != newName) {
                    val usbCameraPrefs = getSharedPreferences("usb_camera_settings", Context.MODE_PRIVATE)
                    val usbCameraJson = usbCameraPrefs.getString(oldName, null)
                    if (usbCameraJson != null) {
                        usbCameraPrefs.edit {
                            putString(newName, usbCameraJson)
                        }
                    }
                }

                if (oldName != newName) {
                    val widgetPrefs = getSharedPreferences("user_widgets", Context.MODE_PRIVATE)
                    val widgetJson = widgetPrefs.getString(oldName, null)
                    if (widgetJson != null) {
                        widgetPrefs.edit {
                            putString(newName, widgetJson)
                        }
                    }
                }

                if (oldName != newName) {
                    val bmpPrefs = getSharedPreferences("bmp_settings", Context.MODE_PRIVATE)
                    val bmpJson = bmpPrefs.getString(oldName, null)
                    if (bmpJson != null) {
                        bmpPrefs.edit {
                            putString(newName, bmpJson)
                        }
                    }
                }
            }
            // Deletion asks for confirmation first. The device and its row position go to
            // DeviceDialogClickListener, which acts when OK is pressed.
            R.id.elimina -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.attenzione)
                // The device name is wrapped in double quotes before it is inserted into the
                // question string.
                builder.setMessage(
                        getString(
                                R.string.domanda_cancellazione,
                                StringBuilder()
                                        .append('"')
                                        .append(selected.name)
                                        .append('"')
                                        .toString()
                        )
                )
                builder.setPositiveButton(android.R.string.ok, DeviceDialogClickListener(this, selected, position))
                DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
            }
        }
    }

    /**
     * Switches the adapter between normal and reorder display and rebinds every row so each picks
     * up the mode. The menu is rebuilt to swap the sort and done items. Returning true tells
     * onOptionsItemSelected that the item was handled.
     */
    fun setSortMode(enabled: Boolean): Boolean {
        deviceAdapter.reorderMode = enabled
        deviceAdapter.notifyDataSetChanged()
        invalidateOptionsMenu()
        return true
    }

    /**
     * Request code 1 is the only one onActivityResult handles. It reads the action (0 for add, 1
     * for edit) back from the "azione" extra of the result.
     */
    fun startDeviceActivity(action: Int, device: Device?, position: Int) {
        val intent = Intent(this, ActivityDispositivo::class.java)
        intent.putExtra("azione", action)
        intent.putExtra("dispositivo", device)
        intent.putExtra("posizione", position)
        startActivityForResult(intent, 1)
    }

    /**
     * Shows the EmptyView in place of the list when the adapter has zero items. It is called after
     * loads and after insertions.
     */
    fun updateEmptyState() {
        if (deviceAdapter.itemCount == 0) {
            findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        } else {
            findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, a result without data, or any other request code is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val action = data.getIntExtra("azione", -1)
            // Any action other than 0 or 1, including the -1 default when the extra is missing,
            // throws IllegalArgumentException.
            when (action) {
                // Add: the new device goes to the top, as in the duplicate path. skipNextReload
                // keeps the following onStart from reloading the list over this change.
                0 -> {
                    val device = data.getSerializableExtra("dispositivo") as Device
                    deviceAdapter.devices.add(0, device)
                    deviceAdapter.notifyItemInserted(0)
                    deviceAdapter.refreshFrom(0)
                    deviceAdapter.orderChanged = true
                    invalidateOptionsMenu()
                    updateEmptyState()
                    skipNextReload = true
                    findViewById<RecyclerView>(R.id.recyclerview).scrollToPosition(0)
                }
                // Edit: replaces the row at the returned position. An out-of-range position skips
                // the replacement but still sets skipNextReload, while a missing position (-1)
                // changes nothing.
                1 -> {
                    val device = data.getSerializableExtra("dispositivo") as Device
                    val position = data.getIntExtra("posizione", -1)
                    if (position != -1) {
                        if (position < deviceAdapter.devices.size) {
                            deviceAdapter.devices.removeAt(position)
                            deviceAdapter.devices.add(position, device)
                            deviceAdapter.notifyItemChanged(position)
                            deviceAdapter.orderChanged = true
                        }
                        skipNextReload = true
                    }
                }
                else -> throw IllegalArgumentException("Azione non gestita")
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The drawer toggle has to be told about configuration changes so its indicator matches
        // the new layout.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The helpers and the adapter are created before the views that use them. drawerToggle
        // must exist before onPostCreate calls syncState.
        googleConsent = ConsentFormHelper(this)
        huaweiConsent = AdConsentManager(this)
        deviceManager = DeviceManager(this)
        deviceAdapter = DeviceAdapter(this)
        if (supportActionBar != null) {
            val actionBar = supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.elevation = 0.0f
        }
        setActivityTitle(R.string.app_name)
        // The open and close descriptions both use app_name.
        drawerToggle = ActionBarDrawerToggle(
                this,
                findViewById<DrawerLayout>(R.id.drawer_layout),
                R.string.app_name,
                R.string.app_name
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerToggle)
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        navigationView.setNavigationItemSelectedListener(NavigationListener(this))
        // The header view is kept in a field so onStart can set the app name on each start.
        navMenuHeader = navigationView.getHeaderView(0)
        val versionText = navMenuHeader.findViewById<TextView>(R.id.textview_versione_app)
        // If the package is not found, the version label keeps its layout text.
        try {
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            val versionStr = String.format("v%s", versionName)
            versionText.text = versionStr
        } catch (unused: PackageManager.NameNotFoundException) {
        }

        findViewById<BottomBar>(R.id.bottombar).setOnFabClickListener(FabClickLambda(this))
        // The same listener class serves both bottom buttons, and the index (0 or 1) tells the
        // buttons apart.
        findViewById<VerticalBottomBarButton>(R.id.piedinature_button).setOnClickListener(MainMenuClickListener(this, 0))
        findViewById<VerticalBottomBarButton>(R.id.risorse_button).setOnClickListener(MainMenuClickListener(this, 1))
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        layoutManager.scrollToPosition(0)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.adapter = deviceAdapter
        recyclerView.layoutManager = layoutManager

        // ItemTouchHelper sends swipe and drag gestures on the list to SwipeDragCallback, which
        // holds the adapter.
        val callback: ItemTouchHelper.Callback = SwipeDragCallback(deviceAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerview))

        val changelogDialog = ChangelogDialog(this, R.raw.changelog)
        changelogDialog.fontName = "opensans_regular.ttf"
        val currentVersion = changelogDialog.getCurrentVersion()
        // On the first launch with no stored version, the current one is stored and no changelog
        // appears. Later, a version that differs ignoring case, or a null current version, counts
        // as new. Example: stored "1.2" and current "1.3" show the changelog unless the
        // "changelog_all_avvio" setting (default true) is off.
        val previousVersion = changelogDialog.preferences.getString("changelog_last_version", null)
        val isNewVersion: Boolean = if (previousVersion == null) {
            changelogDialog.preferences.edit {
                putString("changelog_last_version", changelogDialog.getCurrentVersion())
            }
            false
        } else {
            currentVersion == null || !currentVersion.equals(previousVersion, ignoreCase = true)
        }
        val shouldShowChangelog = isNewVersion && getDefaultPreferences().getBoolean("changelog_all_avvio", true)

        if (shouldShowChangelog) {
            val dialog = changelogDialog.buildDialog(false)
            dialog?.show()
        }

        // The rating flow runs only on launches where the changelog is not shown, so at most one
        // of these two dialogs opens per launch.
        if (!shouldShowChangelog) {
            val reviewHelper = ReviewHelper(this, R.string.app_name, DeviceStore(this))
            // Because reviewEnabled is false, the RateDialog branch below is never forced to show
            // and relies only on the stored counters.
            reviewHelper.reviewEnabled = false
            if (reviewHelper.reviewSupported) {
                val editor = reviewHelper.preferences.edit()
                // The launch count rises by one on every launch on this path. The first-launch
                // time is stored once and then kept.
                val launchCount: Long = reviewHelper.preferences.getLong("launch_count", 0L) + 1L
                editor.putLong("launch_count", launchCount)
                var firstLaunchDate = reviewHelper.preferences.getLong("date_firstlaunch", 0L)
                if (firstLaunchDate == 0L) {
                    firstLaunchDate = System.currentTimeMillis()
                    editor.putLong("date_firstlaunch", firstLaunchDate)
                }

                // daysElapsed holds a duration in milliseconds. Example: a daysBeforePrompt of 3
                // gives 3*24*60*60*1000 = 259,200,000.
                val daysElapsed = reviewHelper.daysBeforePrompt * 24 * 60 * 60 * 1000L
                // A review is requested only when both limits are met. Example: a
                // launchesBeforePrompt of 5 needs a fifth launch at least the waiting time after
                // the first launch.
                val shouldPrompt = launchCount >= reviewHelper.launchesBeforePrompt &&
                        System.currentTimeMillis() >= (firstLaunchDate + daysElapsed)
                if (shouldPrompt) {
                    reviewHelper.requestReview()
                }

                // The edits are applied whether or not a review was requested, so the counters
                // keep growing.
                editor.apply()
            } else {
                // On this path a RateDialog is used instead, driven by its own preference
                // counters.
                val context = reviewHelper.activity
                val rateDialog = RateDialog(context, reviewHelper.appName, reviewHelper.store)

                rateDialog.isForceShow = reviewHelper.reviewEnabled
                val shouldShow = if (rateDialog.isForceShow) {
                    true
                } else {
                    // Either "dontshow" or "rateclicked" stops the prompt for good.
                    val dontShow = rateDialog.preferences.getBoolean("dontshow", false)
                    val rateClicked = rateDialog.preferences.getBoolean("rateclicked", false)
                    !dontShow && !rateClicked
                }

                if (shouldShow) {
                    val editor = rateDialog.preferences.edit()
                    if (rateDialog.isForceShow) {
                        rateDialog.show()
                    } else {
                        var launches = rateDialog.preferences.getLong("launch_count", 0L)
                        var events = rateDialog.preferences.getLong("event_count", 0L)
                        var firstLaunch = rateDialog.preferences.getLong("date_firstlaunch", 0L)
                        val remindClicked = rateDialog.preferences.getLong("date_reminder_pressed", 0L)
                        try {
                            val contextPackageManager = context.packageManager
                            var currentVersionCode = -1
                            try {
                                currentVersionCode = PackageInfoCompat.getLongVersionCode(
                                        contextPackageManager.getPackageInfo(context.packageName, 0)
                                ).toInt()
                            } catch (unused: PackageManager.NameNotFoundException) {
                            }
                            val storedVersionCode = rateDialog.preferences.getInt("versioncode", 0)
                            // A changed version code resets the launch and event counters.
                            // Example: stored 41 and current 42 save event_count 0, and
                            // launch_count becomes 1 after the increment below. If the version
                            // cannot be read, -1 is compared against the stored value and then
                            // stored.
                            if (storedVersionCode != currentVersionCode) {
                                // Nuova versione: i contatori ripartono da zero
                                launches = 0L
                                events = 0L
                                editor.putLong("event_count", 0L)
                            }
                            editor.putInt("versioncode", currentVersionCode)
                        } catch (_: Exception) {
                        }
                        launches += 1
                        editor.putLong("launch_count", launches)
                        if (firstLaunch == 0L) {
                            firstLaunch = System.currentTimeMillis()
                            editor.putLong("date_firstlaunch", firstLaunch)
                        }
                        // The dialog shows once the launches reach their limit and either the days
                        // since the first launch or the event count reaches its own limit. After a
                        // "remind me" press, it also waits the reminder interval counted from that
                        // press.
                        val requiredLaunches = rateDialog.context.resources
                                .getInteger(R.integer.appirator_launches_until_prompt)
                        if (launches >= requiredLaunches) {
                            val requiredDays = rateDialog.context.resources
                                    .getInteger(R.integer.appirator_days_until_prompt)
                            if (System.currentTimeMillis() >= (firstLaunch + (requiredDays * 24 * 60 * 60 * 1000L)) ||
                                    events >= rateDialog.context.resources
                                            .getInteger(R.integer.appirator_events_until_prompt)
                            ) {
                                if (remindClicked == 0L) {
                                    rateDialog.show()
                                } else if (System.currentTimeMillis() >= (remindClicked + (rateDialog.context.resources
                                                .getInteger(R.integer.appirator_days_before_reminding) * 24 * 60 * 60 * 1000L))
                                ) {
                                    rateDialog.show()
                                }
                            }
                        }
                        // The counters are saved whether or not the dialog was shown.
                        editor.apply()
                    }
                }
            }
            // The helper is kept so onDestroy can mark a review as requested.
            ratePrompt = reviewHelper
        }

        // Only the "google" flavor checks Play services. For a problem the user can fix, it shows
        // the library's error dialog with request code 2404, and any exception while showing it is
        // ignored.
        val checkGoogleServices = BuildConfig.FLAVOR == "google"
        if (checkGoogleServices) {
            val googleAPI = GoogleApiAvailability.getInstance()
            val resultCode = googleAPI.isGooglePlayServicesAvailable(this)
            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(resultCode)) {
                    try {
                        googleAPI.getErrorDialog(this, resultCode, 2404)?.show()
                    } catch (unused: Exception) {}
                }
            }
        }

        val updateCheckForInternalVersion = BuildConfig.FLAVOR == "huawei"
        if (updateCheckForInternalVersion) {
            // The "huawei" flavor initialises the JosApps client before asking for an update
            // check, whose outcome goes to UpdateCheckCallback.
            val appsClient = JosApps.getJosAppsClient(this, null)
            appsClient.init()

            JosApps.getAppUpdateClient(this).checkAppUpdate(this, UpdateCheckCallback(this))
        }

        val preferences = getSharedPreferences("primo_avvio", MODE_PRIVATE)
        // The "primo_avvio" flag defaults to true, so the notification is never offered while the
        // stored flag is missing or true.
        val firstRun = preferences.getBoolean("primo_avvio", true)
        if (!firstRun) {
            val preferencesDefault = PreferenceManager.getDefaultSharedPreferences(this)
            // Users without the feature enabled count as trial users.
            val isTrial = !isFeatureEnabled()
            val lifetimeNotifShowed =
                preferencesDefault.getBoolean("is_notif_lifetime_showed", false)
            if (isTrial && !lifetimeNotifShowed) {
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Notification channels exist only from API 26. Creating a channel with an id that
                // already exists does not add a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelId = "NOTIF_CHANNEL_ID_LIFETIME_AVAILABILITY"
                    val channelName = "Lifetime availability"
                    val notificationChannel = NotificationChannel(
                        channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH
                    ).apply {
                        this.description = "Notify the availability of a lifetime purchase"
                    }
                    notificationManager.createNotificationChannel(notificationChannel)
                }

                val largeIconResId = R.drawable.ic_status_bar

                val builder = NotificationCompat.Builder(this, "NOTIF_CHANNEL_ID_LIFETIME_AVAILABILITY").apply {
                    setSmallIcon(largeIconResId)
                    setContentTitle(getString(R.string.notif_lifetime_title))
                    setContentText(getString(R.string.notif_lifetime_msg))
                    setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.notif_lifetime_msg))
                    )
                    setPriority(NotificationCompat.PRIORITY_HIGH)
                    setColor(ContextCompat.getColor(this@ActivityMain, R.color.my_accent_light))
                    setAutoCancel(true)

                    val intent = Intent(this@ActivityMain, ActivityBilling::class.java)
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent for ActivityBilling,
                    // and FLAG_IMMUTABLE is required for pending intents on API 31 and above.
                    val pendingIntent: PendingIntent = PendingIntent.getActivity(
                        this@ActivityMain, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    setContentIntent(pendingIntent)
                }

                // The fixed id 11 means a new post replaces an earlier one still showing.
                notificationManager.notify(11, builder.build())

                // Storing the flag keeps this notification to a single showing.
                preferencesDefault.edit { putBoolean("is_notif_lifetime_showed", true) }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort_mode, menu)
        // Sort is offered only outside reorder mode and with at least two devices. Done is offered
        // only in reorder mode. invalidateOptionsMenu calls re-run these checks.
        menu.findItem(R.id.ordina)?.let { it.isVisible = !deviceAdapter.reorderMode && deviceAdapter.itemCount > 1 }
        menu.findItem(R.id.fine)?.let { it.isVisible = deviceAdapter.reorderMode }
        return true
    }

    override fun onDestroy() {
        // The flags are set before dismissing, so the helpers treat the prompt as done. onStart
        // checks allowShowWhenDestroyed and skips the consent request once it is true.
        ratePrompt?.reviewRequested = true

        googleConsent?.let {
            it.allowShowWhenDestroyed = true
            // Dismissing open consent dialogs stops them from outliving the activity's window.
            it.consentForm?.dismiss()
        }
        huaweiConsent?.let {
            it.dialogShown = true
            it.dialog?.dismiss()
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle handles the home button first, and only other items reach the sort
        // switch.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true
        }
        return when (item.itemId) {
            R.id.ordina -> setSortMode(true)
            R.id.fine -> setSortMode(false)
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // syncState runs after state restoration so the drawer indicator matches whether the
        // drawer is open.
        drawerToggle.syncState()
    }

    override fun onStart() {
        super.onStart()

        val info = packageManager
        // Records pro status in Crashlytics on every start, so crash reports carry the current
        // value.
        FirebaseCrashlytics.getInstance().setCustomKey("App is PRO", isFeatureEnabled())

        val appName = if (isFeatureEnabled()) {
            getString(R.string.app_name) + " " + getString(R.string.pro)
        } else {
            getString(R.string.app_name)
        }
        navMenuHeader.findViewById<TextView>(R.id.textview_nome_app).text = appName

        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        // The remove-ads item is hidden once the feature is enabled.
        navigationView.menu.findItem(R.id.rimuovi_annunci)?.isVisible = !isFeatureEnabled()

        // The list is reloaded from storage unless onActivityResult just changed it. The flag is
        // then cleared, so only one reload is skipped.
        if (!skipNextReload) {
            deviceAdapter.devices = deviceManager.getDevices()
            deviceAdapter.notifyDataSetChanged()
            updateEmptyState()
        }
        skipNextReload = false

        if (!isFeatureEnabled()) {
            if (BuildConfig.FLAVOR == "google") {
                val consentHelper = googleConsent
                // A Google consent update is requested only for non-pro users, and only while the
                // helper is not flagged by onDestroy.
                if (consentHelper != null && !consentHelper.allowShowWhenDestroyed) {
                    consentHelper.context?.let {
                        ConsentInformation.getInstance(it).requestConsentInfoUpdate(
                            arrayOf("pub-0000000000000000"),
                            ConsentUpdateListener2(consentHelper, null)
                        )
                    }
                }
            } else if (BuildConfig.FLAVOR == "huawei") {
                val consentManager = huaweiConsent
                // On the "huawei" flavor, a consent update is requested only when the manager's
                // provider list is empty.
                if (consentManager != null && !consentManager.providers.isNotEmpty()) {
                    Consent.getInstance(this).requestConsentUpdate(ConsentUpdateHandler(consentManager, null))
                }
            }
        }

        // Build "screenshots": mostra i dispositivi d'esempio
        if (BuildConfig.BUILD_TYPE == "screenshots") {
            // In that build type, the sample list replaces whatever was loaded, on every start.
            // toMutableList gives the adapter its own list to add to and remove from.
            deviceAdapter.devices = screenshotDevices.toMutableList()
            deviceAdapter.notifyDataSetChanged()
            updateEmptyState()
        }
    }

    override fun onStop() {
        super.onStop()
        // Only device names are passed, so the saved order is keyed by name. Nothing is written
        // when no insert or edit raised orderChanged.
        if (deviceAdapter.orderChanged) {
            val orderedNames = deviceAdapter.devices.map { it.name }
            deviceManager.saveDeviceOrder(orderedNames)
        }
    }

    companion object {
    }
}
