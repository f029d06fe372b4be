/*
 * Declares the Retrofit endpoints that fetch the category, channel, stream and logo lists as JSON,
 * each a suspend call resolved against the client's base URL.
 */
package com.dorbevia.tv.network

import com.dorbevia.mobile.data.Logo
import com.dorbevia.tv.data.Category
import com.dorbevia.tv.data.Channel
import com.dorbevia.tv.data.Stream
import retrofit2.http.GET

interface ApiService {
    @GET("categories.json")
    suspend fun getCategories(): List<Category>

    @GET("channels.json")
    suspend fun getChannels(): List<Channel>

    @GET("streams.json")
    suspend fun getStreams(): List<Stream>

    @GET("logos.json")
    suspend fun getLogos(): List<Logo>
}
