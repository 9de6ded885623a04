/*
 * Each test logs in a new user, starts the app and takes the activity-scoped CommonViewModel, then
 * drives its queue directly instead of through taps. startPlaying records transitions with
 * ContentTestHost.moves before queuing the ranking. pauseAt then brings the queue to rest, so each
 * next, previous or seek is checked against both the controller's index and the view model's
 * currentPlayPosition. Tests that need whole songs call makeVip before startPlaying.
 */
package com.valratro.music.modules

import android.app.Application
import androidx.media3.common.Player
import com.valratro.music.AppTest
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.modules.ContentTestHost.moves
import com.valratro.music.modules.ContentTestHost.viewModel
import com.valratro.music.modules.ContentTestHost.waitFor
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.modules.search.SearchViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import starthost.Host

/**
 * The rules playback and favourites rest on, through the running app: the one CommonViewModel and
 * its MediaController connected to MusicService, against the replacement server. Audio under
 * Robolectric plays as fast as it decodes, so the queue rules are checked while paused.
 */
@Config(qualifiers = "w360dp-h2000dp-xxhdpi")
class PlaybackRulesTest : AppTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for every test method, so each test gets its own user, created
     * only when first used.
     */
    private val user by lazy { ContentTestHost.newUser() }

    override fun freshInstall() {
        Host.startServer()
        Host.freshProcess()
    }

    private class Playing(val vm: CommonViewModel, val songs: List<MusicModel>, val moves: List<String>) {
        /**
         * Asserted non-null: a Playing is built only after moves has waited for the controller.
         */
        val controller get() = vm.mediaController!!
    }

    /** The ranking queued from [index] as a tap queues it; returns once that song has started. */
    private fun startPlaying(index: Int): Playing {
        ContentTestHost.logIn(app, user)
        val activity = ContentTestHost.startApp(app).get()
        val vm = viewModel<CommonViewModel>(activity)
        // The ranking from the API becomes the queue, and its order defines the indexes used
        // below.
        val songs = runBlocking { vm.apiService.byRankings().body()!!.items }
        // Attached before setMusicList so that the very first transition is recorded.
        val moves = moves(vm)
        vm.setMusicList(songs, index)
        waitFor { moves.firstOrNull() != null }
        // The first move must be the tapped song: index 2 gives songs[2].id, not the head of the
        // list.
        assertEquals(songs[index].id, moves.first())
        return Playing(vm, songs, moves)
    }

    /** Pauses and waits until the queue stands still (nothing moves it once paused short of 30 s). */
    private fun Playing.pauseAt(index: Int? = null) {
        vm.pause()
        waitFor { !controller.playWhenReady }
        // One second of app time lets transitions already under way land before the index is
        // checked.
        Host.advance(Duration.ofSeconds(1))
        if (index != null) controller.seekTo(index, 0)
        // Staying below 30 s means no preview cut can fire on the paused item. Matching indexes
        // mean the view model has caught up with the controller.
        waitFor { controller.currentPosition < 30_000 && vm.currentPlayPosition.value == controller.currentMediaItemIndex }
    }

    @Test
    fun theQueueStartsAtTheTappedSongAndMovesWithNextAndPreviousRoundTheEnds() {
        ContentTestHost.makeVip(user)
        val p = startPlaying(2)
        // Audio and covers come from the one backend setting.
        assertTrue(p.songs.all { it.dealNullableMusicFilePath.startsWith(ContentTestHost.server.origin()) })
        assertTrue(p.songs.all { it.dealNullableCoverFilePath.startsWith(ContentTestHost.server.origin()) })
        // From here the queue is paused at item 0, so index changes come only from next and
        // previous.
        p.pauseAt(0)

        p.vm.next()
        waitFor { p.controller.currentMediaItemIndex == 1 && p.vm.currentPlayPosition.value == 1 }
        p.vm.previous()
        waitFor { p.controller.currentMediaItemIndex == 0 && p.vm.currentPlayPosition.value == 0 }
        // Previous from the first item wraps to the last, and next from the last wraps back. With
        // 10 songs the index goes 0, 9, 0.
        p.vm.previous()
        val last = p.songs.lastIndex
        waitFor { p.controller.currentMediaItemIndex == last && p.vm.currentPlayPosition.value == last }
        p.vm.next()
        waitFor { p.controller.currentMediaItemIndex == 0 && p.vm.currentPlayPosition.value == 0 }
        // Moving while paused leaves playback paused.
        assertFalse(p.controller.playWhenReady)
    }

    @Test
    fun playModeOneIsSetOnThePlayerAndItsNextAndPreviousKeepThePositionThemselves() {
        ContentTestHost.makeVip(user)
        val p = startPlaying(0)
        // REPEAT_MODE_ALL is the mode the player has right after a queue is set.
        assertEquals(Player.REPEAT_MODE_ALL, p.controller.repeatMode)
        p.pauseAt(0)

        p.vm.setPlayMode(Player.REPEAT_MODE_ONE)
        waitFor { p.controller.repeatMode == Player.REPEAT_MODE_ONE }
        // Even with REPEAT_MODE_ONE on the player, the view model's next and previous still change
        // the item and keep currentPlayPosition in step.
        p.vm.next()
        waitFor { p.controller.currentMediaItemIndex == 1 && p.vm.currentPlayPosition.value == 1 }
        p.vm.previous()
        waitFor { p.controller.currentMediaItemIndex == 0 && p.vm.currentPlayPosition.value == 0 }

        p.vm.setPlayMode(Player.REPEAT_MODE_ALL)
        waitFor { p.controller.repeatMode == Player.REPEAT_MODE_ALL }
        p.vm.play()
        waitFor { p.controller.playWhenReady }
    }

    /** The first song started with the user's VIP status as [vip], then moved past the 30-second preview. */
    private fun pastThePreview(vip: Boolean): Playing {
        val p = startPlaying(0)
        waitFor { p.vm.vipModel.value != null }
        assertEquals(vip, p.vm.vipModel.value!!.isVip)
        p.pauseAt(0)
        // Reset so that the toast checks below see only what the seek causes.
        ShadowToast.reset()
        // 31000 ms puts the first song 1 s past the 30-second preview.
        p.controller.seekTo(31_000)
        return p
    }

    @Test
    fun aUserWithoutVipHearsThirtySecondsOfEachSong() {
        val p = pastThePreview(vip = false)
        // Without VIP the queue moves on to index 1, and a toast asks the user to open VIP.
        waitFor { p.controller.currentMediaItemIndex == 1 && p.vm.currentPlayPosition.value == 1 }
        assertEquals("请开通vip后播放完整曲目", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aVipUserHearsTheWholeSong() {
        ContentTestHost.makeVip(user)
        val p = pastThePreview(vip = true)
        // Two seconds is long enough for a preview cut to have moved the queue had it applied.
        Host.advance(Duration.ofSeconds(2))
        assertEquals(0, p.controller.currentMediaItemIndex)
        assertEquals(0, p.vm.currentPlayPosition.value)
        assertTrue(p.controller.currentPosition >= 31_000)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFavouriteShowsInTheCollectionAndInSearchUntilItIsToggledOff() {
        ContentTestHost.logIn(app, user)
        val activity = ContentTestHost.startApp(app).get()
        val collection = viewModel<CollectionViewModel>(activity)
        val search = viewModel<SearchViewModel>(activity)
        // The first song the search endpoint lists; it must start out not favoured.
        val song = runBlocking { search.apiService.searchMusic("", 1, 20).body()!!.items.first() }
        assertFalse(song.isFavorite)

        // favorite is awaited directly, so the view model's collections already reflect it when
        // runBlocking returns.
        runBlocking { collection.favorite(song.id, true) }
        assertEquals(listOf(song.id), collection.collections.value.map { it.id })
        assertTrue(collection.collections.value.single().isFavorite)
        // Searching by name shows that the server keeps the flag, not just the view model.
        val listed = runBlocking { search.apiService.searchMusic(song.name, 1, 20).body()!!.items }
        assertTrue(listed.first { it.id == song.id }.isFavorite)

        runBlocking { collection.favorite(song.id, false) }
        assertTrue(collection.collections.value.isEmpty())
        val again = runBlocking { search.apiService.searchMusic(song.name, 1, 20).body()!!.items }
        assertFalse(again.first { it.id == song.id }.isFavorite)
    }
}
