/*
 * Shows a fixed list of help topics in a GridView and hands clicks to a listener that gets the
 * same list. Each ResourceItem pairs a string resource for the title with a page address.
 * ResourceAdapter inflates a row for each item, keeps the row's TextView in a ViewHolder stored as
 * the view tag, and reuses that holder when a row is recycled. The grid has two columns on a
 * tablet in landscape and one otherwise; this is set when the activity is created and set again on
 * a configuration change. A native ad manager is created with the activity, asked to load and show
 * in onStart unless a feature check passes, and destroyed in onDestroy.
 */
package it.Bratatix.raspcontroller.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView

import it.ettoregallina.raspcontroller.huawei.R

import ads.NativeAdManager
import app.listeners.ItemClickListener
import app.util.DeviceUtils
import app.util.PageOpener
import app.util.ScreenUtils

/**
 * Activity di classe [BaseActivity] che mostra una [GridView] con le risorse per saperne di più
 * relative a vari argomenti come SSH, Raspberry Pi...
 */
class ActivityListaRisorse : BaseActivity() {

    //Classe statica ResourceAdapter per mostrare le Risorse
    private class ResourceAdapter(context: Context,
                                  list: List<ResourceItem>):
            ArrayAdapter<ActivityListaRisorse.ResourceItem>(context,
                    R.layout.riga_lista_risorse, list) {

        companion object {
            /**
             * The same layout the constructor passes to ArrayAdapter; getView inflates it itself
             * so that it can attach the holder.
             */
            private const val LAYOUT_LIST_ITEM_RES = R.layout.riga_lista_risorse
        }

        /**
         * The lint check is suppressed because right-to-left text is aligned with Gravity.RIGHT
         * rather than END.
         */
        @SuppressLint("RtlHardcoded")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View
            val holder: ViewHolder


            // Controlla se la view esiste già
            if (convertView == null) {
                // Crea la view
                v = LayoutInflater.from(context).inflate(LAYOUT_LIST_ITEM_RES, parent, false)
                // Looked up once for each newly inflated view; recycled views skip this lookup and
                // take the holder from the tag.
                val nameView = v.findViewById<TextView>(R.id.nome_textview)
                holder = ViewHolder(nameView)
                v.tag = holder // salviamo il holer con tag
            } else {
                // ricicla la view esistente
                v = convertView
                holder = convertView.tag as ViewHolder // recupera il dato con tag
            }

            // The item is asserted non-null; getItem returns the list entry at this position.
            val i: ActivityListaRisorse.ResourceItem = getItem(position)!!

            // Imposta il nome della risorsa
            holder.nameView.setText(i.resId)

            //LTR RTL
            if (DeviceUtils.isRightToLeft(context))
                // Only right-to-left layouts set the gravity here; left-to-right rows keep the
                // gravity from the layout.
                holder.nameView.gravity = Gravity.RIGHT

            return v
        }
    }

    //Classe statica ViewHolder
    private class ViewHolder(val nameView: TextView)

    //Classe statica ResourceItem
    class ResourceItem(val resId: Int,
                       val url: String)

    /**
     * Assigned in onCreate, which runs before onStart and onDestroy use it.
     */
    private lateinit var nativeAdsManager: NativeAdManager

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Two columns only for a tablet in landscape and one otherwise, the same rule onCreate
        // applies.
        findViewById<GridView>(R.id.gridview).numColumns = if (ScreenUtils.isTabletLandscape(this)) {
            2
        } else {
            1
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_risorse)

        setActivityTitle(R.string.risorse)

        // The column count is set before the adapter is attached, by the same rule as in
        // onConfigurationChanged.
        findViewById<GridView>(R.id.gridview).numColumns = if (ScreenUtils.isTabletLandscape(this)) {
            2
        } else {
            1
        }

        // The order of this list is the display order, so the grid position of each row equals its
        // index here; each entry pairs a title string with its page address.
        val list = listOf(
                ResourceItem(R.string.ris_configurazione_raspberry,
                        "https://www.developer.example/android_apps/raspcontroller/raspberrypi_configuration_for_raspcontroller/"),
                ResourceItem(R.string.ris_ssh_keys_auth_raspcontroller,
                        "https://www.developer.example/android_apps/raspcontroller/rsa/"),
                ResourceItem(R.string.ris_custom_widgets,
                        "https://www.developer.example/android_apps/raspcontroller/user_widgets/"),
                ResourceItem(R.string.ris_root_raspcontroller,
                        "https://www.developer.example/android_apps/raspcontroller/root_user/"),
                ResourceItem(R.string.ris_tasker,
                        "https://www.developer.example/android_apps/raspcontroller/tasker/"),
                ResourceItem(R.string.ris_comandi_pacchetti_files,
                        "https://www.developer.example/android_apps/raspcontroller/commands/"),
                ResourceItem(R.string.ris_installazione_os,
                        "https://www.raspberrypi.org/documentation/installation/installing-images/"),
                ResourceItem(R.string.ris_ssh,
                        "https://www.raspberrypi.org/documentation/remote-access/ssh/README.md"),
                ResourceItem(R.string.ris_raspi_config,
                        "https://www.raspberrypi.org/documentation/configuration/raspi-config.md"),
                ResourceItem(R.string.ris_stato_gpio_avvio,
                        "https://www.developer.example/android_apps/raspcontroller/gpio_state_upon_reboot/"),
                ResourceItem(R.string.ris_modulo_camera,
                        "https://www.raspberrypi.org/documentation/usage/camera/README.md"),
                ResourceItem(R.string.ris_applicazione_camera,
                        "https://www.raspberrypi.org/documentation/raspbian/applications/camera.md"),
                ResourceItem(R.string.ris_indirizzo_ip,
                        "https://www.raspberrypi.org/documentation/remote-access/ip-address.md"),
                ResourceItem(R.string.ris_ip_statico,
                        "https://www.modmypi.com/blog/how-to-give-your-raspberry-pi-a-static-ip-address-update"),
                ResourceItem(R.string.ris_accesso_remoto,
                        "https://www.raspberrypi.org/documentation/remote-access/access-over-Internet/README.md"),
                ResourceItem(R.string.ris_wireless,
                        "https://www.raspberrypi.org/documentation/configuration/wireless/README.md"),
                ResourceItem(R.string.ris_storage_esterno,
                        "https://www.raspberrypi.org/documentation/configuration/external-storage.md"),
                ResourceItem(R.string.ris_condividi_cartella,
                        "https://raspberrypihq.com/how-to-share-a-folder-with-a-windows-computer-from-a-raspberry-pi/"),
                ResourceItem(R.string.ris_aggiornamento_raspbian,
                        "https://www.raspberrypi.org/documentation/raspbian/updating.md"),
                ResourceItem(R.string.ris_vnc,
                        "https://www.raspberrypi.org/documentation/remote-access/vnc/"),
                ResourceItem(R.string.ris_editor_testo,
                        "https://www.raspberrypi.org/documentation/linux/usage/text-editors.md"),
                ResourceItem(R.string.ris_terminale,
                        "https://www.raspberrypi.org/documentation/usage/terminal/README.md"),
                ResourceItem(R.string.ris_comandi_linux,
                        "https://www.raspberrypi.org/documentation/linux/usage/commands.md"),
                ResourceItem(R.string.ris_utenti_linux,
                        "https://www.raspberrypi.org/documentation/linux/usage/users.md"),
                ResourceItem(R.string.ris_utente_root,
                        "https://www.raspberrypi.org/documentation/linux/usage/root.md"),
                ResourceItem(R.string.ris_screenshots,
                        "https://magpi.raspberrypi.org/articles/take-screenshots-raspberry-pi"),
                ResourceItem(R.string.ris_abilitare_1wire,
                        "https://www.developer.example/android_apps/raspcontroller/enable_1wire_interface/"),
                ResourceItem(R.string.ris_abilitare_i2c,
                        "https://www.developer.example/android_apps/raspcontroller/enable_i2c_interface/")
        )

        // The adapter and the click listener get the same list instance, so a grid position maps
        // to the same ResourceItem in both.
        val adapter = ResourceAdapter(this, list)
        findViewById<GridView>(R.id.gridview).adapter = adapter
        // The page opener is built on this activity and handed to the click listener together with
        // the list.
        val pageOpener = PageOpener(this)
        findViewById<GridView>(R.id.gridview).onItemClickListener = ItemClickListener(pageOpener, list)

        // Created here so it exists before onStart first asks it to load.
        nativeAdsManager = NativeAdManager(this)
    }

    override fun onDestroy() {
        // Released before the superclass teardown runs.
        nativeAdsManager.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Ads are requested on every start, but only when isFeatureEnabled returns false.
        if(!isFeatureEnabled())
            nativeAdsManager.loadAndShow(this,
                    "ca-app-pub-0000000000000000/0000000000",
                    "ca-app-pub-0000000000000000/1111111111",
                    "NATIVE_AD_ID_PLACEHOLDER")
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
