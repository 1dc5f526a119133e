/*
 * Holds a fixed, in-code table of the app's interface languages with the people credited for each,
 * and hands it out through one static accessor. The table is built once, when the companion object
 * is initialised. Every call returns the same list object, so all callers share one read-only List
 * view. Entries keep their declaration order, with English first and Ukrainian last; nothing is
 * sorted or de-duplicated.
 */
package it.Bratatix.raspcontroller.utils

import translations.Language

/**
 * Lingue has no instance state; all its data and behaviour live in the companion object.
 */
class Lingue {
    companion object {
        /**
         * Each of the 47 entries passes a display name, a locale code and then a variable number
         * of credit names, from one (Urdu and several others) up to thirty-two for German. Codes
         * with a region use an underscore, as in zh_CN, pt_PT, pt_BR and zh_TW. Indonesian and
         * Hebrew use the legacy in and iw codes rather than id and he, so any lookup by code must
         * use those forms. The same credit name can appear under several languages: Translator 1
         * under English and Spanish, Translator 3 under Italian and French, Translator 13 under
         * French and Finnish, and Translator 182 under Hindi and Gujarati.
         */
        private val lingue = listOf(
            Language("English", "en", "Translator 1", "Translator 2"),
            Language("Italian", "it", "Translator 3"),
            Language("French", "fr", "Translator 3", "Translator 4", "Translator 5", "Translator 6", "Translator 7",
            "Translator 8", "Translator 9", "Translator 10", "Translator 11", "Translator 12", "Translator 13"),
            Language("Spanish", "es", "Translator 1", "Translator 14", "Translator 15", "Translator 16", "Translator 17",
                    "Translator 18", "Translator 19", "Translator 20", "Translator 21", "Translator 22", "Translator 23"),
            Language("Swedish", "sv", "Translator 24", "Translator 25"),
            Language("German", "de", "Translator 26", "Translator 27", "Translator 28", "Translator 29",
                    "Translator 30", "Translator 31", "Translator 32", "Translator 33", "Translator 34", "Translator 35",
                    "Translator 36", "Translator 37", "Translator 38", "Translator 39", "Translator 40", "Translator 41",
                    "Translator 42", "Translator 43", "Translator 44", "Translator 45", "Translator 46", "Translator 47",
                    "Translator 48", "Translator 49", "Translator 50", "Translator 51", "Translator 52", "Translator 53", "Translator 54", "Translator 55",
                    "Translator 56", "Translator 57"),
            Language("Chinese (Simplified)", "zh_CN", "Translator 58", "Translator 59", "Translator 60", "Translator 61", "Translator 62",
            "Translator 63", "Translator 64", "Translator 65", "Translator 66", "Translator 67", "Translator 68", "Translator 69",
            "Translator 70", "Translator 71", "Translator 72", "Translator 73"),
            Language("Turkish", "tr", "Translator 74", "Translator 75", "Translator 76", "Translator 77",
                    "Translator 78", "Translator 79", "Translator 80"),
            Language("Russian", "ru", "Translator 81", "Translator 82", "Translator 83", "Translator 84",
                    "Translator 85", "Translator 86", "Translator 87", "Translator 88", "Translator 89", "Translator 90", "Translator 91",
                    "Translator 92", "Translator 93", "Translator 94"),
            Language("Portuguese (Portugal)", "pt_PT", "Translator 95", "Translator 96", "Translator 97"),
            Language("Polish", "pl", "Translator 98", "Translator 99", "Translator 100", "Translator 101", "Translator 102",
                    "Translator 103", "Translator 104", "Translator 105", "Translator 106", "Translator 107", "Translator 108",
                    "Translator 109", "Translator 110", "Translator 111", "Translator 112", "Translator 113", "Translator 114", "Translator 115",
            "Translator 116", "Translator 117"),
            Language("Persian", "fa", "Translator 118", "Translator 119", "Translator 120", "Translator 121", "Translator 122"),
            Language("Finnish", "fi", "Translator 123", "Translator 124", "Translator 125", "Translator 126", "Translator 13"),
            Language("Danish", "da", "Translator 127", "Translator 128", "Translator 129"),
            Language("Greek", "el", "Translator 130", "Translator 131", "Translator 132", "Translator 133",
            "Translator 134", "Translator 135", "Translator 136"),
            Language("Portuguese (Brazil)", "pt_BR", "Translator 137", "Translator 138", "Translator 139",
            "Translator 140", "Translator 141", "Translator 142", "Translator 143"),
            Language("Japanese", "ja", "Translator 144", "Translator 145"),
            Language("Vietnamese", "vi", "Translator 146", "Translator 147"),
            Language("Dutch", "nl", "Translator 148", "Translator 149", "Translator 150", "Translator 151", "Translator 152", "Translator 153", "Translator 154",
            "Translator 155"),
            Language("Urdu", "ur", "Translator 156"),
            Language("Czech", "cs", "Translator 157", "Translator 158", "Translator 159", "Translator 160", "Translator 161", "Translator 162", "Translator 163",
            "Translator 164", "Translator 165", "Translator 166", "Translator 167", "Translator 168", "Translator 169", "Translator 170",
            "Translator 171", "Translator 172"),
            Language("Norwegian", "nb", "Translator 173", "Translator 174"),
            Language("Hungarian", "hu", "Translator 175", "Translator 176", "Translator 177", "Translator 178", "Translator 179", "Translator 180"),
            Language("Hindi", "hi", "Translator 181", "Translator 182", "Translator 183"),
            Language("Afrikaans", "af", "Translator 184", "Translator 185"),
            Language("Indonesian", "in", "Translator 186", "Translator 187", "Translator 188", "Translator 189", "Translator 190", "Translator 191"),
            Language("Slovenian", "sl", "Translator 192", "Translator 193"),
            Language("Romanian", "ro", "Translator 194", "Translator 195", "Translator 196", "Translator 197", "Translator 198"),
            Language("Slovak", "sk", "Translator 199", "Translator 200", "Translator 201"),
            Language("Chinese (Traditional)", "zh_TW", "Translator 202", "Translator 203", "Translator 204"),
            Language("Bulgarian", "bg", "Translator 205", "Translator 206", "Translator 207"),
            Language("Galician", "gl", "Translator 208"),
            Language("Serbian", "sr", "Translator 209"),
            Language("Gujarati", "gu", "Translator 182"),
            Language("Bosnian", "bs", "Translator 210"),
            Language("Luxemburgisch", "lb", "Translator 211"),
            Language("Arabic", "ar", "Translator 212", "Translator 213", "Translator 214", "Translator 215",
                    "Translator 216", "Translator 217", "Translator 218"),
            Language("Korean", "ko", "Translator 219", "Translator 220"),
            Language("Latvian", "lv", "Translator 221"),
            Language("Croatian", "hr", "Translator 222", "Translator 223"),
            Language("Catalan", "ca", "Translator 224", "Translator 225"),
            Language("Malay", "ms", "Translator 226"),
            Language("Lithuanian", "lt", "Translator 227"),
            Language("Telugu", "te", "Translator 228"),
            Language("Azerbaijani", "az", "Translator 229"),
            Language("Hebrew", "iw", "Translator 230", "Translator 231"),
            Language("Ukrainian", "uk", "Translator 232"))

        @JvmStatic
        fun getValues(): List<Language> {
            // The stored list is returned as is, not copied. Kotlin callers see it through the
            // read-only List type, and every call yields the same instance.
            return lingue
        }
    }
}
