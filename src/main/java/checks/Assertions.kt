package checks

/** Argument checks that throw [AssertionError]. */
object Assertions {

    /** [value] must not be empty; [name] names it in the error. */
    fun assertNonEmptyField(value: String?, name: String) {
        if (value.isNullOrEmpty()) throw AssertionError("$name vuoto")
    }
}
