/*
 * Converts Celsius to Fahrenheit after rejecting values below absolute zero.
 */
package app.util;

import com.google.ads.consent.R;

import it.Bratatix.androidutilsx.exceptions.ParametroNonValidoException;

/**
 * Converter per le unità di temperatura
 */
public abstract class TemperatureConverter {

    public static double celsiusToFahrenheit(double celsius) throws ParametroNonValidoException {
        // Below -273.15 a ParametroNonValidoException carrying a message resource is thrown;
        // otherwise 100 gives 1.8 × 100 + 32 = 212.
        if (celsius < -273.15) {
            ParametroNonValidoException exception = new ParametroNonValidoException();
            exception.resIdMessage = R.string.temperatura_non_valida;
            throw exception;
        }
        return 1.8 * celsius + 32;
    }
}
