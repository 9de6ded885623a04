/*
 * Tests the paged song search that executePaging builds over MusicApiService, against a local HTTP
 * server holding 45 songs. Each test gets a differ from searched(), which starts collection on the
 * main-dispatcher scope and drains the main looper with settle(). Assertions then read the
 * server's request log and the differ's rows. Setting the failing flag makes the server answer
 * with a 502 HTML page, so a test can watch the load fail and then recover through retry. tearDown
 * cancels the collecting scope and stops the server after each test.
 */
package com.valratro.music.net.paging

import android.app.Application
import android.os.Looper
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.LoadState
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.sun.net.httpserver.HttpServer
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executePaging
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PagingTest {

    /**
     * Volatile because the server's handler thread reads this flag while the test thread writes
     * it.
     */
    @Volatile private var failing = false

    /** The songs the server holds; it pages as the backend does: SkipCount is the page number. */
    private val songs = (1..45).map { "m$it" }
    /**
     * Holds one "page/size" entry for each request that got past the failing check. It is
     * synchronized because the handler thread appends while the test thread reads.
     */
    private val asked = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Port 0 lets the system pick a free port, which api reads back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/app/music") { exchange ->
            if (failing) {
                // The status is an error and the body is not JSON, which is the case the error
                // test expects to see as a failed refresh.
                val page = "<html>502 Bad Gateway</html>".toByteArray()
                exchange.sendResponseHeaders(502, page.size.toLong())
                exchange.responseBody.use { it.write(page) }
                return@createContext
            }
            // Splits the raw query into name-to-value pairs without URL-decoding. getValue throws
            // if SkipCount or MaxResultCount is absent.
            val query = exchange.requestURI.query.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val page = query.getValue("SkipCount").toInt()
            val size = query.getValue("MaxResultCount").toInt()
            asked += "$page/$size"
            // Pages are 1-based, so page 3 of size 20 drops 40 songs and takes the last 5, a short
            // page.
            val items = songs.drop((page - 1) * size).take(size).joinToString(",") { """{"id":"$it","name":"Song $it"}""" }
            val body = """{"items":[$items],"totalCount":${songs.size}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val api = Retrofit.Builder()
        .baseUrl("http://127.0.0.1:${server.address.port}/api/app/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MusicApiService::class.java)
    /**
     * Under Robolectric, Dispatchers.Main runs on the main looper, so collection advances only
     * while settle idles it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    @After
    fun tearDown() {
        scope.cancel()
        server.stop(0)
    }

    /**
     * Alternates idling the looper with 10 ms sleeps, about 300 ms over 30 rounds, so work posted
     * back from the network thread gets time to arrive and run.
     */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /** The search's paged list, collected into a differ as a page collects it. */
    private fun searched(): AsyncPagingDataDiffer<MusicModel> {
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
        scope.launch {
            // collectLatest cancels an unfinished submitData when a newer PagingData arrives.
            executePaging { api.searchMusic("", it.page, it.pageSize) }.collectLatest { differ.submitData(it) }
        }
        settle()
        return differ
    }

    @Test
    fun aListLoadsPageByPageUntilAShortPage() {
        val differ = searched()
        // The first load asks only for page 1 of size 20.
        assertEquals(listOf("1/20"), asked)
        assertEquals(20, differ.itemCount)

        // Scrolling to the last row asks for the next page, until a short page ends the list.
        repeat(4) {
            differ.getItem(differ.itemCount - 1)
            settle()
        }
        assertEquals(listOf("1/20", "2/20", "3/20"), asked)
        assertEquals(songs, differ.snapshot().items.map { it.id })
    }

    @Test
    fun anErrorStatusFailsTheLoadAndARetryLoadsIt() {
        failing = true
        val differ = searched()
        var refresh: LoadState? = null
        // Keeps only the latest refresh state from the differ.
        scope.launch { differ.loadStateFlow.collect { refresh = it.refresh } }
        settle()
        assertTrue("$refresh", refresh is LoadState.Error)
        failing = false
        // Reruns the failed refresh, now against the healthy server.
        differ.retry()
        settle()
        assertEquals(20, differ.itemCount)
    }
}
