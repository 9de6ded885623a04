/*
 * Base for the full-app tests: rendering is native, Conscrypt is off, the Application is created
 * lazily, and the screen is 360×640 dp at xxhdpi. For each test, the server, a fresh process and a
 * bound MusicService come up in that order, and endApp tears the app down afterwards.
 */
package com.valratro.music

import androidhost.AndroidKeyStoreProvider
import com.valratro.music.mediaplayer.service.MusicService
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowChoreographer
import starthost.Host

/**
 * The set-up of the tests through the app as it is joined (MainActivity, the real DI graph, the
 * replacement server): each test starts as a new install whose MusicService is bound as the OS
 * binds it. A class with server settings sets them and starts the server in its own @BeforeClass.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class AppTest {
    companion object {
        /**
         * Installed once per class, before any of its tests runs.
         */
        @JvmStatic
        @BeforeClass
        fun keyStore() = AndroidKeyStoreProvider.install()
    }

    @Before
    open fun freshInstall() {
        Host.startServer()
        // Frames wait for the clock, as Host.launch has them, before the main looper runs here:
        // an earlier test's app, still composed in this JVM, can't spin through frames.
        ShadowChoreographer.setPaused(true)
        Host.freshProcess()
        // Bound after freshProcess, so the service is bound on the new process's application.
        Host.bindMediaSessionService(RuntimeEnvironment.getApplication(), MusicService::class.java)
    }

    @After
    open fun endApp() = Host.endApp()
}
