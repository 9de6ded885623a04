/*
 * Runs the catalogue and playback jobs through MainActivity against the stub server, with the
 * catalogue it serves rewritten once before the class. Each test starts from freshInstall: a fresh
 * process, a newly created user logged in, and then the app. A test reads what it expects straight
 * from the server through the app's own apiService, drives the UI by the texts shown, and waits
 * until the texts or the player match. For playback, moves(common) is taken just before the tap,
 * and the test waits for its first entry to be the expected song id.
 */
package com.valratro.music.modules

import android.app.Application
import android.content.Intent
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.valratro.music.AppTest
import com.valratro.music.MainActivity
import com.valratro.music.modules.ContentTestHost.click
import com.valratro.music.modules.ContentTestHost.moves
import com.valratro.music.modules.ContentTestHost.texts
import com.valratro.music.modules.ContentTestHost.viewModel
import com.valratro.music.modules.ContentTestHost.waitFor
import com.valratro.music.params.FavoriteBody
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import starthost.Host

/**
 * The catalogue and playback jobs (C1-C10) as a logged-in user runs them in the app, against the
 * replacement server. Its catalogue gets 25 more songs "曲1".."曲25" in the first category, so that
 * category's list is longer than one page, and the album 快乐童年 is named "快乐童年/儿歌".
 */
@Config(qualifiers = "w360dp-h2000dp-xxhdpi")
class ContentJobsTest : AppTest() {
    /**
     * Runs once for the class; the catalogue property must be set before startServer reads it.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            // The path is relative to the working directory the tests run in.
            val root = JsonParser.parseString(Files.readString(Path.of("stubs/server/catalogue.json"))).asJsonObject
            // Gives the album its "/" for the C5 test; first() throws if the catalogue has no
            // album named 快乐童年.
            root.getAsJsonArray("albums").map { it.asJsonObject }.first { it["name"].asString == "快乐童年" }
                .addProperty("name", "快乐童年/儿歌")
            val songs = root.getAsJsonArray("songs")
            // The copies take every field they don't overwrite from the first song, its category
            // included, so all 25 land in the first category.
            val first = songs[0].asJsonObject
            // deepCopy keeps the changes off the original song and off the other copies.
            for (i in 1..25) songs.add(first.deepCopy().apply {
                // 2000 + i zero-padded to twelve digits fills the UUID's last group, e.g. i = 1
                // gives a5000000-0000-4000-8000-000000002001; the 25 ids are distinct.
                addProperty("id", "a5000000-0000-4000-8000-%012d".format(2000 + i))
                addProperty("name", "曲$i")
                addProperty("playCount", 0)
                addProperty("creationTime", "2020-01-01 00:00:00")
                addProperty("seconds", 1)
                add("lyrics", JsonArray())
            })
            // A temp file, so the checked-in catalogue stays unchanged.
            val catalogue = Files.createTempFile("catalogue", ".json")
            Files.writeString(catalogue, root.toString())
            System.setProperty("stub.server.catalogue", catalogue.toString())
            Host.startServer()
        }
    }

    /**
     * Each of these getters reads anew, so they follow a controller replaced within a test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Resolves the view model against whatever activity the controller holds at that moment.
     */
    private val common get() = viewModel<CommonViewModel>(activity)

    private lateinit var user: ContentTestHost.User

    /**
     * The user is logged in before the app starts, so MainActivity opens signed in.
     */
    override fun freshInstall() {
        Host.freshProcess()
        user = ContentTestHost.newUser()
        ContentTestHost.logIn(app, user)
        controller = ContentTestHost.startApp(app)
    }

    /**
     * Reads go through the app's own client, so they carry its login.
     */
    private val api get() = common.apiService

    /** The ranking as the server has it now (plays reorder it). */
    private fun rankings() = runBlocking { api.byRankings().body()!!.items }

    /** C1 */
    @Test
    fun homeShowsTheServersCatalogue() {
        val scenes = runBlocking { api.getSceneList().body()!!.items }
        val albums = runBlocking { api.getAlbumList().body()!!.items }
        val newest = runBlocking { api.getNewMusicList().body()!!.items }
        // The three fixed section titles, the top entry of each list, and every scene name must
        // all be on the home page at once.
        val expected = listOf("热歌榜", "新歌榜", "场景", "专辑推荐", rankings()[0].name, newest[0].name, albums[0].name) + scenes.map { it.name }
        waitFor { texts().containsAll(expected) }
    }

    /** C2 */
    @Test
    fun aCategoryListsItsSongsAndPlaysOne() {
        click("分类")
        val category = runBlocking { common.apiService.classify().body()!!.items }.first()
        // An empty keyword, page 1 of 20 in the category, gives the first song that category
        // lists.
        val song = runBlocking { common.apiService.searchMusic("", 1, 20, category.id).body()!!.items.first() }
        waitFor { category.name in texts() && song.name in texts() }
        val moves = moves(common)
        click(song.name)
        waitFor { moves.firstOrNull() == song.id }
    }

    /** C3 */
    @Test
    fun theCollectionShowsAFavouriteSongAndPlaysIt() {
        // Favourited through the API, so the 收藏 tab must load it from the server.
        val song = rankings()[2]
        runBlocking { common.apiService.favorite(FavoriteBody(song.id)) }
        click("收藏")
        waitFor { "全部播放(1)" in texts() && song.name in texts() }
        val moves = moves(common)
        click("全部播放(1)")
        waitFor { moves.firstOrNull() == song.id }
    }

    /** C4 */
    @Test
    fun aSceneShowsItsSongs() {
        val scene = runBlocking { api.getSceneList().body()!!.items }.first()
        waitFor { scene.name in texts() }
        click(scene.name)
        val songs = runBlocking { common.apiService.getSceneMusicList(scene.id).body()!!.musics.orEmpty() }
        waitFor { "全部播放(${songs.size})" in texts() }
        assertTrue(texts().containsAll(songs.map { it.name }))
    }

    /** C5; the album's name holds a "/". */
    @Test
    fun anAlbumShowsItsSongsAndLeadsToItsSinger() {
        val songs = rankings()
        // An album named like a ranked song could not be told apart from it by its text, so such
        // albums are skipped.
        val album = runBlocking { api.getAlbumList().body()!!.items }.first { a -> songs.none { it.name == a.name } }
        waitFor { album.name in texts() }
        click(album.name)
        val detail = runBlocking { common.apiService.getAlbumDetail(album.id).body()!! }
        val singer = runBlocking { common.apiService.getSingerDetail(album.singerId).body()!! }
        waitFor { "${detail.musics.size}首歌曲" in texts() && singer.name in texts() }
        click(singer.name)
        waitFor { "百科" in texts() && singer.description in texts() }
    }

    /** C6 */
    @Test
    fun aSearchFindsASongByNameAndPlaysIt() {
        val all = rankings()
        val song = all.first { it.name == "夜航" }
        click("搜索")
        waitFor { "请输入关键词" in texts() }
        ContentTestHost.type(song.name)
        // Waits until no other ranked song is shown, so the results hold only 夜航.
        waitFor { song.name in texts() && all.none { it.id != song.id && it.name in texts() } }
        val moves = moves(common)
        click(song.name)
        waitFor { moves.firstOrNull() == song.id }
    }

    /** C7 */
    @Test
    fun theRankingListShowsTheWholeRankingAndPlaysIt() {
        waitFor { "更多" in texts() }
        val ranking = rankings()
        click("更多")
        waitFor { "全部播放(${ranking.size})" in texts() }
        val moves = moves(common)
        click("全部播放(${ranking.size})")
        waitFor { moves.firstOrNull() == ranking.first().id }
        // Playing all must queue the whole ranking in its order.
        assertEquals(ranking.map { it.id }, common.musicList.value.map { it.id })
    }

    /** C8 */
    @Test
    fun songsOfTheQueueGoIntoANewSongList() {
        val queue = rankings().take(3)
        // The queue is set directly, then the select-song route is opened on it through a new
        // intent.
        common.setMusicList(queue, 0)
        waitFor { common.musicList.value.size == 3 }
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_REQUESTED_ROUTE, "SELECT_SONG"))
        waitFor { "已选定3首" in texts() }
        click("添加到")
        waitFor { "新建歌单" in texts() }
        click("新建歌单")
        waitFor { "请输入歌单名称" in texts() }
        ContentTestHost.type("晚安")
        click("确定")
        waitFor { "晚安" in texts() }
        click("晚安")
        // Passes only when the server holds exactly one song list with the three queued ids in
        // queue order.
        waitFor {
            val lists = runBlocking { common.apiService.getSongList().body()!!.items }
            lists.singleOrNull()?.musics?.map { it.id } == queue.map { it.id }
        }
    }

    /** C9 */
    @Test
    fun aTappedSongPlaysOnThePlayerPageAndGoesOnAfterLeavingIt() {
        // As a VIP, each song plays to its end, so the changes of song happen on their own.
        ContentTestHost.makeVip(user)
        val ranking = rankings()
        val song = ranking[1]
        waitFor { song.name in texts() }
        val moves = moves(common)
        // The duration the player page shows as each song begins (夏夜 lasts 40 s, the others less).
        val durations = mutableMapOf<String, Long>()
        common.mediaController!!.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Records the duration the page holds at the moment each item begins, keyed by
                // media id.
                mediaItem?.let { durations[it.mediaId] = common.duration.value }
            }
        })
        click(song.name)
        waitFor { moves.firstOrNull() == song.id }
        ContentTestHost.back()
        waitFor { "专辑推荐" in texts() }
        // The one CommonViewModel outlives the player page: playback goes on and it still steers it.
        Host.advance(Duration.ofSeconds(1))
        // Playback must go on after the player page is gone.
        assertTrue(common.mediaController!!.playWhenReady)
        // A VIP's songs play to their ends: the changes are automatic, and each sets its duration.
        val summer = ranking.first { it.name == "夏夜" }
        waitFor { summer.id in durations }
        // 40 s in milliseconds.
        assertEquals(40_000L, durations[summer.id])
        common.pause()
        waitFor { !common.mediaController!!.playWhenReady }
    }

    /** C9 when the app is closed and opened again while its process lives on. */
    @Test
    fun aSongPlaysInTheAppOpenedAgain() {
        // Only the activity is destroyed; the process and its state live on.
        controller.pause().stop().destroy()
        @Suppress("UNCHECKED_CAST")
        controller = Host.launch(MainActivity::class.java) as ActivityController<MainActivity>
        val song = rankings()[1]
        // The reopened app shows a 知道了 notice, which has to be dismissed before the song can be
        // tapped.
        waitFor { song.name in texts() && "知道了" in texts() }
        click("知道了")
        val moves = moves(common)
        click(song.name)
        waitFor { moves.firstOrNull() == song.id }
    }

    /** C10 */
    @Test
    fun aLongListLoadsItsNextPageAsItIsScrolled() {
        click("分类")
        waitFor { "曲1" in texts() }
        // Scrolls again each round until 曲25 shows up, which happens only after the category's
        // later pages have loaded.
        waitFor {
            ContentTestHost.scrollDown()
            "曲25" in texts()
        }
    }
}
