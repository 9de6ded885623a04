/*
 * Sets up one creator user on the stub server with plain HTTP calls, outside the app. Construction
 * signs in at once by SMS code, reading the codes the server records. The token it gets is then
 * sent as a bearer header by client, which call, bytes, upload and api all use. becomeSinger,
 * album and song each upload their files first, then post the record with the returned file ids;
 * album and song return the new record's id.
 */
package com.valratro.music.modules.creator

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valratro.music.net.MusicApiService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer

/**
 * A creator on the replacement server for the creator tests: a user signed in by SMS code, and the
 * server-side steps a test sets up (uploads, singer, albums, songs, review decisions).
 */
class CreatorServer(val server: StubServer, val phone: String) {
    // The JVM trusts the server's certificate (Host.startServer).
    private val plain = OkHttpClient()

    /**
     * Declared before client, so sign-in has run when client is built. A failed sign-in step makes
     * the constructor throw through call's check.
     */
    val token: String = signIn()

    /** The client of this user: its token on every request, as the app's interceptor sends it. */
    val client: OkHttpClient = plain.newBuilder()
        .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("Authorization", "bearer $token").build()) }
        .build()

    /**
     * Builds a new Retrofit service on each call. Passing another client, such as the rules test's
     * latched copy, keeps the base URL and Gson conversion.
     */
    fun api(http: OkHttpClient = client): MusicApiService = Retrofit.Builder().baseUrl(server.apiBase()).client(http)
        .addConverterFactory(GsonConverterFactory.create()).build().create(MusicApiService::class.java)

    private fun signIn(): String {
        // captcha-phone's uuid and the SMS code the server last sent go to register. login-captcha
        // then has a new code sent, and lastSmsCode reads that newer one for the login.
        val uuid = call(plain, "POST", "account/captcha-phone", obj("phone" to phone)).asJsonObject["uuid"].asString
        call(plain, "POST", "account/register", obj("phone" to phone, "uuid" to uuid, "code" to server.lastSmsCode(phone), "password" to "secret123"))
        call(plain, "GET", "account/login-captcha?phone=$phone", null)
        return call(plain, "POST", "account/login-by-captcha", obj("phone" to phone, "captcha" to server.lastSmsCode(phone)))
            .asJsonObject["token"].asString
    }

    fun call(method: String, path: String, body: JsonObject? = null): JsonElement = call(client, method, path, body)

    /**
     * A null body sends no request body. A non-2xx status throws IllegalStateException naming
     * method, path, code and the body text, which is read first so the message can include it.
     */
    private fun call(http: OkHttpClient, method: String, path: String, body: JsonObject?): JsonElement {
        val request = Request.Builder().url(server.apiBase() + path)
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
            .build()
        http.newCall(request).execute().use { response ->
            val text = response.body!!.string()
            check(response.isSuccessful) { "$method $path: ${response.code} $text" }
            return JsonParser.parseString(text)
        }
    }

    /** The content the server serves for a path under the API base. */
    fun bytes(path: String): ByteArray =
        client.newCall(Request.Builder().url(server.apiBase() + path).build()).execute().use { it.body!!.bytes() }

    /** Uploads bytes as the multipart part "file"; the server's file id. */
    fun upload(name: String, bytes: ByteArray): String {
        // The server answers with a JSON array, and the first entry's id is the file id.
        val part = MultipartBody.Part.createFormData("file", name, bytes.toRequestBody("application/octet-stream".toMediaType()))
        val request = Request.Builder().url(server.apiBase() + "file")
            .post(MultipartBody.Builder().setType(MultipartBody.FORM).addPart(part).build()).build()
        client.newCall(request).execute().use { response ->
            return (JsonParser.parseString(response.body!!.string()) as JsonArray)[0].asJsonObject["id"].asString
        }
    }

    /**
     * Three PNG uploads run first, one per file field, and the singer is posted with a fixed real
     * name and ID_CARD.
     */
    fun becomeSinger(name: String = "阿明") = call(
        "POST", "singer", obj(
            "name" to name, "realName" to "张三", "idCard" to ID_CARD, "gender" to "男", "description" to "",
            "avatarFileId" to upload("a.png", PNG), "idCardFrontFileId" to upload("f.png", PNG),
            "idCardBackFileId" to upload("b.png", PNG),
        )
    ).asJsonObject

    /** A new album of this singer (Pending until the test decides). */
    fun album(name: String): String = call(
        "POST", "album/album-by-singer",
        obj("name" to name, "releaseDate" to "2025-01-01", "description" to "一张专辑", "coverFileId" to upload("c.png", PNG))
    ).asJsonObject["id"].asString

    /** A new song of this singer in the album (Pending until the test decides). */
    fun song(name: String, albumId: String): String = call(
        "POST", "music/music-by-singer", JsonParser.parseString(
            Gson().toJson(
                mapOf(
                    "name" to name, "musicFileId" to upload("s.mp3", MP3), "coverFileId" to upload("c.png", PNG),
                    "classifyIds" to listOf(CLASSIFICATION), "sceneIds" to listOf(SCENE), "albumIds" to listOf(albumId),
                )
            )
        ).asJsonObject
    ).asJsonObject["id"].asString

    companion object {
        const val ID_CARD = "11010519491231002X"
        /**
         * The category and scene every posted song gets; the rules test also passes them to
         * uploadMusic.
         */
        const val CLASSIFICATION = "a3000000-0000-4000-8000-000000000001"
        const val SCENE = "a4000000-0000-4000-8000-000000000001"

        /** A 1x1 PNG, opaque #3366CC. */
        val PNG: ByteArray = java.util.Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mMwTjsDAAI1AWa0b5eeAAAAAElFTkSuQmCC")

        /** An MPEG audio frame header and silence. */
        val MP3: ByteArray = byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0x00) + ByteArray(413)

        /**
         * Values are strings only, which is why song builds its body with Gson from a map holding
         * id lists. A null value becomes JSON null.
         */
        fun obj(vararg pairs: Pair<String, String?>) = JsonObject().apply { pairs.forEach { addProperty(it.first, it.second) } }
    }
}
