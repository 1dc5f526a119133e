package app.zalnelor

import app.purchase.RegexUtils

class ZalneLorReading private constructor() {
    var temperature = Float.NaN; var humidity = Float.NaN; var pressure = Float.NaN
    var pitch = Float.NaN; var roll = Float.NaN; var yaw = Float.NaN

    companion object {
        fun parse(lettura: String): ZalneLorReading? {
            val e = ZalneLorReading()
            e.temperature = RegexUtils.extractFloatOrNaN("temp=(.+?) ", lettura)
            e.pressure = RegexUtils.extractFloatOrNaN("press=(.+?) ", lettura)
            e.humidity = RegexUtils.extractFloatOrNaN("hum=(.+?) ", lettura)
            e.pitch = RegexUtils.extractFloatOrNaN("pitch=(.+?) ", lettura)
            e.roll = RegexUtils.extractFloatOrNaN("roll=(.+?) ", lettura)
            // yaw comes last with no trailing space, so one is appended for "(.+?) " to match. For
            // example, "yaw=12.5" becomes "yaw=12.5 ".
            e.yaw = RegexUtils.extractFloatOrNaN("yaw=(.+?) ", "$lettura ")
            // If any field is missing, the whole reading is rejected.
            return if (e.temperature.isNaN() || e.humidity.isNaN() || e.pressure.isNaN() || e.pitch.isNaN() || e.roll.isNaN() || e.yaw.isNaN()) null else e
        }
    }
}
