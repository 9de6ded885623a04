/*
 * Builds a MediaSessionCallback from the parts of a MusicService bound through Host, then calls
 * onConnect, onPlayerCommandRequest and onSetMediaItems directly with test-only controllers. The
 * minor identity is read through a lambda over a mutable field, so each test can switch to a
 * locked identity before connecting. The controllers differ only in package and uid, standing for
 * this app or another app.
 */
package com.valratro.music.di

import android.app.Application
import android.os.Bundle
import android.os.Process
import androidhost.AndroidKeyStoreProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionResult
import com.valratro.music.mediaplayer.service.MusicService
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity
import com.valratro.music.minor.playback.MinorMediaSessionCommandPolicy
import com.valratro.music.minor.usage.MinorPlaybackCommandGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import starthost.Host

/** Which player commands a media controller gets: the app's own, another app's, in minor mode. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class MediaSessionCallbackTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun host() {
            // The keystore provider and the stub server are set up once for the class; each test
            // then binds its own service.
            AndroidKeyStoreProvider.install()
            Host.startServer()
        }
    }

    private val application = RuntimeEnvironment.getApplication() as Application
    /**
     * Version 1, adult with a token: the state every test starts in unless it replaces this field.
     */
    private var identity = VersionedMinorIdentity(1L, MinorIdentitySnapshot.Adult("token"), null)
    private lateinit var service: MusicService
    private lateinit var callback: MediaSessionCallback

    @Before
    fun session() {
        service = Host.bindMediaSessionService(application, MusicService::class.java) as MusicService
        // The policy's identity lambda reads the field above at each call, so an assignment made
        // later in a test takes effect.
        callback = MediaSessionCallback(
            application,
            MinorMediaSessionCommandPolicy({ identity }, service.minorMediaRegistry),
            service.rawPlayer,
            MinorPlaybackCommandGate(),
            service.minorPlayerMutationBoundary,
            service.minorResumeAuthorizer,
            service.minorEnforcement,
        )
    }

    /**
     * Uses this process's pid; only the package name and uid vary between controllers.
     */
    private fun controller(packageName: String, uid: Int) =
        MediaSession.ControllerInfo.createTestOnlyControllerInfo(packageName, Process.myPid(), uid, 1_005_001, 4, false, Bundle.EMPTY)

    /**
     * A getter, so each use makes a new ControllerInfo with this app's package name and uid.
     */
    private val app get() = controller(application.packageName, Process.myUid())
    /**
     * A package name and uid that differ from this app's.
     */
    private val other = controller("com.example.remote", Process.myUid() + 1)

    /**
     * The player commands that onConnect grants the controller.
     */
    private fun commands(controller: MediaSession.ControllerInfo) =
        callback.onConnect(service.mediaSession, controller).availablePlayerCommands

    /**
     * The SessionResult code the callback answers for one command.
     */
    private fun request(controller: MediaSession.ControllerInfo, command: Int) =
        callback.onPlayerCommandRequest(service.mediaSession, controller, command)

    @After
    fun endApp() = Host.endApp()

    @Test
    fun appsOwnControllerKeepsQueueNextPreviousAndRepeatOutsideMinorMode() {
        val granted = commands(app)
        // Queue changes, next, previous and repeat must all be granted to the app outside minor
        // mode.
        for (command in listOf(Player.COMMAND_CHANGE_MEDIA_ITEMS, Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SET_REPEAT_MODE)) {
            assertTrue(command.toString(), granted.contains(command))
        }
        assertEquals(SessionResult.RESULT_SUCCESS, request(app, Player.COMMAND_SEEK_TO_NEXT))
        assertEquals(SessionResult.RESULT_SUCCESS, request(app, Player.COMMAND_SET_REPEAT_MODE))
    }

    @Test
    fun anotherAppsControllerCannotChangeWhatPlays() {
        val granted = commands(other)
        assertFalse(granted.contains(Player.COMMAND_SEEK_TO_NEXT))
        assertFalse(granted.contains(Player.COMMAND_CHANGE_MEDIA_ITEMS))
        // Play and pause stay open to the other app.
        assertTrue(granted.contains(Player.COMMAND_PLAY_PAUSE))
        assertEquals(SessionResult.RESULT_ERROR_PERMISSION_DENIED, request(other, Player.COMMAND_SEEK_TO_NEXT))
        // Items offered by another app come back as an empty list.
        val items = callback.onSetMediaItems(service.mediaSession, other, listOf(MediaItem.fromUri("https://127.0.0.1/x.mp3")), 0, 0L).get()
        assertTrue(items.mediaItems.isEmpty())
    }

    @Test
    fun minorModeLeavesEveryControllerOnlyPlayPauseAndStop() {
        // Locked at version 2 before onConnect, so the grants below are computed in minor mode.
        identity = VersionedMinorIdentity(2L, MinorIdentitySnapshot.Locked, null)
        val granted = commands(app)
        assertTrue(granted.contains(Player.COMMAND_PLAY_PAUSE))
        assertFalse(granted.contains(Player.COMMAND_SEEK_TO_NEXT))
        assertFalse(granted.contains(Player.COMMAND_SET_REPEAT_MODE))
        assertEquals(SessionResult.RESULT_ERROR_PERMISSION_DENIED, request(app, Player.COMMAND_SEEK_TO_PREVIOUS))
        assertEquals(SessionResult.RESULT_ERROR_PERMISSION_DENIED, request(app, Player.COMMAND_SET_REPEAT_MODE))
        // STOP is still allowed while previous and repeat are refused.
        assertEquals(SessionResult.RESULT_SUCCESS, request(app, Player.COMMAND_STOP))
    }
}
