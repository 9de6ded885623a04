/*
 * Gives a header-redacting logging interceptor only when debug is true. The default logger
 * discards every message, and the BASIC level logs request and response lines without headers.
 */
package com.valratro.music.minor.network

import okhttp3.logging.HttpLoggingInterceptor

object NetworkLoggingPolicy {
    fun interceptor(
        debug: Boolean,
        logger: (String) -> Unit = {}
    ): HttpLoggingInterceptor? {
        if (!debug) return null
        return HttpLoggingInterceptor { message -> logger(message) }.apply {
            redactHeader("Authorization")
            redactHeader("X-Minor-Session")
            level = HttpLoggingInterceptor.Level.BASIC
        }
    }
}
