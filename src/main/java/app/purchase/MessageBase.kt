/*
 * Serializable holder for an optional text that getMessage returns unchanged.
 */
package app.purchase

import java.io.Serializable

open class MessageBase(private val text: String?) : Serializable {

    fun getMessage(): String? {
        return text
    }

}
