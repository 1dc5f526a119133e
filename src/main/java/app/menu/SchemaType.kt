/*
 * Enumerates wiring and pinout diagrams. Each constant carries a title string, a list icon and the
 * diagram drawable, plus an optional second string. Several constants share an icon, so the
 * constant itself identifies a diagram, not its iconRes.
 */
package app.menu

import it.ettoregallina.raspcontroller.huawei.R

/**
 * extraTitleRes defaults to 0 when a constant gives no extra string. Only DS18B20 and BMP pass
 * one: the abilita_1_wire and abilita_i2c resources.
 */
enum class SchemaType(
    val titleRes: Int,
    val iconRes: Int,
    val schemaRes: Int,
    val extraTitleRes: Int = 0
) {
    PIN26(R.string.pinout_26pin, R.drawable.ico_raspberry_1, R.drawable.pinout_26pin),
    PIN40(R.string.pinout_40pin, R.drawable.ico_raspberry_3, R.drawable.pinout_40pin),
    PIN40_R4(R.string.pinout_40pin_r4, R.drawable.ico_raspberry_4, R.drawable.pinout_40pin_r4),
    PIN40_PICO(
        R.string.pinout_40pin_pico,
        R.drawable.ico_raspberry_pico,
        R.drawable.pinout_40pin_pico
    ),
    BCM2835_ALT(R.string.pinout_bcm2835_alt, R.drawable.ico_bcm, R.drawable.bcm2835_alt),
    BCM2711_ALT(R.string.pinout_bcm2711_alt, R.drawable.ico_bcm, R.drawable.bcm2711_alt),
    LED_SINGOLO(R.string.led_singolo, R.drawable.ico_led, R.drawable.schema_led_singolo),
    RELE_ACT_HIGH(R.string.rele_act_high, R.drawable.ico_rele, R.drawable.schema_rele_active_high),
    RELE_ACT_LOW(R.string.rele_act_low, R.drawable.ico_rele, R.drawable.schema_rele_active_low),
    INT_NA(R.string.interruttore_na, R.drawable.ico_button, R.drawable.schema_interruttore_na),
    INT_NC(R.string.interruttore_nc, R.drawable.ico_button, R.drawable.schema_interruttore_nc),
    PIN_ZALNELOR(R.string.zalnelor, R.drawable.ico_sense_hat, R.drawable.pinout_sense_hat),
    /**
     * DHT11, DS18B20 and BMP reuse the same title and icon resources as the matching
     * MenuItemRegistry entries.
     */
    DHT11(R.string.dht11, R.drawable.ico_dht, R.drawable.schema_dht),
    DS18B20(
        R.string.ds18b20,
        R.drawable.ico_ds18b20,
        R.drawable.schema_ds18b20,
        R.string.abilita_1_wire
    ),
    BMP(R.string.sensori_bmp, R.drawable.ico_bmp, R.drawable.schema_bmp, R.string.abilita_i2c)
}
