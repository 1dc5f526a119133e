/*
 * Defines the fixed catalogue of menu entries as one ordered list of 23 MenuItem2 values. Each
 * value binds a title string, an icon drawable, the activity class to launch and a string key.
 * ItemOrderStore works from that key. getHiddenItems resolves each saved hidden name against this
 * list with firstOrNull. applySavedOrder matches saved names against the activityName of whatever
 * default list it receives. In both, the key identifies an entry, not the class.
 */
package app.menu

import it.Bratatix.raspcontroller.activity.ActivityAbout
import it.Bratatix.raspcontroller.activity.ActivityBmp
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb
import it.Bratatix.raspcontroller.activity.ActivityDHT
import it.Bratatix.raspcontroller.activity.ActivityDS18B20
import it.Bratatix.raspcontroller.activity.ActivityFaq
import it.Bratatix.raspcontroller.activity.ActivityFileManager
import it.Bratatix.raspcontroller.activity.ActivityGpio
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni
import it.Bratatix.raspcontroller.activity.ActivityInfoRaspberry
import it.Bratatix.raspcontroller.activity.ActivityListaComandi
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.Bratatix.raspcontroller.activity.ActivityListaProcessi
import it.Bratatix.raspcontroller.activity.ActivityListaRisorse
import it.Bratatix.raspcontroller.activity.ActivityListaSchemi
import it.Bratatix.raspcontroller.activity.ActivityListaIxmeRa
import it.Bratatix.raspcontroller.activity.ActivityMonitoring
import it.Bratatix.raspcontroller.activity.ActivityZalneLorPanel
import it.Bratatix.raspcontroller.activity.ActivityZalneLorSensor
import it.Bratatix.raspcontroller.activity.ActivityShell
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan
import it.ettoregallina.raspcontroller.huawei.R

/**
 * As a Kotlin object, the list is built once on first access and shared by every caller. If this
 * list is the default passed to applySavedOrder, entries missing from the saved JSON keep their
 * relative order and follow the saved ones. For example, a saved ["ActivityShell","ActivityGpio"]
 * gives Shell, then Gpio, then the other 21 entries starting with ActivityFileManager.
 */
object MenuItemRegistry {

    @JvmField val items: List<MenuItem2> = listOf(
        MenuItem2(
            R.string.controlla_gpio,
            ActivityGpio::class.java,
            R.drawable.ico_gpio,
            "ActivityGpio"
        ),
        MenuItem2(
            R.string.file_manager,
            ActivityFileManager::class.java,
            R.drawable.ico_file_manager,
            "ActivityFileManager"
        ),
        MenuItem2(
            R.string.shell_ssh,
            ActivityShell::class.java,
            R.drawable.ico_shell,
            "ActivityShell"
        ),
        MenuItem2(
            R.string.comandi_personalizzati,
            ActivityListaComandi::class.java,
            R.drawable.ico_comando_personalizzato,
            "ActivityListaComandi"
        ),
        MenuItem2(
            R.string.info_raspberry,
            ActivityInfoRaspberry::class.java,
            R.drawable.ico_info,
            "ActivityInfoRaspberry"
        ),
        MenuItem2(
            R.string.cpu_ram_disk_monitoring,
            ActivityMonitoring::class.java,
            R.drawable.ico_gauge,
            "ActivityMonitoring"
        ),
        MenuItem2(
            R.string.lista_processi,
            ActivityListaProcessi::class.java,
            R.drawable.ico_task_manager,
            "ActivityListaProcessi"
        ),
        MenuItem2(
            R.string.pinout,
            ActivityListaSchemi::class.java,
            R.drawable.ico_pinout,
            "ActivityListaSchemi"
        ),
        MenuItem2(
            R.string.camera_pi,
            ActivityCameraPiModule::class.java,
            R.drawable.ico_camera2,
            "ActivityCamera"
        ),
        MenuItem2(
            R.string.camera_usb,
            ActivityCameraUsb::class.java,
            R.drawable.ico_camera,
            "ActivityCameraUsb"
        ),
        MenuItem2(
            R.string.user_widgets,
            ActivityListaIxmeRa::class.java,
            R.drawable.ico_user_widget,
            "ActivityListaIxmeRa"
        ),
        MenuItem2(
            R.string.dht11,
            ActivityDHT::class.java,
            R.drawable.ico_dht,
            "ActivityDHT"
        ),
        MenuItem2(
            R.string.ds18b20,
            ActivityDS18B20::class.java,
            R.drawable.ico_ds18b20,
            "ActivityDS18B20"
        ),
        MenuItem2(
            R.string.sensori_bmp,
            ActivityBmp::class.java,
            R.drawable.ico_bmp,
            "ActivityBmp"
        ),
        MenuItem2(
            R.string.zalnelor_sensors,
            ActivityZalneLorSensor::class.java,
            R.drawable.ico_zalnelor_sensors,
            "ActivityZalneLorSensor"
        ),
        MenuItem2(
            R.string.zalnelor_ledpanel,
            ActivityZalneLorPanel::class.java,
            R.drawable.ico_zalnelor_panel,
            "ActivityZalneLorPanel"
        ),
        MenuItem2(
            R.string.wakeonlan,
            ActivityWakeOnLan::class.java,
            R.drawable.ico_wol,
            "ActivityWakeOnLan"
        ),
        MenuItem2(
            R.string.spegni,
            ActivityListaFunzioni::class.java,
            R.drawable.ico_spegni,
            "ActivityListaFunzioni_spegni"
        ),
        MenuItem2(
            R.string.riavvia,
            ActivityListaFunzioni::class.java,
            R.drawable.ico_riavvia,
            "ActivityListaFunzioni_riavvia"
        ),
        MenuItem2(
            R.string.risorse,
            ActivityListaRisorse::class.java,
            R.drawable.ico_risorse,
            "ActivityListaRisorse"
        ),
        MenuItem2(
            R.string.faq,
            ActivityFaq::class.java,
            R.drawable.ico_faq,
            "ActivityFaq"
        ),
        MenuItem2(
            R.string.about,
            ActivityAbout::class.java,
            R.drawable.ico_about,
            "ActivityAbout"
        ),
        MenuItem2(
            R.string.impostazioni,
            ActivityImpostazioni::class.java,
            R.drawable.ico_impostazioni,
            "ActivityImpostazioni"
        )
    )
}
