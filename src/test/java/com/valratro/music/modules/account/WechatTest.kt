package com.valratro.music.modules.account

import com.auth0.android.jwt.JWT
import com.valratro.music.modules.account.AccountApp.app
import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.clickBeside
import com.valratro.music.modules.account.AccountApp.server
import com.valratro.music.modules.account.AccountApp.stored
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.type
import com.valratro.music.modules.account.AccountApp.waitFor
import wechathost.WeChatHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class WechatTest : AccountTest() {
    @Test
    fun aNewWechatUserBindsAPhoneAndIsSignedIn() {
        WeChatHost.install(app)
        AccountApp.start()
        clickBeside("我已阅读并同意")
        AccountApp.clickBelow("选择登录方式")
        val request = WeChatHost.nextRequest(app)
        assertTrue("no sign-in request", request != null)
        WeChatHost.answerAuth(app, request!!)
        AccountApp.advance(2)
        assertTrue(AccountApp.texts().toString(), waitFor("绑定手机号"))
        type("请输入手机号", "13800000201")
        // Binding before a code was sent is refused.
        click("一键绑定")
        assertEquals("请重新获取验证码", toast())
        click("获取验证码")
        type("请输入验证码", server.lastSmsCode("13800000201"))
        click("一键绑定")
        assertTrue(AccountApp.texts().toString(), waitFor("首页"))
        assertEquals("13800000201", stored("PHONE_NUMBER"))
        assertEquals("13800000201", JWT(stored("TOKEN")).getClaim("phone_number").asString())
    }
}
