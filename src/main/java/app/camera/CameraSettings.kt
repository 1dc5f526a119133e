/*
 * Holds one device's camera capture parameters, persisted through PreferenceStore under the
 * camera_settings storage name, and converts them to and from JSON. toJson writes every numeric
 * and boolean field, and adds the exposure and white-balance strings only when they are set. The
 * companion get reads the same keys back one by one, so any key missing from the JSON keeps its
 * default. get assigns through the range-checked setters, so values read from JSON obey the same
 * limits as values set in code.
 */
package app.camera

import android.content.Context
import app.settings.PreferenceStore
import org.json.JSONException
import org.json.JSONObject

class CameraSettings (context: Context, deviceName: String): PreferenceStore(context, deviceName) {
    private val STORAGE_NAME = "camera_settings"

    override fun storageName(): String {
        return STORAGE_NAME
    }

    /**
     * Serialises through toJson, so the stored form and the JSON form share one key set.
     */
    override fun toJsonString(): String {
        return toJson().toString()
    }

    var quality = 10
    var width = 640
    var height = 480
    var flipHorizontal = false
    var flipVertical = false
    /**
     * Accepts 0 to 360 inclusive: 270 is stored, while -90 or 400 throws IllegalArgumentException
     * and leaves the previous value.
     */
    var rotation = 0
        set(value) {
            if (value < 0 || value > 360) throw IllegalArgumentException("Rotazione non valida: $value")
            field = value
        }
    var sharpness = 0
        set(value) {
            if (value < -100 || value > 100) throw IllegalArgumentException("Nitidezza non valida: $value")
            field = value
        }
    var contrast = 0
        set(value) {
            if (value < -100 || value > 100) throw IllegalArgumentException("Contrasto non valido: $value")
            field = value
        }
    /**
     * Brightness runs 0 to 100 and starts mid-range at 50, while sharpness, contrast and
     * saturation run -100 to 100 and start at 0.
     */
    var brightness = 50
        set(value) {
            if (value < 0 || value > 100) throw IllegalArgumentException("Luminosità non valida: $value")
            field = value
        }
    var saturation = 0
        set(value) {
            if (value < -100 || value > 100) throw IllegalArgumentException("Saturazione non valida: $value")
            field = value
        }
    /**
     * ISO must lie between 100 and 800 inclusive; the default 100 is the lowest allowed value.
     */
    var iso = 100
        set(value) {
            if (value < 100 || value > 800) throw IllegalArgumentException("ISO non validi: $value")
            field = value
        }
    var compensation = 0
        set(value) {
            if (value < -10 || value > 10) throw IllegalArgumentException("Compensazione non valida: $value")
            field = value
        }
    var exposure: String? = null
    var whiteBalance: String? = null

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("qualita", quality)
        json.put("lunghezza", width)
        json.put("altezza", height)
        json.put("flip_orizzontale", flipHorizontal)
        json.put("flip_verticale", flipVertical)
        json.put("rotazione", rotation)
        json.put("nitidezza", sharpness)
        json.put("contrasto", contrast)
        json.put("luminosita", brightness)
        json.put("saturazione", saturation)
        json.put("iso", iso)
        json.put("compensazione", compensation)
        // A null string is omitted rather than written, so get finds no key and the field stays
        // null.
        if (exposure != null) json.put("esposizione", exposure)
        if (whiteBalance != null) json.put("bilanciamento_bianco", whiteBalance)
        return json
    }

    companion object {
        /**
         * Each key that is present overwrites its default through the matching setter. An
         * out-of-range value, such as iso 1600, therefore throws IllegalArgumentException, which
         * the JSONException catch below does not handle, so it reaches the caller.
         */
        operator fun get(json: JSONObject, context: Context, name: String): CameraSettings {
            val impostazioni = CameraSettings(context, name)
            try {
                if (json.has("qualita")) impostazioni.quality = json.getInt("qualita")
                if (json.has("lunghezza")) impostazioni.width = json.getInt("lunghezza")
                if (json.has("altezza")) impostazioni.height = json.getInt("altezza")
                if (json.has("flip_orizzontale")) {
                    impostazioni.flipHorizontal = json.getBoolean("flip_orizzontale")
                }
                if (json.has("flip_verticale")) {
                    impostazioni.flipVertical = json.getBoolean("flip_verticale")
                }
                if (json.has("rotazione")) {
                    impostazioni.rotation = json.getInt("rotazione")
                }
                if (json.has("nitidezza")) {
                    impostazioni.sharpness = json.getInt("nitidezza")
                }
                if (json.has("contrasto")) {
                    impostazioni.contrast = json.getInt("contrasto")
                }
                if (json.has("luminosita")) {
                    impostazioni.brightness = json.getInt("luminosita")
                }
                if (json.has("saturazione")) {
                    impostazioni.saturation = json.getInt("saturazione")
                }
                if (json.has("iso")) {
                    impostazioni.iso = json.getInt("iso")
                }
                if (json.has("compensazione")) {
                    impostazioni.compensation = json.getInt("compensazione")
                }
                if (json.has("esposizione")) {
                    val exposure = json.getString("esposizione")
                    // The literal text "null" also maps back to null, so an "esposizione" value of
                    // "null" leaves exposure unset.
                    impostazioni.exposure = if (exposure == "null") null else exposure
                }
                if (json.has("bilanciamento_bianco")) {
                    val whiteBalance = json.getString("bilanciamento_bianco")
                    impostazioni.whiteBalance = if (whiteBalance == "null") null else whiteBalance
                }
            } catch (ignored: JSONException) {
                ignored.printStackTrace()
            }
            return impostazioni
        }
    }
}
