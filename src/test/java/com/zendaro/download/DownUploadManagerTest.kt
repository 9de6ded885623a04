/*
 * Checks DownUploadManager's upload and download against an in-process HTTP server that records
 * each request's body and Authorization header. The init block registers an identity client that
 * adds a bearer header, together with the API base it covers; the upload goes to a URL under that
 * base and the download to one outside it. The upload test expects the header, a multipart body
 * carrying the file and several progress reports ending at 100. The download test expects the same
 * bytes on disk, progress ending at 100 and no Authorization header.
 */
package com.zendaro.download

import android.app.Application
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import com.valratro.music.Constants
import com.valratro.music.bean.UploadFileModel
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownUploadManagerTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * 100,000 bytes cycling through 251 values, e.g. byte 251 is 0 again, so the byte comparisons
     * below check content and order.
     */
    private val song = ByteArray(100_000) { (it % 251).toByte() }
    /**
     * Keyed by upload or download; a request without the header stores null, which is what the
     * download test expects.
     */
    private val headers = Collections.synchronizedMap(mutableMapOf<String, String?>())
    /**
     * Replaced by each upload's raw body, read on the server thread.
     */
    private var uploaded = ByteArray(0)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/app/file") { exchange ->
            headers["upload"] = exchange.requestHeaders.getFirst("Authorization")
            uploaded = exchange.requestBody.readBytes()
            // thumbnailPath is the part the test expects in realFilePath, after
            // Constants.FILE_PREFIX.
            val body = """[{"id":"f1","fileName":"cover.jpg","filePath":"file/f1","thumbnailPath":"file/f1/true"}]""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        createContext("/media/song.mp3") { exchange ->
            headers["download"] = exchange.requestHeaders.getFirst("Authorization")
            exchange.sendResponseHeaders(200, song.size.toLong())
            exchange.responseBody.use { it.write(song) }
        }
        start()
    }
    /**
     * Read once after start; the identity client's base URL and every request below use it.
     */
    private val port = server.address.port

    init {
        // The app's client carries the signed-in user; uploads under the API base go through it.
        val identity = OkHttpClient.Builder().addInterceptor {
            it.proceed(it.request().newBuilder().header("Authorization", "bearer user-token").build())
        }.build()
        // Runs as each instance is built, before any test, with a base that the upload URL below
        // falls under.
        DownUploadManager.configureApiIdentityClient(identity, "http://127.0.0.1:$port/api/app/")
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun anUploadReportsProgressAndAnswersTheStoredFile() {
        val file = folder.newFile("cover.jpg").apply { writeBytes(song) }
        val progress = Collections.synchronizedList(mutableListOf<Int>())
        var stored: UploadFileModel? = null
        runBlocking {
            // The error callback rethrows, so a failed upload fails the test instead of leaving
            // stored null.
            DownUploadManager.upload(file, "http://127.0.0.1:$port/api/app/file", { progress += it }, { throw it }) {
                // As the upload pages read it: a list of stored files, the first one theirs.
                val type = object : TypeToken<List<UploadFileModel>>() {}.type
                stored = Gson().fromJson<List<UploadFileModel>>(it.string(), type)[0]
            }
        }
        assertEquals("f1", stored!!.id)
        assertEquals(Constants.FILE_PREFIX + "file/f1/true", stored!!.realFilePath)
        assertEquals(100, progress.last())
        // More than one report shows progress comes during the transfer, not only at the end.
        assertTrue(progress.size > 1)
        // ISO-8859-1 maps every byte to one char, so the binary song bytes survive the conversion
        // and can be found as a substring.
        val part = String(uploaded, Charsets.ISO_8859_1)
        assertTrue(part.contains("name=\"file\"; filename=\"cover.jpg\""))
        assertTrue(part.contains(String(song, Charsets.ISO_8859_1)))
        assertEquals("bearer user-token", headers["upload"])
    }

    @Test
    fun aDownloadSavesTheFileWithProgressAndNoIdentity() {
        val target = File(folder.root, "song.mp3")
        val progress = mutableListOf<Int>()
        var saved: String? = null
        val job = CoroutineScope(Dispatchers.IO).launch {
            // Host localhost and a path outside /api/app/ keep this URL outside the registered API
            // base.
            DownUploadManager.download("http://localhost:$port/media/song.mp3", target.path, { progress += it }, { throw it }) {
                saved = it
            }
        }
        // The download runs on the IO dispatcher while the loop keeps idling the main looper for
        // anything it posts there; a job that never completes hangs here.
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The callback's argument must be the absolute path of the target file.
        assertEquals(target.absolutePath, saved)
        assertArrayEquals(song, target.readBytes())
        assertEquals(100, progress.last())
        assertNull(headers["download"])
    }
}
