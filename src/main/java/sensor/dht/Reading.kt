/*
 * Turns script output into a temperature and humidity pair: parse extracts each value with a regex
 * and returns a Reading only when neither came out NaN, otherwise null.
 */
package sensor.dht

import app.purchase.RegexUtils

class Reading private constructor()
{
    var temperature: Float = Float.NaN
    var humidity: Float = Float.NaN

    companion object {
        fun parse(lettura: String): Reading?
        {
            val reading = Reading()
            reading.temperature = RegexUtils.extractFloatOrNaN("Temp: (.+?) C", lettura)
            reading.humidity = RegexUtils.extractFloatOrNaN("Humidity: (.+?) %", lettura)
            if(!reading.temperature.isNaN() && !reading.humidity.isNaN())
                return reading
            return null;
        }
    }



}
