package com.valratro.music.modules.creator

import android.app.Application
import android.os.Looper
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import com.hjq.toast.Toaster
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel
import com.valratro.music.modules.mine.openUploadMusic
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import starthost.Host

/**
 * 上传音乐 needs an approved album: with only an album under review the creator is told to create
 * one first; once one is approved the upload page opens for a new song (its route argument empty).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ApprovedAlbumRequiredTest {
    /** The app's routes as AppNavigation declares them for this step. */
    private fun navController(): NavHostController {
        val context = RuntimeEnvironment.getApplication()
        return NavHostController(context).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(startDestination = "MINE") {
                composable("MINE") {}
                composable("UPLOAD_MUSIC/{model}") {}
            }
        }
    }

    private fun openUpload(model: AlbumReviewViewModel, nav: NavHostController) {
        runBlocking { openUploadMusic(model, nav) }
        val end = System.currentTimeMillis() + 10_000
        while (model.isLoading.value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun uploadWaitsForAnApprovedAlbum() {
        Toaster.init(RuntimeEnvironment.getApplication())
        val server = Host.startServer()
        val creator = CreatorServer(server, "13800000401")
        creator.becomeSinger()
        val album = creator.album("审核中的专辑")
        val model = AlbumReviewViewModel().apply { apiService = creator.api() }
        val nav = navController()

        openUpload(model, nav)
        assertEquals("请先创建专辑后再上传音乐", ShadowToast.getTextOfLatestToast())
        assertEquals("MINE", nav.currentDestination?.route)

        server.approve(album)
        openUpload(model, nav)
        assertEquals("UPLOAD_MUSIC/{model}", nav.currentDestination?.route)
        assertEquals("", nav.currentBackStackEntry?.arguments?.getString("model"))
    }
}
