package com.valratro.music.modules.account

import android.app.Application
import androidhost.AndroidKeyStoreProvider
import com.valratro.music.mediaplayer.service.MusicService
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import starthost.Host

/** What every account test has around it: the server, the bound MusicService, a fresh install. */
abstract class AccountTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun host() {
            AndroidKeyStoreProvider.install()
            Host.startServer()
        }
    }

    @Before
    fun bindService() {
        AccountApp.freshInstall()
        Host.bindMediaSessionService(RuntimeEnvironment.getApplication() as Application, MusicService::class.java)
    }

    @After
    fun stopService() = Host.stopBoundService()
}
