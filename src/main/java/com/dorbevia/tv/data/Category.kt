package com.dorbevia.tv.data

/**
 * A catalogue category; channels name it by id in their categories list.
 */
data class Category(
    val id: String,
    val name: String
)
