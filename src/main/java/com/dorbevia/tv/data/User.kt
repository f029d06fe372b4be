/*
 * User identity where only uid is non-null, and email, display name and photo URL may be absent.
 */
package com.dorbevia.tv.data

data class User(
    val uid: String,
    val email: String?,
    val displayName: String?,
    val photoUrl: String?
)
