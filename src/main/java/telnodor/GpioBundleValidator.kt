/*
 * Checks that a settings Bundle has every expected key with the expected type, the required
 * version, and a GPIO type and value from the allowed sets. The two validate functions report bad
 * input by throwing AssertionError. isValidBundle catches that error and turns it into false, so
 * callers get a plain Boolean.
 */
package telnodor

import android.os.Bundle
import checks.BundleChecks

object GpioBundleValidator {


    /**
     * Only the two listed type constants pass. Null, and any other string including a case
     * variant, throws AssertionError, and the message includes the rejected value.
     */
    fun validateGpioType(gpioType: String?) {
        if (gpioType == null) {
            throw AssertionError("Tipo GPIO null")
        }
        if ("it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_ON_OFF" != gpioType &&
            "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_IMPLUSE" != gpioType
        ) {
            throw AssertionError("Tipo GPIO non valido: $gpioType")
        }
    }

    fun validateGpioValue(gpioValue: Int) {
        // Only 0 and 1 are accepted. For example, 2 or -1 throws.
        if (gpioValue != 0 && gpioValue != 1) {
            throw AssertionError("Valore GPIO non valido: $gpioValue")
        }
    }

    /**
     * Controlla che il [Bundle][android.os.Bundle] abbia il formato previsto dall'Host e dal Plug-In.
     *
     * @param bundle da validare.
     * @return `true` se `bundle` è valido, `false` altrimenti.
     */
    fun isValidBundle(bundle: Bundle?): Boolean {
        // A null bundle is rejected before any key is read.
        if (null == bundle) {
            return false
        }
        try {
            BundleChecks.requireString(bundle, "it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE")
            BundleChecks.requireInt(bundle, "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE")
            BundleChecks.requireNonBlankString(
                bundle,
                "it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME",
                allowNull = false,
                trim = false
            )
            BundleChecks.requireInt(bundle, "it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_NUMBER")
            BundleChecks.requireInt(bundle, "it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE")
            BundleChecks.requireNonBlankString(
                bundle,
                "it.Bratatix.raspcontroller.telnodor.extra.STRING_GPIO_TYPE",
                allowNull = false,
                trim = false
            )
            BundleChecks.requireDouble(bundle, "it.Bratatix.raspcontroller.telnodor.extra.DOUBLE_IMPULSE_DURATION")
            BundleChecks.requireBoolean(bundle, "it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST")
            BundleChecks.requireVersion(bundle, 8)


            // The allowed-value checks run after the presence and type checks, so these reads use
            // keys that were just required.
            validateGpioType(bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_GPIO_TYPE"))
            validateGpioValue(bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE"))
        } catch (e: AssertionError) {
            return false
        }
        return true
    }
}
