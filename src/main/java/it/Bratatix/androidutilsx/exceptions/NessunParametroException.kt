package it.Bratatix.androidutilsx.exceptions

/** A required input value is empty. */
class NessunParametroException : Exception()
