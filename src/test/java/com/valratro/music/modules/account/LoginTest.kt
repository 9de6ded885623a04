package com.valratro.music.modules.account

import android.app.Application
import androidhost.AndroidKeyStoreProvider
import com.auth0.android.jwt.JWT
import com.valratro.music.mediaplayer.service.MusicService
import com.valratro.music.modules.account.AccountApp.advance
import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.clickBeside
import com.valratro.music.modules.account.AccountApp.server
import com.valratro.music.modules.account.AccountApp.stored
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.type
import com.valratro.music.modules.account.AccountApp.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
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
import starthost.Host

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class LoginTest {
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
        Host.bindMediaSessionService(RuntimeEnvironment.getApplication() as Application, MusicService::class.java)
    }

    @After
    fun stopService() = Host.stopBoundService()

    @Test
    fun passwordLoginWithImageCaptchaStoresTheTokenAndItsClaims() {
        AccountApp.registerUser("13800000001", "secret1")
        AccountApp.start()
        type("请输入手机号", "13800000001")
        type("请输入密码", "secret1")
        type("请输入验证码", "0000")
        clickBeside("我已阅读并同意")
        // A wrong captcha is refused and a new captcha is fetched.
        click("立即登录")
        advance(1)
        assertEquals("图形验证码错误", toast())
        type("0000", server.lastCaptcha())
        click("立即登录")
        assertTrue(AccountApp.texts().toString(), waitFor("首页"))
        val token = stored("TOKEN")
        val jwt = JWT(token)
        assertEquals(jwt.subject ?: jwt.getClaim("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/nameidentifier").asString(), stored("USER_ID"))
        assertEquals("13800000001", stored("PHONE_NUMBER"))
    }
}
