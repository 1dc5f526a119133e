/*
 * Parses one line of sensor script output into six float fields and yields a reading only when
 * every value is present.
 */
package app.zalnelor

import app.purchase.RegexUtils

class ZalneLorReading private constructor() {
    var temperature = Float.NaN; var humidity = Float.NaN; var pressure = Float.NaN
    var pitch = Float.NaN; var roll = Float.NaN; var yaw = Float.NaN

    companion object {
        fun parse(lettura: String): ZalneLorReading? {
            val reading = ZalneLorReading()
            // Each pattern lazily captures the text after key= up to the next space.
            reading.temperature = RegexUtils.extractFloatOrNaN("temp=(.+?) ", lettura)
            reading.pressure = RegexUtils.extractFloatOrNaN("press=(.+?) ", lettura)
            reading.humidity = RegexUtils.extractFloatOrNaN("hum=(.+?) ", lettura)
            reading.pitch = RegexUtils.extractFloatOrNaN("pitch=(.+?) ", lettura)
            reading.roll = RegexUtils.extractFloatOrNaN("roll=(.+?) ", lettura)
            // The output gets a trailing space here, so a final value such as yaw=1.5 at the end
            // of the line still has a space to stop at.
            reading.yaw = RegexUtils.extractFloatOrNaN("yaw=(.+?) ", "$lettura ")
            // A field that failed to parse stays NaN, and a single NaN makes the whole result
            // null, which readSensor reports as an error.
            return if (reading.temperature.isNaN() || reading.humidity.isNaN() || reading.pressure.isNaN() || reading.pitch.isNaN() || reading.roll.isNaN() || reading.yaw.isNaN()) null else reading
        }
    }
}
