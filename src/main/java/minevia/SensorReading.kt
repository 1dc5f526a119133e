package minevia

import app.purchase.RegexUtils

/**
 * Valori letti dal sensore BMP/BME.
 */
class SensorReading private constructor() {
    var temperature = Float.NaN
    var pressure = Float.NaN
    var altitude = Float.NaN
    var humidity = Float.NaN
    var deviceName: String = ""

    companion object {
        /**
         * Parsa la lettura del bmp sensor
         * @param lettura Nel caso di lettura errata ritorna null, altrimenti restituisce I valori
         */
        fun parse(lettura: String): SensorReading? {
            val reading = SensorReading()
            reading.temperature = RegexUtils.extractFloatOrNaN("Temperature: (.+?) C", lettura)
            reading.pressure = RegexUtils.extractFloatOrNaN("Pressure: (.+?) hPa", lettura)
            reading.altitude = RegexUtils.extractFloatOrNaN("Altitude: (.+?) m", lettura)
            reading.humidity = RegexUtils.extractFloatOrNaN("Humidity: (.+?) %", lettura)
            reading.deviceName = RegexUtils.extractGroup("Name: (.+?)\n", lettura) ?: ""
            return if (reading.temperature.isNaN() || reading.pressure.isNaN() || reading.altitude.isNaN() || reading.humidity.isNaN()) {
                null
            } else reading
        }
    }
}
