/*
 * Builds Media3 HTTP data sources that send an optional User-Agent and Referer header on each
 * request. Creation and default request properties are delegated to a wrapped
 * DefaultHttpDataSource.Factory.
 */
package com.dorbevia.tv.network

import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource

@OptIn(UnstableApi::class)
class CustomHttpDataSourceFactory(
    private val userAgent: String?,
    private val referrer: String?
) : HttpDataSource.Factory {

    private val defaultFactory = DefaultHttpDataSource.Factory()

    override fun createDataSource(): HttpDataSource {
        val source = defaultFactory.createDataSource()
        // A null value skips that header entirely rather than sending an empty one.
        userAgent?.let { source.setRequestProperty("User-Agent", it) }
        referrer?.let { source.setRequestProperty("Referer", it) }
        return source
    }

    override fun setDefaultRequestProperties(defaultRequestProperties: MutableMap<String, String>): HttpDataSource.Factory {
        // Default properties are stored on the wrapped factory, so every later createDataSource
        // call inherits them; returning this keeps chained calls on the custom factory.
        defaultFactory.setDefaultRequestProperties(defaultRequestProperties)
        return this
    }
}
