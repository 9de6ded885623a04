package com.valratro.music.app

import android.app.Application
import androidhost.AndroidKeyStoreProvider
import com.valratro.music.MainActivity
import com.valratro.music.mediaplayer.service.MusicService
import java.time.Duration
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import starthost.Host

/** The app as it starts on a device: App and MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStartTest {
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
        Host.bindMediaSessionService(RuntimeEnvironment.getApplication() as Application, MusicService::class.java)
    }

    @After
    fun stopService() = Host.stopBoundService()

    @Test
    fun firstRunAsksForConsentThenOffersMinorMode() {
        Host.launch(MainActivity::class.java)
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.texts().toString(), "同意" in Host.texts())
        // The user agreement, then the privacy policy.
        assertTrue(Host.click("同意"))
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.click("同意"))
        // The splash hands over to the startup routing; a first run gets the minor-mode prompt.
        Host.advance(Duration.ofSeconds(4))
        val texts = Host.texts()
        assertTrue(texts.toString(), "开启未成年人模式" in texts && "暂不开启" in texts)
        assertTrue(Host.click("开启未成年人模式"))
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.texts().toString(), Host.texts().any { it.contains("PIN") })
    }
}
