package com.valratro.music.modules.creator

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.valratro.music.app.App
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicViewModel
import com.valratro.music.modules.creator.review.music.upload_music.copyMusicUriToInternalStorageAsUploadFileModel
import com.zendaro.download.DownUploadManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import starthost.Host

/**
 * The upload form's submit (UploadMusicViewModel.uploadMusic): files picked on the device are
 * uploaded and the ids the server gave them are the ones the song record holds; when a rejected
 * song is edited, files already on the server keep their ids.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UploadFileIdsTest {
    private val server = Host.startServer()

    private fun <T> run(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.Main).async { block() }
        val end = System.currentTimeMillis() + 15_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        @Suppress("OPT_IN_USAGE")
        return job.getCompleted()
    }

    @Test
    fun uploadedFileIdsReachTheSongAndEditingKeepsThem() {
        App.application = RuntimeEnvironment.getApplication()
        val creator = CreatorServer(server, "13800000301")
        creator.becomeSinger()
        val album = creator.album("专辑")
        server.approve(album)
        DownUploadManager.configureApiIdentityClient(creator.client, server.apiBase())
        val model = UploadMusicViewModel().apply { apiService = creator.api() }

        // The audio file chosen on SELECT_AUDIO, copied into the app's files as the page does.
        val source = File(App.application.getExternalFilesDir(null), "song.mp3").apply { writeBytes(CreatorServer.MP3) }
        val music = mutableStateOf<UploadFileModel?>(null)
        run { copyMusicUriToInternalStorageAsUploadFileModel(source.path, "audio/mpeg", mutableStateOf(false)) { music.value = it } }
        val cover = File(App.application.filesDir, "cover.png").apply { writeBytes(CreatorServer.PNG) }
        val local = UploadFileModel("", "cover.png", cover.path, null)

        run { DownUploadManager.upload(cover, com.valratro.music.di.AppModule.BASE_URL + "file", null, { println("DEBUG " + com.valratro.music.di.AppModule.BASE_URL + " " + server.apiBase()); it.printStackTrace(System.out) }) { println("DEBUG ok") } }
        val result = run {
            model.uploadMusic(null, "夏天", music.value, local, CreatorServer.CLASSIFICATION, CreatorServer.SCENE, album)
        }
        assertTrue(result.toString() + " " + music.value + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), result.isSuccess)
        val song = creator.call("GET", "music/personal-music-list?status=Pending").asJsonArray.single().asJsonObject
        val musicFile = song["musicFile"].asJsonObject
        assertEquals("song.mp3", musicFile["fileName"].asString)
        assertArrayEquals(CreatorServer.MP3, creator.bytes("file/" + musicFile["id"].asString))
        assertArrayEquals(CreatorServer.PNG, creator.bytes("file/" + song["coverFile"].asJsonObject["id"].asString))

        // Editing: the files the record already has go back with their ids, nothing is uploaded again.
        server.reject(song["id"].asString, "歌名不规范")
        val kept = UploadFileModel(musicFile["id"].asString, "song.mp3", musicFile["filePath"].asString, null)
        val keptCover = UploadFileModel(song["coverFile"].asJsonObject["id"].asString, "cover.png", "", null)
        val edited = run {
            model.uploadMusic(song["id"].asString, "夏日", kept, keptCover, CreatorServer.CLASSIFICATION, CreatorServer.SCENE, album)
        }
        assertTrue(edited.isSuccess)
        val again = creator.call("GET", "music/personal-music-list?status=Pending").asJsonArray.single().asJsonObject
        assertEquals("夏日", again["name"].asString)
        assertEquals(kept.id, again["musicFile"].asJsonObject["id"].asString)
        assertEquals(keptCover.id, again["coverFile"].asJsonObject["id"].asString)
    }
}
