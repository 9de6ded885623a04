/*
 * Tests the creator view models and a navigation helper directly, without MainActivity, against
 * the replacement server. Requests run on the main dispatcher, and the test thread drives the main
 * looper through awaitWhile, which advances app time up to 20 seconds. onMain wraps a suspend call
 * that way and returns its result. Each test creates its own CreatorServer user and records and
 * gives the view model a MusicApiService from creator.api. It then checks the view model's state
 * or the server's records.
 */
package com.valratro.music.modules.creator

import android.app.Application
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import com.hjq.toast.Toaster
import com.valratro.music.StartSteps
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel
import com.valratro.music.modules.creator.review.album.ReviewStatus
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel
import com.valratro.music.modules.mine.openUploadMusic
import com.valratro.music.net.MusicApiService
import com.zendaro.download.DownUploadManager
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import starthost.Host

/**
 * The rules the creator pages rest on, through their view models against the replacement server:
 * the review tabs' status filter, an approved album before a song upload, the file ids a song
 * record gets from the upload form.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class CreatorRulesTest {
    /**
     * Starts the server once at class setup, before any test instance is made.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun host() {
            Host.startServer()
        }
    }

    /**
     * Each instance keeps the server handle for its CreatorServer users and review decisions.
     */
    private val server = Host.startServer()

    /** Runs the main looper until [busy] ends (at most 20 s of app time). */
    private fun awaitWhile(busy: () -> Boolean) =
        assertTrue("still busy", StartSteps.until(Duration.ofSeconds(20)) { !busy() })

    /**
     * The block runs with async on Dispatchers.Main, which progresses only while the main looper
     * is driven, so awaitWhile runs it until the job completes. getCompleted then returns the
     * block's value or rethrows its exception.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> onMain(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.Main).async { block() }
        awaitWhile { !job.isCompleted }
        return job.getCompleted()
    }

    /** Each tab (已上架/审核中/未通过) lists only its status, sent by name; loading shows until the answer is in. */
    @Test
    fun reviewTabsListOnlyTheirStatus() {
        // A distinct phone number keeps this user's records apart from the other tests'.
        val creator = CreatorServer(server, "13800000101")
        creator.becomeSinger()
        val approved = creator.album("通过的专辑")
        server.approve(approved)
        server.reject(creator.album("退回的专辑"), "封面不清晰")
        creator.album("待审的专辑")
        // Every song is put in the approved album.
        server.approve(creator.song("通过的歌", approved))
        server.reject(creator.song("退回的歌", approved), "音质不佳")
        creator.song("待审的歌", approved)

        // The server's answers wait until the test has seen the tab loading.
        fun <M> tab(model: M, request: M.(MusicApiService) -> Unit, loading: M.() -> Boolean): M {
            // The latch holds the request in the interceptor until the test has asserted loading,
            // so loading is seen true however fast the server is. The 10 s cap keeps a missed
            // countDown from hanging.
            val answer = CountDownLatch(1)
            // The interceptor goes on a copy of the user's client, so only this tab's request
            // waits.
            model.request(creator.api(creator.client.newBuilder()
                .addInterceptor { answer.await(10, TimeUnit.SECONDS); it.proceed(it.request()) }.build()))
            // Checked right after request returns, while the latch still blocks the call.
            assertTrue("loading while the request runs", model.loading())
            answer.countDown()
            // The main looper then runs until loading turns false, by which time the list holds
            // the answer.
            awaitWhile { model.loading() }
            return model
        }
        // Each call builds a fresh view model, so one tab's list cannot carry into the next check.
        fun albums(status: ReviewStatus) = tab(AlbumReviewViewModel(), {
            apiService = it
            personalAlbumList(status = status.toString())
        }) { isLoading.value }.albumReviewViewList.value
        fun songs(status: ReviewStatus) = tab(UploadMusicViewModel(), {
            apiService = it
            personalReviewMusicList(status.toString())
        }) { isLoading.value }.reviewMusicList.value
        assertEquals(listOf("通过的专辑"), albums(ReviewStatus.Approved).map { it.name })
        assertEquals(listOf("待审的专辑"), albums(ReviewStatus.Pending).map { it.name })
        // Rejected albums are compared by rejection reason, which each entry carries in
        // albumAuthDetail.
        assertEquals(listOf("封面不清晰"), albums(ReviewStatus.Rejected).map { it.albumAuthDetail.rejectReason })
        assertEquals(listOf("通过的歌"), songs(ReviewStatus.Approved).map { it.name })
        assertEquals(listOf("待审的歌"), songs(ReviewStatus.Pending).map { it.name })
        assertEquals(listOf("音质不佳"), songs(ReviewStatus.Rejected).map { it.musicAuthDetail.rejectReason })
    }

    /** 上传音乐 with only an album under review: the creator is told to create one first and stays. */
    @Test
    fun songUploadNeedsAnApprovedAlbum() {
        // This class runs on the plain Application from @Config, so Toaster is initialised here
        // before the toast is expected.
        Toaster.init(RuntimeEnvironment.getApplication())
        val creator = CreatorServer(server, "13800000102")
        creator.becomeSinger()
        creator.album("审核中的专辑")
        // Only the page it starts from: a navigation to the upload page would fail here.
        val nav = NavHostController(RuntimeEnvironment.getApplication()).apply {
            // The Compose navigator must be registered before a graph with composable destinations
            // is set.
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(startDestination = "MINE") { composable("MINE") {} }
        }
        // With this user's API, the album query sees only the one album under review.
        val model = AlbumReviewViewModel().apply { apiService = creator.api() }

        // openUploadMusic runs on main and starts a load, so the test also waits for isLoading to
        // clear before checking.
        onMain { openUploadMusic(model, nav) }
        awaitWhile { model.isLoading.value }
        assertEquals("请先创建专辑后再上传音乐", ShadowToast.getTextOfLatestToast())
        // The current route is still the start page, so no navigation happened.
        assertEquals("MINE", nav.currentDestination?.route)
    }

    /**
     * Editing a rejected song: the audio already on the server keeps its id, a newly picked cover is
     * uploaded and the id the server gave it is the one the record holds.
     */
    @Test
    fun editedSongKeepsItsAudioAndGetsTheNewCover() {
        val creator = CreatorServer(server, "13800000103")
        creator.becomeSinger()
        val album = creator.album("专辑")
        server.approve(album)
        val songId = creator.song("夏天", album)
        server.reject(songId, "歌名不规范")
        // The upload manager is pointed at this user's client and the server's API base, so the
        // cover upload inside uploadMusic reaches this server with this token.
        DownUploadManager.configureApiIdentityClient(creator.client, server.apiBase())
        val old = creator.call("GET", "music/personal-music-list?status=Rejected").asJsonArray.single().asJsonObject
        val oldAudio = old["musicFile"].asJsonObject
        // The kept audio is passed as the server already has it: id, file name and path from the
        // rejected record.
        val kept = UploadFileModel(oldAudio["id"].asString, oldAudio["fileName"].asString, oldAudio["filePath"].asString, null)
        // One extra byte makes the new cover differ from the PNG the song was created with, so the
        // stored bytes show which file the record holds.
        val newCover = CreatorServer.PNG + byteArrayOf(1)
        val picked = File(RuntimeEnvironment.getApplication().filesDir, "cover.png").apply { writeBytes(newCover) }

        val model = UploadMusicViewModel().apply { apiService = creator.api() }
        val result = onMain {
            // The song id makes this an edit of the rejected record; the cover goes in as a local
            // file only.
            model.uploadMusic(songId, "夏日", kept, UploadFileModel("", picked.name, picked.path, null),
                CreatorServer.CLASSIFICATION, CreatorServer.SCENE, album)
        }

        assertTrue(result.toString(), result.isSuccess)
        val song = creator.call("GET", "music/personal-music-list?status=Pending").asJsonArray.single().asJsonObject
        assertEquals("夏日", song["name"].asString)
        assertEquals(kept.id, song["musicFile"].asJsonObject["id"].asString)
        val coverId = song["coverFile"].asJsonObject["id"].asString
        // The cover id changes, while the audio id above stays the same.
        assertNotEquals(old["coverFile"].asJsonObject["id"].asString, coverId)
        assertArrayEquals(newCover, creator.bytes("file/$coverId"))
    }
}
