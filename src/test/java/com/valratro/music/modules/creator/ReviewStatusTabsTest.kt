package com.valratro.music.modules.creator

import android.app.Application
import android.os.Looper
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel
import com.valratro.music.modules.creator.review.album.ReviewStatus
import java.nio.file.Files
import org.junit.AfterClass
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
import stubserver.StubServer

/**
 * The review tabs (已上架/审核中/未通过) each list the creator's albums of their own status, as the
 * pages ask for them: one AlbumReviewViewModel per tab, the status sent by its enum name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ReviewStatusTabsTest {
    companion object {
        private lateinit var server: StubServer
        private lateinit var creator: CreatorServer

        @JvmStatic
        @BeforeClass
        fun start() {
            server = StubServer.start(0, Files.createTempDirectory("creator-tabs"))
            creator = CreatorServer(server, "13800000101")
            creator.becomeSinger()
            server.approve(creator.album("通过的专辑"))
            server.reject(creator.album("退回的专辑"), "封面不清晰")
            creator.album("待审的专辑")
        }

        @JvmStatic
        @AfterClass
        fun stop() = server.stop()
    }

    private fun albumsOf(status: ReviewStatus): AlbumReviewViewModel {
        val model = AlbumReviewViewModel().apply { apiService = creator.api() }
        model.personalAlbumList(status = status.toString())
        assertTrue("loading while the request runs", model.isLoading.value)
        val end = System.currentTimeMillis() + 10_000
        while (model.isLoading.value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertFalse(model.isLoading.value)
        return model
    }

    @Test
    fun eachTabListsOnlyItsStatus() {
        assertEquals(listOf("通过的专辑"), albumsOf(ReviewStatus.Approved).albumReviewViewList.value.map { it.name })
        assertEquals(listOf("待审的专辑"), albumsOf(ReviewStatus.Pending).albumReviewViewList.value.map { it.name })
        val rejected = albumsOf(ReviewStatus.Rejected).albumReviewViewList.value
        assertEquals(listOf("退回的专辑"), rejected.map { it.name })
        assertEquals("封面不清晰", rejected[0].albumAuthDetail.rejectReason)
    }
}
