package com.valratro.music.modules.account

import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.clickBeside
import com.valratro.music.modules.account.AccountApp.server
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.type
import com.valratro.music.modules.account.AccountApp.waitFor
import org.json.JSONObject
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
class RegisterTest : AccountTest() {
    @Test
    fun registerWithSmsCodeAndPassword() {
        AccountApp.start()
        click("快速注册")
        assertTrue(AccountApp.texts().toString(), waitFor("请设置密码"))
        type("请输入手机号", "13800000101")
        // Registering before a code was sent is refused.
        click("注 册")
        assertEquals("请重新获取验证码", toast())
        click("获取验证码")
        type("请设置密码", "secret1")
        type("请输入验证码", server.lastSmsCode("13800000101"))
        clickBeside("我已阅读并同意")
        click("注 册")
        assertEquals("注册成功", toast())
        assertTrue(waitFor("立即登录"))
        assertTrue(login("13800000101", "secret1").has("token"))
    }

    @Test
    fun registerWithAnImageCaptcha() {
        val activity = AccountApp.start()
        AccountApp.open(activity, "REGISTER_BY_IMAGE_CODE")
        assertTrue(AccountApp.texts().toString(), waitFor("手机号"))
        // A missing phone number is refused by the server, the captcha stays valid.
        type("请输入验证码", server.lastCaptcha())
        click("注册")
        assertEquals("请输入正确的手机号", toast())
        type("请输入手机号", "13800000102")
        click("注册")
        assertEquals("注册成功", toast())
        assertTrue(waitFor("立即登录"))
    }

    @Test
    fun resetThePasswordWithAnSmsCode() {
        AccountApp.registerUser("13800000103", "old111")
        AccountApp.start()
        click("忘记密码？")
        assertTrue(AccountApp.texts().toString(), waitFor("确 认 修 改"))
        type("请输入手机号", "13800000103")
        click("获取验证码")
        type("短信验证码", "000000")
        type("重置密码", "new222")
        // A wrong SMS code is refused.
        click("确 认 修 改")
        assertEquals("短信验证码错误", toast())
        type("000000", server.lastSmsCode("13800000103"))
        click("确 认 修 改")
        assertEquals("密码修改成功", toast())
        assertTrue(waitFor("立即登录"))
        assertTrue(login("13800000103", "new222").has("token"))
        assertFalse(login("13800000103", "old111").has("token"))
    }

    /** A password login from another device (it answers an image captcha first). */
    private fun login(phone: String, password: String): JSONObject {
        val uuid = JSONObject(AccountApp.get("account/captcha-image")).getString("uuid")
        return AccountApp.post("account/login-by-phone-and-password",
            """{"phone":"$phone","password":"$password","uuid":"$uuid","code":"${server.captchaAnswer(uuid)}"}""")
    }
}
