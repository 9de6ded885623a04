package com.valratro.music.minor.ui

import androidhost.AndroidKeyStoreProvider
import com.valratro.music.mediaplayer.service.MusicService
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.ui.MinorApp.state
import com.valratro.music.minor.ui.MinorApp.tab
import com.valratro.music.minor.ui.MinorApp.waitFor
import com.valratro.music.minor.ui.MinorApp.waitUntil
import com.valratro.music.minor.ui.MinorApp.withPin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import starthost.Host
import stubserver.StubServer

/**
 * The blocked screen and its retry: an exit that cannot reach the server locks, and the guardian
 * finishes it once the server answers again. The server is stopped and started again on the same
 * address here, so this runs in a JVM of its own, away from the other minor-mode tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class MinorBlockedRetryTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun host() {
            AndroidKeyStoreProvider.install()
            Host.startServer()
        }
    }

    @Before
    fun freshInstall() {
        Host.freshProcess()
        Host.bindMediaSessionService(RuntimeEnvironment.getApplication(), MusicService::class.java)
    }

    @After
    fun stopService() = Host.stopBoundService()

    @Test
    fun unfinishedExitLocksAndTheGuardianRetriesOnceOnline() {
        MinorApp.enable(age = 10)
        tab("家长管理")
        waitFor("退出未成年人模式")
        // The connection to the server is lost: the exit cannot revoke the session.
        val server = Host.startServer()
        server.stop()
        withPin("退出未成年人模式")
        waitFor("未成年人模式已锁定")
        waitFor("网络撤销未完成，已锁定；请联网后验证PIN重试")
        assertEquals(MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING), state)

        // Back online (the same address and certificate): the retry behind the PIN finishes the exit.
        StubServer.start(server.port(), server.dataDir())
        waitFor("验证PIN并重试")
        withPin("验证PIN并重试")
        waitUntil("minor mode not left") { state == MinorModeState.Disabled }
        waitFor("立即登录")
    }
}
