package com.valratro.music.modules.account

import com.auth0.android.jwt.JWT
import com.valratro.music.modules.account.AccountApp.advance
import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.clickBeside
import com.valratro.music.modules.account.AccountApp.server
import com.valratro.music.modules.account.AccountApp.stored
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.type
import com.valratro.music.modules.account.AccountApp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import starthost.Host

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class LoginTest : AccountTest() {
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
        // The token and the user id and phone its claims carry are stored.
        val jwt = JWT(stored("TOKEN"))
        assertTrue(stored("USER_ID").isNotEmpty())
        assertEquals(jwt.getClaim(AccountApp.NAME_ID).asString(), stored("USER_ID"))
        assertEquals("13800000001", stored("PHONE_NUMBER"))
    }

    @Test
    fun smsCodeLoginOpenedByARouteRequest() {
        AccountApp.registerUser("13800000002", "secret1")
        val activity = AccountApp.start()
        AccountApp.open(activity, "LOGIN_BY_CODE")
        assertTrue(AccountApp.texts().toString(), waitFor("验证码登录"))
        click("立即登录")
        assertEquals("请输入手机号", toast())
        type("请输入手机号", "13800000002")
        click("获取验证码")
        type("请输入验证码", server.lastSmsCode("13800000002"))
        clickBeside("我已阅读并同意用户协议与隐私协议")
        click("立即登录")
        assertTrue(AccountApp.texts().toString(), waitFor("首页"))
        assertEquals("13800000002", stored("PHONE_NUMBER"))
        assertEquals(JWT(stored("TOKEN")).getClaim(AccountApp.NAME_ID).asString(), stored("USER_ID"))
    }

    @Test
    fun decliningTheUserAgreementClosesTheApp() {
        val activity = AccountApp.launch()
        advance(1)
        click("拒绝")
        assertTrue(activity.isFinishing)
        assertEquals("", stored("AGREE_PROTOCOL"))
    }
}
