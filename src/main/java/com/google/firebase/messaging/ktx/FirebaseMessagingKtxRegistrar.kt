package com.google.firebase.messaging.ktx

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent
import app.ads2.ListUtils

/** [ComponentRegistrar] for Firebase Messaging KTX. */
class FirebaseMessagingKtxRegistrar : ComponentRegistrar {
    /** @return A list containing the components being registered. */
    override fun getComponents(): List<Component<*>> =
        ListUtils.listOf(
            LibraryVersionComponent.create(
                "fire-fcm-ktx",
                "22.0.0"
            )
        )
}
