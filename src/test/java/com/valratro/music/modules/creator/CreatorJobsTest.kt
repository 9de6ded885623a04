package com.valratro.music.modules.creator

import android.Manifest
import com.google.gson.JsonObject
import com.valratro.music.AppTest
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import starthost.Host

/** The creator jobs as a user runs them: MainActivity, the app's DI graph, the replacement server. */
class CreatorJobsTest : AppTest() {
    private val server = Host.startServer()

    /**
     * R1: from 我的, 创作者中心: welcome, profile with avatar, ID card and real name, the singer
     * created, the success page; a "/" in the typed name and intro arrives whole.
     */
    @Test
    fun signUpAsMusician() {
        val creator = CreatorServer(server, "13800000201")
        val app = CreatorUi.startSignedIn(creator)
        CreatorUi.tap("我的")
        CreatorUi.tap("创作者中心")
        CreatorUi.type(0, "AC/DC")
        CreatorUi.tap("下一步")
        CreatorUi.await("Hi AC/DC")
        CreatorUi.tap("歌手头像")
        CreatorUi.tap("相册")
        CreatorUi.pick(app, "avatar.png", CreatorServer.PNG)
        CreatorUi.tap("男/女")
        CreatorUi.tap("男")
        CreatorUi.type(0, "词/曲都是自己写的")
        CreatorUi.tap("下一步")
        CreatorUi.await("上传身份证照")
        CreatorUi.tapImage(0, below = "照片模糊不予通过")
        CreatorUi.tap("相册")
        CreatorUi.pick(app, "front.png", CreatorServer.PNG)
        CreatorUi.tapImage(1, below = "照片模糊不予通过")
        CreatorUi.tap("相册")
        CreatorUi.pick(app, "back.png", CreatorServer.PNG)
        CreatorUi.type(0, "张三")
        CreatorUi.type(1, CreatorServer.ID_CARD)
        CreatorUi.tapImage(2, below = "照片模糊不予通过")
        CreatorUi.tap("下一步")
        CreatorUi.await("提交成功")

        val singer = creator.call("GET", "singer/current-singer").asJsonObject
        assertEquals("AC/DC", singer["name"].asString)
        assertEquals("男", singer["gender"].asString)
        assertEquals("词/曲都是自己写的", singer["description"].asString)
        assertEquals("avatar.png", singer["avatarFile"].asJsonObject["fileName"].asString)
        assertEquals("front.png", singer["idCardFrontFile"].asJsonObject["fileName"].asString)
        assertEquals("back.png", singer["idCardBackFile"].asJsonObject["fileName"].asString)
        assertTrue(creator.call("POST", "singer/check-is-real-name-auth", JsonObject()).asBoolean)
    }

    /** R2: the older face-verify page asks the server for the verification parameters; its off switch then only says it is unavailable. */
    @Test
    fun olderFaceVerificationIsSwitchedOff() {
        val creator = CreatorServer(server, "13800000202")
        shadowOf(CreatorUi.application).grantPermissions(Manifest.permission.CAMERA)
        val app = CreatorUi.startSignedIn(creator)
        CreatorUi.open(app, "VERIFY_FACE")
        CreatorUi.type(0, "张三")
        CreatorUi.type(1, CreatorServer.ID_CARD)
        CreatorUi.tapImage(0, below = "身份证号")
        CreatorUi.tap("下一步")
        CreatorUi.awaitThat("notice") { ShadowToast.getTextOfLatestToast() == "人脸验证暂不可用，请联系管理员" }
        assertTrue("张三" in CreatorUi.texts())
        assertFalse(creator.call("POST", "singer/check-is-real-name-auth", JsonObject()).asBoolean)
    }

    /** R3: from 我的, 创建专辑: name, release date from the picker, description and the picked cover; the album goes to review. */
    @Test
    fun createAlbum() {
        val creator = CreatorServer(server, "13800000205")
        creator.becomeSinger()
        val app = CreatorUi.startSignedIn(creator)
        CreatorUi.tap("我的")
        CreatorUi.tap("创建专辑")
        CreatorUi.await("输入你的专辑信息")
        CreatorUi.type(0, "第一张专辑")
        CreatorUi.tap("发行时间")
        CreatorUi.tap("确定")
        CreatorUi.type(1, "我的第一张专辑")
        CreatorUi.tap("点击\n上传")
        CreatorUi.pick(app, "cover.png", CreatorServer.PNG)
        CreatorUi.tap("创建")
        CreatorUi.await("您创建的专辑已提交审核")

        val album = creator.call("GET", "album/personal-album-list?status=Pending").asJsonArray.single().asJsonObject
        assertEquals("第一张专辑", album["name"].asString)
        assertEquals("我的第一张专辑", album["description"].asString)
        assertTrue(album["releaseDate"].asString, album["releaseDate"].asString.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        assertArrayEquals(CreatorServer.PNG, creator.bytes("file/" + album["coverFile"].asJsonObject["id"].asString))
    }

    /**
     * R3: 我的专辑 by review status; a rejected album shows its reason and goes back to review once
     * edited, its release date kept.
     */
    @Test
    fun albumReviewAndEdit() {
        val creator = CreatorServer(server, "13800000203")
        creator.becomeSinger()
        server.approve(creator.album("通过的专辑"))
        val rejected = creator.album("退回的专辑")
        server.reject(rejected, "封面不清晰")
        val app = CreatorUi.startSignedIn(creator)
        CreatorUi.open(app, "REVIEW_ALBUM")
        CreatorUi.await("通过的专辑")
        CreatorUi.tap("未通过")
        CreatorUi.await("封面不清晰")
        assertTrue(CreatorUi.texts().any { it.contains("退回的专辑") })
        CreatorUi.tap("去修改")
        CreatorUi.await("修改专辑")
        assertTrue(CreatorUi.texts().toString(), "退回的专辑" in CreatorUi.texts())
        assertTrue(CreatorUi.texts().toString(), "2025-01-01" in CreatorUi.texts())
        CreatorUi.tap("重新提交")
        CreatorUi.await("您创建的专辑已提交审核")
        val pending = creator.call("GET", "album/personal-album-list?status=Pending").asJsonArray
        assertEquals(listOf(rejected), pending.map { it.asJsonObject["id"].asString })
        assertEquals("2025-01-01", pending.single().asJsonObject["releaseDate"].asString)
    }

    /**
     * R4: from 我的, 上传音乐 with an approved album opens the upload page for a new song (an empty
     * route argument); the local MP3 from the media store, a cover from the picker (shown on the
     * form before it is uploaded), album, category and scene from their lists; both files reach the
     * new record, which 音乐审核 lists as 审核中.
     */
    @Test
    fun uploadSong() {
        val creator = CreatorServer(server, "13800000204")
        creator.becomeSinger()
        val album = creator.album("新专辑")
        server.approve(album)
        creator.album("审核中的专辑")
        val song = File(CreatorUi.application.getExternalFilesDir(null), "song.mp3").apply { writeBytes(CreatorServer.MP3) }
        MediaStoreHost.install(song)
        shadowOf(CreatorUi.application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val app = CreatorUi.startSignedIn(creator)
        CreatorUi.tap("我的")
        CreatorUi.await("我的专辑")
        CreatorUi.tap("上传音乐")
        CreatorUi.await("输入你的歌曲信息")
        CreatorUi.type(0, "夏天")
        CreatorUi.tap("点击上传")
        CreatorUi.tap("song.mp3")
        assertEquals(false, MediaStoreHost.queriedOnMainThread)
        CreatorUi.awaitThat("song.mp3 on the form") { CreatorUi.texts().containsAll(listOf("输入你的歌曲信息", "song.mp3")) }
        CreatorUi.tap("点击\n上传")
        CreatorUi.pick(app, "cover.png", CreatorServer.PNG) { "点击\n上传" !in CreatorUi.texts() }
        CreatorUi.awaitThat("the picked cover shown") { CreatorUi.colourOf(0, below = "上传歌曲") == 0xFF3366CC.toInt() }
        CreatorUi.tap("请选择专辑")
        // Only approved albums are offered.
        assertFalse(CreatorUi.texts().contains("审核中的专辑"))
        CreatorUi.tap("新专辑")
        CreatorUi.tap("请选择分类")
        CreatorUi.tap("流行")
        CreatorUi.tap("请选择场景")
        CreatorUi.tap("学习")
        CreatorUi.tap("上传")
        CreatorUi.await("您上传的音乐已提交审核")

        val record = creator.call("GET", "music/personal-music-list?status=Pending").asJsonArray.single().asJsonObject
        assertEquals("夏天", record["name"].asString)
        assertEquals("song.mp3", record["musicFile"].asJsonObject["fileName"].asString)
        assertArrayEquals(CreatorServer.MP3, creator.bytes("file/" + record["musicFile"].asJsonObject["id"].asString))
        assertArrayEquals(CreatorServer.PNG, creator.bytes("file/" + record["coverFile"].asJsonObject["id"].asString))
        assertEquals(listOf(album), record["albums"].asJsonArray.map { it.asJsonObject["id"].asString })

        CreatorUi.open(app, "REVIEW_MUSIC_LIST")
        CreatorUi.tap("审核中")
        CreatorUi.await("夏天")
        assertTrue("音乐审核" in CreatorUi.texts())
    }
}
