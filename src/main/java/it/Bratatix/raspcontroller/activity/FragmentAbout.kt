/*
 * About screen fragment. onCreateView wires every button and social icon to the single onClick
 * dispatcher, sets up the privacy link, and hides the update-check row in the huawei flavor.
 * onClick opens web pages or apps through PageOpener, shows the changelog and contact dialogs,
 * opens store listings, or starts an UpdateCheckTask. Only one update task is kept at a time: a
 * new check cancels the previous one, and onDestroy cancels any task still running. onStart
 * refreshes the displayed app name from the Pro status.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import app.clicks.DeviceStore
import app.dialog.UpdateCheckTask
import app.listeners.AboutDialogListener
import app.purchase.ThemeResolver
import app.store.ChangelogDialog
import app.util.HtmlText
import app.util.PageOpener
import it.Bratatix.androidutilsx.ui.TopAboutView
import it.Bratatix.translatortoolx.activity.ActivityTranslatorMain
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R

class FragmentAbout : GeneralFragment(), View.OnClickListener {

    /**
     * The update check currently running, if any. It is replaced on each check and cancelled in
     * onDestroy.
     */
    private var updateTask: UpdateCheckTask? = null
    /**
     * Created in onCreateView, so onClick may only run after the view has been built. Every click
     * comes from that view, so this holds.
     */
    private lateinit var pageOpener: PageOpener

    private var topAboutView: TopAboutView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_about, container, false)

        val privacyPolicyTextView = v.findViewById<TextView>(R.id.privacyPolicyTextView)

        v.findViewById<View>(R.id.changelogButton).setOnClickListener(this)
        v.findViewById<View>(R.id.votaButton).setOnClickListener(this)
        v.findViewById<View>(R.id.contattaButton).setOnClickListener(this)
        v.findViewById<View>(R.id.traduciButton).setOnClickListener(this)
        v.findViewById<View>(R.id.verificaButton).setOnClickListener(this)
        v.findViewById<View>(R.id.facebookImageView).setOnClickListener(this)
        v.findViewById<View>(R.id.twitterImageView).setOnClickListener(this)
        v.findViewById<View>(R.id.linkedinImageView).setOnClickListener(this)
        v.findViewById<View>(R.id.youtubeImageView).setOnClickListener(this)
        v.findViewById<View>(R.id.pinterestImageView).setOnClickListener(this)
        v.findViewById<View>(R.id.buttonInstallaArduController).setOnClickListener(this)

        pageOpener = PageOpener(context)
        topAboutView = v.findViewById(R.id.top_about_view)


        // The link in the HTML text is clickable only because this movement method is set.
        privacyPolicyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyPolicyTextView.text = HtmlText.fromHtml("<a href=\"https://www.developer.example/privacy-policy/\">Privacy Policy</a>")


        // The huawei build has no manual update check in its layout. Its update URL is still
        // chosen in onClick.
        if (BuildConfig.FLAVOR == "huawei") {
            v.findViewById<View>(R.id.check_update_tablerow).visibility = View.GONE
        }

        return v
    }

    override fun onDestroy() {
        if (updateTask != null) {
            // Cancels with interrupt, so a check still running cannot report back to a fragment
            // that is being destroyed.
            updateTask!!.cancel(true)
            updateTask = null
        }
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.facebookImageView -> {
                var url = "https://www.facebook.com/ExampleDev"
                try {
                    // getPackageInfo throws NameNotFoundException when the app is not installed.
                    // In that case url keeps the web address and the page opens in a browser.
                    val info = pageOpener.context.packageManager.getPackageInfo("com.facebook.katana", 0)
                    // App versions at or above this version code get the facewebmodal deep link.
                    // Older versions get the page deep link.
                    url = if (PackageInfoCompat.getLongVersionCode(info).toInt() >= 3002850) {
                        "fb://facewebmodal/f?href=https://www.facebook.com/ExampleDev"
                    } else {
                        "fb://page/ExampleDev"
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // App Facebook non installata: apre la pagina web
                }

                pageOpener.openUrl(url)
            }
            R.id.twitterImageView -> pageOpener.openUrl("https://twitter.com/example_dev")
            R.id.linkedinImageView -> pageOpener.openUrl("https://www.linkedin.com/company/exampledev/")
            R.id.youtubeImageView -> pageOpener.openUrl("https://youtu.be/example")
            R.id.pinterestImageView -> pageOpener.openUrl("https://www.pinterest.com/exampledev/")
            R.id.changelogButton -> {
                // The changelog text comes from a raw resource and is shown in the given font. The
                // dialog is shown only if buildDialog returns one.
                val dialog = ChangelogDialog(context, R.raw.changelog)
                dialog.fontName = "opensans_regular.ttf"
                dialog.buildDialog(true)?.show()
            }
            R.id.traduciButton -> {
                val intent = Intent(context, ActivityTranslatorMain::class.java)
                // The current theme resource is passed along, so the translation screen uses the
                // same theme as this app.
                intent.putExtra(
                    "res_id_theme",
                    ThemeResolver(requireActivity()).getThemeResId()
                )
                startActivity(intent)
            }
            R.id.votaButton -> DeviceStore(requireContext()).openOwnStoreListing()
            R.id.contattaButton -> {
                // The positive and neutral buttons both use AboutDialogListener, told apart by
                // index 0 (FAQ) and 1 (contact). Cancel has no listener and only dismisses the
                // dialog.
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.contatta_dialog)
                    .setPositiveButton(R.string.faq, AboutDialogListener(this, 0))
                    .setNeutralButton(R.string.contatta, AboutDialogListener(this, 1))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show()
            }
            R.id.buttonInstallaArduController ->  {
                DeviceStore(requireContext()).openStoreListing("com.example.arducontroller")
            }
            R.id.verificaButton -> {
                // The update file differs by build flavor. Any earlier check is cancelled first.
                // If the fragment is not attached to an activity, no new task starts.
                val url = if (BuildConfig.FLAVOR == "huawei")
                    "https://www.developer.example/_dataserver/update_raspcontroller_android_huawei.txt"
                else
                    "https://www.developer.example/_dataserver/update_raspcontroller_android.txt"
                updateTask?.cancel(true)
                activity?.run {
                    updateTask = UpdateCheckTask(this, DeviceStore(this), url).apply {
                        execute()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on each start, so a change in Pro status appears the next time the fragment is
        // shown.
        topAboutView?.appName =
            if (isPro) "${getString(R.string.app_name)} ${getString(R.string.pro)}"
                else getString(R.string.app_name)
    }

    companion object {
        const val requestCode = 0
    }
}
