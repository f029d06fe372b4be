/*
 * Immutable value pairing a channel string with a logo URL.
 */
package com.dorbevia.mobile.data

data class Logo(
    val channel: String,
    val url: String
)
