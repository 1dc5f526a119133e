/*
 * Holds the settings for a USB camera: device name, flips, size, JPEG quality, rotation and four
 * image controls. The range-checked setters reject bad values with IllegalArgumentException.
 * toJson and fromJson convert to and from a JSONObject using the same keys. buildFswebcamCommand
 * reads these fields and toPercent to build a capture command.
 */
package app.camera

import android.content.Context
import app.settings.PreferenceStore
import org.json.JSONException
import org.json.JSONObject

/**
 * Contenitore dei parametri impostati dall'utente sulla videocamera collegata tramite USB.
 */
class UsbCameraSettings : PreferenceStore {
    override fun storageName() = "usb_camera_settings"

    /**
     * Null means no device is set, and toJson then leaves out "camera_device".
     */
    var cameraDevice: String? = null
    var flipHorizontal = false
    var flipVertical = false

    /**
     * Width, height and jpegQuality are stored without any range check.
     */
    var width = 640
    var height = 480
    var jpegQuality = 80

    /**
     * Rotazione in gradi (da 0 a 360)
     */
    var rotation: Int = 0
        set(value) {
            // The range is inclusive, so both 0 and 360 are accepted. Any other value throws
            // before the field is assigned, so the old value stays.
            if (value !in 0..360)
                throw IllegalArgumentException("Rotazione non valida: " + value)
            field = value
        }

    var sharpness: Int = 0
        set(value) {
            if (value !in -100..100)
                throw IllegalArgumentException("Nitidezza non valida: " + value)
            field = value
        }

    var contrast: Int = 0
        set(value) {
            if (value !in -100..100)
                throw IllegalArgumentException("Contrasto non valido: " + value)
            field = value
        }

    var brightness: Int = 50
        set(value) {
            // Brightness alone uses 0..100 with a default of 50, while the other controls are
            // centred on 0.
            if (value !in 0..100)
                throw IllegalArgumentException("Luminosità non valida: " + value)
            field = value
        }

    var saturation: Int = 0
        set(value) {
            if (value !in -100..100)
                throw IllegalArgumentException("Saturazione non valida: " + value)
            field = value
        }

    /**
     * Maps i from min..max onto 0..100 and truncates the result: -50 in -100..100 gives (50 /
     * 200.0) * 100 = 25.
     */
    fun toPercent(i: Int, min: Int, max: Int): Int {
        return (((i - min) / (max - min).toDouble()) * 100).toInt()
    }

    constructor(context: Context, deviceName: String) : super(context, deviceName)

    override fun toJsonString(): String = toJson().toString()

    fun toJson(): JSONObject {
        val json = JSONObject()
        this.cameraDevice?.let {
            json.put("camera_device", it)
        }

        json.put("lunghezza", width)
        json.put("altezza", height)
        json.put("qualita", jpegQuality)

        json.put("flip_orizzontale", flipHorizontal)
        json.put("flip_verticale", flipVertical)
        json.put("rotazione", rotation)

        json.put("nitidezza", sharpness)
        json.put("contrasto", contrast)
        json.put("luminosita", brightness)
        json.put("saturazione", saturation)

        return json
    }

    companion object {
        fun fromJson(json: JSONObject, context: Context, deviceName: String): UsbCameraSettings {
            val settings = UsbCameraSettings(context, deviceName)
            try {
                // A key missing from the JSON leaves that field at its default.
                if (json.has("camera_device"))
                    settings.cameraDevice = json.getString("camera_device")
                if (json.has("lunghezza"))
                    settings.width = json.getInt("lunghezza")
                if (json.has("altezza"))
                    settings.height = json.getInt("altezza")
                if (json.has("qualita"))
                    settings.jpegQuality = json.getInt("qualita")

                if (json.has("flip_orizzontale"))
                    settings.flipHorizontal = json.getBoolean("flip_orizzontale")
                if (json.has("flip_verticale"))
                    settings.flipVertical = json.getBoolean("flip_verticale")
                if (json.has("rotazione"))
                    settings.rotation = json.getInt("rotazione")

                if (json.has("nitidezza"))
                    settings.sharpness = json.getInt("nitidezza")
                if (json.has("contrasto"))
                    settings.contrast = json.getInt("contrasto")
                if (json.has("luminosita"))
                    settings.brightness = json.getInt("luminosita")
                if (json.has("saturazione"))
                    settings.saturation = json.getInt("saturazione")

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return settings
        }
    }
}
