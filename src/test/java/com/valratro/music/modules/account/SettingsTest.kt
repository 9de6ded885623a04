package com.valratro.music.modules.account

import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.shows
import com.valratro.music.modules.account.AccountApp.stored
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
class SettingsTest : AccountTest() {
    @Test
    fun feedbackAndThePrivacyPolicyFromMoreSettings() {
        AccountApp.signIn("13800000401")
        val activity = AccountApp.start("首页")
        click("我的")
        click("更多设置")
        click("建议反馈")
        assertTrue(AccountApp.texts().toString(), waitFor("请输入反馈内容"))
        // A feedback without a title is refused.
        click("提交")
        assertEquals("请输入标题", toast())
        type("请输入标题", "播放")
        type("请输入反馈内容", "希望增加睡眠定时")
        click("提交")
        assertEquals("提交成功", toast())
        assertTrue(waitFor("隐私政策"))
        click("隐私政策")
        assertTrue(AccountApp.texts().toString(), waitFor("隐私政策") && !shows("注销账号"))
        AccountApp.back(activity)
        assertTrue(shows("注销账号"))
    }

    @Test
    fun deactivatingTheAccountSignsOut() {
        val token = AccountApp.signIn("13800000402")
        AccountApp.start("首页")
        click("我的")
        click("更多设置")
        click("注销账号")
        click("申请注销")
        // Cancelling the dialog keeps the account.
        click("取消")
        assertTrue(shows("申请注销"))
        click("申请注销")
        click("确认")
        assertEquals("注销成功", toast())
        assertTrue(AccountApp.texts().toString(), waitFor("立即登录"))
        assertEquals("", stored("TOKEN"))
        assertTrue(AccountApp.get("user/simple-user-info", token).let { !JSONObject(it).has("nick") })
    }
}
