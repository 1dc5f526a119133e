package model

/** A label and its value, one row of a data list. */
data class MessageResPair<A, B>(val label: A, val value: B)
