/*
 * Holds a named shell command. The private constructor forces creation through create, which
 * returns null when either string is null or blank, so every Command has non-blank text.
 */
package app.commands

class Command private constructor(val name: String, val command: String) {
    companion object {
        fun create(name: String?, command: String?): Command? {
            if(name != null && command != null &&
                    name.trim().isNotEmpty() &&
                    command.trim().isNotEmpty())
                return Command(name, command)
            return null
        }
    }
}
