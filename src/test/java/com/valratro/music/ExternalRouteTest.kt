package com.valratro.music

import android.content.Intent
import androidhost.AndroidKeyStoreProvider
import com.valratro.music.mediaplayer.service.MusicService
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

    @Test
    fun routeRequestedAtLaunchOpensAfterTheSplash() {
        Host.launch(MainActivity::class.java, route("MINOR_POLICY"))
        StartSteps.agree()
        assertTrue(Host.texts().toString(), StartSteps.shows("未成年人保护规则"))
    }

    @Test
    fun adultRouteRequestedInMinorModeEndsOnTheBlockedPage() {
        val activity = Host.launch(MainActivity::class.java)
        StartSteps.agree()
        StartSteps.enableMinorMode()

        activity.newIntent(route("SCENE"))
        assertTrue(Host.texts().toString(), StartSteps.shows("未成年人模式已锁定"))
        assertTrue("场景标签" !in Host.texts())
    }
}
