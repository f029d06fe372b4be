/*
 * Firestore user document; every field has a default, so the SDK can build it through a
 * no-argument constructor and fill the public fields.
 */
package com.dorbevia.tv.data

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Unknown stored fields are ignored on read, and a null createdAt is set to the server time on
 * write.
 */
@IgnoreExtraProperties
data class FirestoreUser(
    @JvmField val uuid: String = "",
    @JvmField val name: String? = null,
    @JvmField val email: String? = null,
    @JvmField val history: List<String> = emptyList(),
    @ServerTimestamp
    @JvmField val createdAt: Date? = null
)
