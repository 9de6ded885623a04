package com.valratro.music.modules.creator

import android.app.Application
import android.os.Looper
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel
import com.valratro.music.modules.creator.review.album.ReviewStatus
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import starthost.Host

/**
 * The review tabs (已上架/审核中/未通过) each list the creator's albums and songs of their own
 * status, as the pages ask for them: one view model per tab, the status sent by its enum name, and
 * loading shown until the answer is in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ReviewStatusTabsTest {
    companion object {
        private lateinit var creator: CreatorServer

        @JvmStatic
        @BeforeClass
        fun start() {
            val server = Host.startServer()
            creator = CreatorServer(server, "13800000101")
            creator.becomeSinger()
            val approved = creator.album("通过的专辑")
            server.approve(approved)
            server.reject(creator.album("退回的专辑"), "封面不清晰")
            creator.album("待审的专辑")
            server.approve(creator.song("通过的歌", approved))
            server.reject(creator.song("退回的歌", approved), "音质不佳")
            creator.song("待审的歌", approved)
        }
    }

    /** Runs the request a tab makes; loading is on until its answer is in. */
    private fun <T> load(model: T, loading: () -> Boolean, request: T.() -> Unit): T {
        model.request()
        assertTrue("loading while the request runs", loading())
        val end = System.currentTimeMillis() + 10_000
        while (loading() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertFalse(loading())
        return model
    }

    private fun albumsOf(status: ReviewStatus): AlbumReviewViewModel {
        val model = AlbumReviewViewModel().apply { apiService = creator.api() }
        return load(model, { model.isLoading.value }) { personalAlbumList(status = status.toString()) }
    }

    private fun songsOf(status: ReviewStatus): UploadMusicViewModel {
        val model = UploadMusicViewModel().apply { apiService = creator.api() }
        return load(model, { model.isLoading.value }) { personalReviewMusicList(status.toString()) }
    }

    @Test
    fun eachTabListsOnlyItsStatus() {
        assertEquals(listOf("通过的专辑"), albumsOf(ReviewStatus.Approved).albumReviewViewList.value.map { it.name })
        assertEquals(listOf("待审的专辑"), albumsOf(ReviewStatus.Pending).albumReviewViewList.value.map { it.name })
        val rejected = albumsOf(ReviewStatus.Rejected).albumReviewViewList.value
        assertEquals(listOf("退回的专辑"), rejected.map { it.name })
        assertEquals("封面不清晰", rejected[0].albumAuthDetail.rejectReason)
    }

    @Test
    fun eachMusicTabListsOnlyItsStatus() {
        assertEquals(listOf("通过的歌"), songsOf(ReviewStatus.Approved).reviewMusicList.value.map { it.name })
        assertEquals(listOf("待审的歌"), songsOf(ReviewStatus.Pending).reviewMusicList.value.map { it.name })
        val rejected = songsOf(ReviewStatus.Rejected).reviewMusicList.value
        assertEquals(listOf("退回的歌"), rejected.map { it.name })
        assertEquals("音质不佳", rejected[0].musicAuthDetail.rejectReason)
    }
}
