/*
 * Sets each outgoing request's Authorization header from the current session snapshot. Only an
 * Adult identity with a non-blank token gets a bearer header; any other identity, or a null or
 * blank token, sends none.
 */
package com.valratro.music.net.interceptors

import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorSessionProvider
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor(
    private val identityProvider: MinorSessionProvider
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = when (val identity = identityProvider.snapshot().identity) {
            is MinorIdentitySnapshot.Adult -> identity.token?.takeIf { it.isNotBlank() }

            else -> null
        }

        val requestBuilder = chain.request()
            .newBuilder()
            .apply {
                // Removing the caller's header first keeps a stale token from being sent.
                removeHeader("Authorization")
                if (accessToken != null) header("Authorization", "bearer $accessToken")
            }
            .build()

        return chain.proceed(requestBuilder)
    }
}
