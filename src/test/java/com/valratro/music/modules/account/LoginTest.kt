/*
 * Each test prepares its account on the server through AccountApp, then starts the app or opens a
 * page by route. It fills fields found by their hint, reads the toast each tap gives, and ends by
 * checking the stored session or a login from another device. Wrong inputs made with slip let one
 * test run the refusal path first and the success path after it.
 */
package com.valratro.music.modules.account

import com.auth0.android.jwt.JWT
import com.valratro.music.AppTest
import com.valratro.music.modules.account.AccountApp.app
import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.clickBeside
import com.valratro.music.modules.account.AccountApp.newCaptcha
import com.valratro.music.modules.account.AccountApp.requestSmsCode
import com.valratro.music.modules.account.AccountApp.server
import com.valratro.music.modules.account.AccountApp.slip
import com.valratro.music.modules.account.AccountApp.stored
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.type
import com.valratro.music.modules.account.AccountApp.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import wechathost.WeChatHost

class LoginTest : AppTest() {
    @Test
    fun passwordLoginWithImageCaptchaStoresTheTokenAndItsClaims() {
        AccountApp.registerUser("13800000001", "secret1")
        // Reading the captcha before start lets newCaptcha wait for the one the login page loads,
        // not an older one.
        val before = server.lastCaptcha()
        AccountApp.start()
        val captcha = newCaptcha(before)
        type("请输入手机号", "13800000001")
        type("请输入密码", "secret1")
        // slip makes the captcha wrong in every digit.
        type("请输入验证码", slip(captcha))
        clickBeside("我已阅读并同意")
        // A wrong captcha is refused and a new captcha is fetched.
        click("立即登录")
        assertEquals("图形验证码错误", toast())
        // The field is found by the wrong captcha it now holds and is filled with the captcha
        // fetched after the refusal.
        type(slip(captcha), newCaptcha(captcha))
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
        AccountApp.start()
        // The route opens the code-login page on the running activity.
        AccountApp.open("LOGIN_BY_CODE")
        assertTrue(AccountApp.texts().toString(), waitFor("验证码登录"))
        click("立即登录")
        // Tapping login with nothing filled in gives the phone-number toast first.
        assertEquals("请输入手机号", toast())
        type("请输入手机号", "13800000002")
        type("请输入验证码", requestSmsCode("13800000002"))
        // On this page the check circle is found by the full agreement text.
        clickBeside("我已阅读并同意用户协议与隐私协议")
        click("立即登录")
        assertTrue(AccountApp.texts().toString(), waitFor("首页"))
        assertEquals("13800000002", stored("PHONE_NUMBER"))
        assertEquals(JWT(stored("TOKEN")).getClaim(AccountApp.NAME_ID).asString(), stored("USER_ID"))
    }

    @Test
    fun decliningTheUserAgreementClosesTheApp() {
        val activity = AccountApp.launch()
        assertTrue(waitFor("拒绝"))
        click("拒绝")
        // isFinishing is read right after the tap's one second of app time.
        assertTrue(activity.isFinishing)
        // The protocol flag is not stored as accepted.
        assertEquals("", stored("AGREE_PROTOCOL"))
    }

    @Test
    fun registerWithSmsCodeAndPassword() {
        AccountApp.start()
        click("快速注册")
        assertTrue(AccountApp.texts().toString(), waitFor("请设置密码"))
        type("请输入手机号", "13800000101")
        // Registering before a code was sent is refused.
        click("注 册")
        assertEquals("请重新获取验证码", toast())
        val code = requestSmsCode("13800000101")
        type("请设置密码", "secret1")
        type("请输入验证码", code)
        clickBeside("我已阅读并同意")
        click("注 册")
        assertEquals("注册成功", toast())
        assertTrue(waitFor("立即登录"))
        // A login from another device now answers a token, so the password was saved.
        assertTrue(login("13800000101", "secret1").has("token"))
    }

    @Test
    fun registerWithAnImageCaptcha() {
        val before = server.lastCaptcha()
        AccountApp.start()
        // The login page's captcha is recorded so that the register page's own captcha can be told
        // from it.
        val loginCaptcha = newCaptcha(before)
        AccountApp.open("REGISTER_BY_IMAGE_CODE")
        assertTrue(AccountApp.texts().toString(), waitFor("手机号"))
        // A missing phone number is refused by the server, the captcha stays valid.
        type("请输入验证码", newCaptcha(loginCaptcha))
        click("注册")
        assertEquals("请输入正确的手机号", toast())
        type("请输入手机号", "13800000102")
        // The same captcha is accepted on the retry, after the refusal.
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
        val code = requestSmsCode("13800000103")
        type("短信验证码", slip(code))
        type("重置密码", "new222")
        // A wrong SMS code is refused.
        click("确 认 修 改")
        assertEquals("短信验证码错误", toast())
        // The field is retyped by finding it through the wrong code it holds.
        type(slip(code), code)
        click("确 认 修 改")
        assertEquals("密码修改成功", toast())
        assertTrue(waitFor("立即登录"))
        assertTrue(login("13800000103", "new222").has("token"))
        // post does not throw on a refused login, so the old password gives a body without a
        // token.
        assertFalse(login("13800000103", "old111").has("token"))
    }

    /** A password login from another device (it answers an image captcha first). */
    private fun login(phone: String, password: String): JSONObject {
        // The uuid from captcha-image is answered with the server's own answer for it, so no image
        // needs reading.
        val uuid = JSONObject(AccountApp.get("account/captcha-image")).getString("uuid")
        return AccountApp.post("account/login-by-phone-and-password",
            """{"phone":"$phone","password":"$password","uuid":"$uuid","code":"${server.captchaAnswer(uuid)}"}""")
    }

    @Test
    fun aNewWechatUserBindsAPhoneAndIsSignedIn() {
        // Installing WeChatHost gives the app a WeChat app to send its auth request to.
        WeChatHost.install(app)
        AccountApp.start()
        clickBeside("我已阅读并同意")
        // The WeChat icon has no text, so it is found as the first clickable below the
        // login-method heading.
        AccountApp.clickBelow("选择登录方式")
        // A phone that has never been bound leads to the binding page.
        WeChatHost.answerAuth(app, AccountApp.weChatRequest())
        assertTrue(AccountApp.texts().toString(), waitFor("绑定手机号"))
        type("请输入手机号", "13800000201")
        // Binding before a code was sent is refused.
        click("一键绑定")
        assertEquals("请重新获取验证码", toast())
        type("请输入验证码", requestSmsCode("13800000201"))
        click("一键绑定")
        assertTrue(AccountApp.texts().toString(), waitFor("首页"))
        assertEquals("13800000201", stored("PHONE_NUMBER"))
        // The token issued after binding carries the bound phone in its phone_number claim.
        assertEquals("13800000201", JWT(stored("TOKEN")).getClaim("phone_number").asString())
    }
}
