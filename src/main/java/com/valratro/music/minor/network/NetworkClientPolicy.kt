/*
 * Builds OkHttp client builders that share 30-second connect, read and write timeouts, the
 * debug-only logging interceptor and retry on connection failure. They then split into an identity
 * variant that refuses redirects and a no-identity variant that strips session headers.
 */
package com.valratro.music.minor.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object NetworkClientPolicy {
    const val TIMEOUT_MILLIS = 30_000L

    /**
     * With redirects disabled, a 3xx response goes back to the caller instead of being followed
     * with the same headers.
     */
    fun identityBuilder(debug: Boolean): OkHttpClient.Builder =
        commonBuilder(debug)
            .followRedirects(false)
            .followSslRedirects(false)

    /**
     * Removing Authorization and X-Minor-Session from every request keeps session credentials off
     * these clients, even when a caller sets them.
     */
    fun noIdentityBuilder(debug: Boolean): OkHttpClient.Builder =
        commonBuilder(debug).addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .removeHeader("Authorization")
                    .removeHeader("X-Minor-Session")
                    .build()
            )
        }

    private fun commonBuilder(debug: Boolean): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        NetworkLoggingPolicy.interceptor(debug)?.let(builder::addInterceptor)
        return builder.retryOnConnectionFailure(true)
    }
}
