/*
 * Drives the account's 我的 pages through AccountApp's helpers as a signed-in user. Each test signs
 * in a phone number, starts the app on 首页, taps by visible text, and then checks the screen texts,
 * the latest toast and the stored session values. The order of taps matters, because each click
 * acts on whatever page the previous one left open. The logout and deactivation tests end by
 * reading TOKEN and the other session keys back from storage. The deactivation test also asks the
 * server directly, with the old token, for the user's info.
 */
package com.valratro.music.modules.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.valratro.music.AppTest
import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.shows
import com.valratro.music.modules.account.AccountApp.stored
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.type
import com.valratro.music.modules.account.AccountApp.waitFor
import java.io.File
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class MineTest : AppTest() {
    @Test
    fun mineShowsTheProfileAndLoggingOutClearsTheSession() {
        AccountApp.signIn("13800000301")
        AccountApp.start("首页")
        click("我的")
        // The screen texts are the failure message, so a miss shows what the page held instead.
        // The expected name follows the phone's last four digits: 13800000301 signs in and 用户0301
        // is expected.
        assertTrue(AccountApp.texts().toString(), waitFor("用户0301"))
        assertTrue(shows("13800000301"))
        // Cancelling the dialog keeps the user signed in.
        click("退出登录")
        click("取消")
        // The first 退出登录 dialog was dismissed with 取消, so the profile name must still be there.
        assertTrue(shows("用户0301"))
        click("退出登录")
        click("确认")
        assertTrue(AccountApp.texts().toString(), waitFor("立即登录"))
        // After 确认, each session key reads back as an empty string.
        assertEquals("", stored("TOKEN"))
        assertEquals("", stored("USER_ID"))
        assertEquals("", stored("PHONE_NUMBER"))
    }

    @Test
    fun changeTheNicknameAndPickAnAvatar() {
        AccountApp.signIn("13800000302")
        val activity = AccountApp.start("首页")
        click("我的")
        assertTrue(waitFor("用户0302"))
        click("用户0302")
        assertTrue(AccountApp.texts().toString(), waitFor("个人资料"))
        click("昵称")
        assertTrue(AccountApp.texts().toString(), waitFor("设置昵称"))
        // An empty nickname is refused.
        type("用户0302", "")
        click("确定")
        assertEquals("昵称不能为空", toast())
        // type finds a field by the text it shows. The prefilled nickname located the field above,
        // and once it was cleared the hint 请输入昵称 is what identifies it.
        type("请输入昵称", "晨跑的人")
        click("确定")
        // The success toast comes only after the empty attempt was refused, so the same dialog
        // served both checks.
        assertEquals("更新昵称成功", toast())
        assertTrue(AccountApp.texts().toString(), waitFor("晨跑的人"))

        click("晨跑的人")
        click("头像")
        assertTrue(shows("更换头像"))
        click("更换头像")
        // The tap must have started an activity for result, and its intent is needed to route the
        // photo back to that same request.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertTrue("no photo picker", pick != null)
        val photo = File(activity.cacheDir, "avatar.png")
        // A real 8x8 PNG is written to the cache, so the result points at a file that decodes as
        // an image.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // One step of app time lets the result be handled before the sheet's state is checked.
        AccountApp.advance(1)
        assertFalse(shows("更换头像"))
        assertTrue(shows("个人资料"))
    }

    @Test
    fun moreSettingsFeedbackPrivacyPolicyAndDeactivation() {
        val token = AccountApp.signIn("13800000401")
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
        // Both conditions are checked in one wait: the policy page is up and the settings entry
        // 注销账号 is no longer shown.
        assertTrue(AccountApp.texts().toString(), waitFor("隐私政策") && !shows("注销账号"))
        AccountApp.back(activity)
        assertTrue(shows("注销账号"))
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
        // With the old token, the server's user info for the deactivated account no longer carries
        // a nick field.
        assertTrue(AccountApp.get("user/simple-user-info", token).let { !JSONObject(it).has("nick") })
    }
}
