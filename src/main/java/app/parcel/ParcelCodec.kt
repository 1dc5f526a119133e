package app.parcel

import android.os.Parcel

/**
 * Contract for serializing and deserializing model classes to and from an Android [Parcel].
 */
interface ParcelCodec<T> {

    /** Reads the next [T] from the [parcel]. The parcel's cursor is advanced. */
    fun create(parcel: Parcel): T

    /** Writes [value] into the [parcel]. */
    fun write(value: T, parcel: Parcel, flags: Int)
}
