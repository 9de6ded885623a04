package com.zendaro.download

import com.valratro.music.minor.network.NetworkClientPolicy
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Shared timeout value; its unit is set wherever it gets applied.
 */
private const val TIME_OUT = 20

/**
 * Builds the services for absolute URLs: those under the configured API base go through the
 * client that carries the app's identity; any other URL goes through a plain client that sends
 * none.
 */
object DownUploadRetrofitClient {
    @Volatile
    private var apiClient: OkHttpClient? = null
    @Volatile
    private var apiBaseUrl: String? = null

    private val plainClient: OkHttpClient by lazy {
        NetworkClientPolicy.noIdentityBuilder(false)
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .build()
    }

    fun configureApiIdentityClient(client: OkHttpClient, apiBaseUrl: String) {
        this.apiClient = client
        this.apiBaseUrl = apiBaseUrl
    }

    fun <T> getService(service: Class<T>, url: String): T {
        val base = apiBaseUrl
        val client = apiClient?.takeIf { base != null && url.startsWith(base) } ?: plainClient
        return Retrofit.Builder()
            .baseUrl(url.toHttpUrl().resolve("/")!!)
            .client(client)
            .build()
            .create(service)
    }
}
