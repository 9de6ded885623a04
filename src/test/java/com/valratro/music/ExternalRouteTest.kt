package com.valratro.music

import android.content.Intent
import androidhost.AndroidKeyStoreProvider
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

/** A route asked for from outside (intent extra): opened after startup, refused in minor mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ExternalRouteTest {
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

    private fun route(route: String) =
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(MainActivity.EXTRA_REQUESTED_ROUTE, route)

    private fun agreeToTerms() {
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.click("同意"))
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.click("同意"))
        Host.advance(Duration.ofSeconds(4))
    }

    @Test
    fun routeRequestedAtLaunchOpensAfterTheSplash() {
        Host.launch(MainActivity::class.java, route("MINOR_POLICY"))
        agreeToTerms()
        assertTrue(Host.texts().toString(), "未成年人保护规则" in Host.texts())
    }

    @Test
    fun adultRouteRequestedInMinorModeEndsOnTheBlockedPage() {
        val activity = Host.launch(MainActivity::class.java)
        agreeToTerms()
        assertTrue(Host.click("开启未成年人模式"))
        Host.advance(Duration.ofSeconds(1))
        Host.type("minor_age", "10")
        Host.type("minor_pin", "246810")
        Host.type("minor_pin_confirm", "246810")
        Host.tap("minor_policy")
        Host.tap("minor_guardian")
        Host.tap("minor_setup_submit")
        Host.advance(Duration.ofSeconds(3))
        assertTrue(Host.texts().toString(), "未成年人音乐" in Host.texts())

        activity.newIntent(route("SCENE"))
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.texts().toString(), "未成年人模式已锁定" in Host.texts())
        assertTrue("场景标签" !in Host.texts())
    }
}
