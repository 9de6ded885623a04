/*
 * Pins the app API to one base URL and derives the session bootstrap, revoke and file URLs from
 * it. requireTrusted checks that a request shares its scheme, host and port, while isBootstrap and
 * isRevoke match POST to one exact URL.
 */
package com.valratro.music.minor.network

import okhttp3.HttpUrl

class TrustedApiEndpoint(
    val baseUrl: HttpUrl
) {
    /**
     * The init block runs before the property initialisers below, so the base is validated before
     * any URL is resolved against it.
     */
    init {
        require(
            baseUrl.encodedPath == API_PATH &&
                baseUrl.query == null &&
                baseUrl.fragment == null &&
                baseUrl.username.isEmpty() &&
                baseUrl.password.isEmpty()
        ) { "API base URL must be an exact /api/app/ endpoint" }
    }

    val scheme = baseUrl.scheme
    val host = baseUrl.host
    val port = baseUrl.port
    /**
     * Resolving against the /api/app/ path gives /api/app/minor/session.
     */
    val bootstrapUrl = baseUrl.resolve("minor/session")!!
    val revokeUrl = baseUrl.resolve("minor/session/revoke")!!
    val fileUrl = baseUrl.resolve("file")!!

    /**
     * Only the origin is compared, so any path on it passes.
     */
    @Throws(UntrustedApiOriginException::class)
    fun requireTrusted(url: HttpUrl) {
        if (
            url.scheme != scheme ||
            url.host != host ||
            url.port != port
        ) {
            throw UntrustedApiOriginException("Request origin is not the configured API origin")
        }
    }

    /**
     * HttpUrl equality needs the exact URL, so an added query string makes this false.
     */
    fun isBootstrap(method: String, url: HttpUrl): Boolean =
        method == "POST" && url == bootstrapUrl

    fun isRevoke(method: String, url: HttpUrl): Boolean =
        method == "POST" && url == revokeUrl

    companion object {
        private const val API_PATH = "/api/app/"
    }
}
