/*
 * Immutable channel record where logo and country may be null and categories default to an empty
 * list.
 */
package com.dorbevia.tv.data

data class Channel(
    val id: String,
    val name: String,
    val logo: String?,
    val categories: List<String> = emptyList(),
    val country: String?
)
