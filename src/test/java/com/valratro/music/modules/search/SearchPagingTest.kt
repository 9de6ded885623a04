/*
 * Drives SearchViewModel's paged search against a local HTTPS stub server whose catalogue has 45
 * extra songs, and checks that rows arrive as 20, then 40, then all 45 in order. startServer
 * writes an extended copy of the bundled catalogue to a temp file and passes its path through a
 * system property only around the start call. api builds a Retrofit client that trusts only the
 * server's own trust store. The test collects the paging flow into an AsyncPagingDataDiffer on the
 * main dispatcher and moves on by reading the last loaded row, pumping Robolectric's main looper
 * with settle between steps.
 */
package com.valratro.music.modules.search

import android.app.Application
import android.os.Looper
import androidx.paging.AsyncPagingDataDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.net.MusicApiService
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer

/**
 * A search that matches more songs than one page: the replacement server holds 45 songs named
 * "曲1".."曲45" besides its own catalogue, and SearchViewModel pages through them 20 at a time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SearchPagingTest {
    /**
     * Started when the test instance is built, so each test method gets its own server; tearDown
     * stops it.
     */
    private val server: StubServer = startServer()
    /**
     * The main dispatcher runs on Robolectric's main looper, so launched work only moves forward
     * while settle idles it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private fun startServer(): StubServer {
        val root = JsonParser.parseString(Files.readString(Path.of("stubs/server/catalogue.json"))).asJsonObject
        val songs = root.getAsJsonArray("songs")
        // Each extra song is a deep copy of the first catalogue entry, so it keeps every field
        // that entry has and only the four set below differ.
        val first = songs[0].asJsonObject
        for (i in 1..45) {
            val song = first.deepCopy()
            // Ids stay distinct: i = 1 formats 1000 + 1 zero-padded to twelve digits, giving a
            // last group of 000000001001.
            song.addProperty("id", "a5000000-0000-4000-8000-%012d".format(1000 + i))
            song.addProperty("name", "曲$i")
            song.addProperty("seconds", 1)
            song.add("lyrics", JsonArray())
            songs.add(song)
        }
        val catalogue = Files.createTempFile("catalogue", ".json")
        Files.writeString(catalogue, root.toString())
        // The property is set only around start and cleared in finally, even when start throws, so
        // it does not carry over to other tests in the same JVM.
        System.setProperty("stub.server.catalogue", catalogue.toString())
        try {
            return StubServer.start(0, Files.createTempDirectory("search-paging"))
        } finally {
            System.clearProperty("stub.server.catalogue")
        }
    }

    /** The app's API over HTTPS to this server, trusting the certificate it made at start. */
    private fun api(): MusicApiService {
        // Loads the server's PKCS12 trust store into a trust manager and builds a TLS context
        // holding only that manager, so the client accepts the certificate the server made.
        val keys = KeyStore.getInstance("PKCS12")
        Files.newInputStream(server.trustStore()).use { keys.load(it, StubServer.TRUSTSTORE_PASSWORD.toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
        val manager = trust.trustManagers.filterIsInstance<X509TrustManager>().first()
        val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(manager), null) }
        // The same manager is passed with the socket factory, and OkHttp checks the server's chain
        // with it.
        val client = OkHttpClient.Builder().sslSocketFactory(ssl.socketFactory, manager).build()
        return Retrofit.Builder()
            .baseUrl(server.apiBase())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MusicApiService::class.java)
    }

    @After
    fun tearDown() {
        // Cancelling the scope ends the collecting coroutine started in the test, which submitData
        // would otherwise keep suspended.
        scope.cancel()
        server.stop()
    }

    /**
     * Idles the main looper, then checks until; between rounds it sleeps 20 ms so the network
     * threads can answer. It returns at the first true or gives up after rounds without failing,
     * e.g. 300 rounds is about six seconds of sleep.
     */
    private fun settle(rounds: Int = 300, until: () -> Boolean) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun aLongSearchLoadsPageByPageUntilAShortPage() {
        val vm = SearchViewModel().apply { apiService = api() }
        val differ = AsyncPagingDataDiffer(
            object : DiffUtil.ItemCallback<MusicModel>() {
                override fun areItemsTheSame(a: MusicModel, b: MusicModel) = a.id == b.id
                override fun areContentsTheSame(a: MusicModel, b: MusicModel) = a == b
            },
            object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) {}
                override fun onRemoved(position: Int, count: Int) {}
                override fun onMoved(fromPosition: Int, toPosition: Int) {}
                override fun onChanged(position: Int, count: Int, payload: Any?) {}
            },
        )
        // collectLatest drops an earlier submission when a new PagingData arrives; submitData
        // suspends while its generation is live, so this coroutine runs until the scope is
        // cancelled.
        scope.launch { vm.searchMusic("曲").collectLatest { differ.submitData(it) } }
        settle { differ.itemCount > 0 }
        // The first load is one page of 20 rows.
        assertEquals(20, differ.itemCount)

        // Reading the last row asks for the next page; the third page holds 5 and ends the list.
        differ.getItem(19)
        settle { differ.itemCount > 20 }
        // Two full pages, before the last row of the second is read.
        assertEquals(40, differ.itemCount)
        differ.getItem(39)
        settle { differ.itemCount > 40 }
        differ.getItem(44)
        // until is always false, so this pumps all 25 rounds, about half a second, letting any
        // further load show up before the final check.
        settle(rounds = 25) { false }
        // Names must arrive in catalogue order with no repeated or missing rows across the three
        // pages.
        assertEquals((1..45).map { "曲$it" }, differ.snapshot().items.map { it.name })
    }
}
