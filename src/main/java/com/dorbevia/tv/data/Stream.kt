/*
 * Stream source for a channel, read with Gson, which maps the JSON key user_agent to userAgent.
 */
package com.dorbevia.tv.data

import com.google.gson.annotations.SerializedName

data class Stream(
    val channel: String,
    val url: String,
    val referrer: String?,
    @SerializedName("user_agent") val userAgent: String?
)
