/*
 * Registers one library-version component with the Firebase component system, reporting this
 * library under the key fire-core-ktx with the version string in getComponents.
 */
package com.google.firebase.ktx

import androidx.annotation.Keep
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent
import app.ads2.ListUtils

/**
 * Keep stops code shrinking from removing or renaming this class, which the component system
 * reaches only by reflection.
 */
@Keep
class FirebaseCommonKtxRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> =
        ListUtils.listOf(
            LibraryVersionComponent.create(
                "fire-core-ktx",
                "20.0.0"
            )
        )
}
