package com.valratro.music.minor.ui

import com.valratro.music.AppTest
import com.valratro.music.StartSteps
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.ui.MinorApp.active
import com.valratro.music.minor.ui.MinorApp.click
import com.valratro.music.minor.ui.MinorApp.clickInRow
import com.valratro.music.minor.ui.MinorApp.minorGet
import com.valratro.music.minor.ui.MinorApp.state
import com.valratro.music.minor.ui.MinorApp.tab
import com.valratro.music.minor.ui.MinorApp.token
import com.valratro.music.minor.ui.MinorApp.type
import com.valratro.music.minor.ui.MinorApp.waitFor
import com.valratro.music.minor.ui.MinorApp.waitUntil
import com.valratro.music.minor.ui.MinorApp.withPin
import com.valratro.music.modules.ContentTestHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import starthost.Host

/**
 * Minor mode as a guardian and a child use it: MainActivity, the app's own DI graph and the
 * replacement server. The server's minor sessions last 50 minutes here, so every session is
 * within the last hour in which a guardian's PIN renews it.
 */
class MinorModeJobsTest : AppTest() {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            System.setProperty("stub.server.minorSessionMinutes", "50")
            Host.startServer()
        }
    }

    @Test
    fun guardianEnablesMinorModeOnTheSetupPage() {
        MinorApp.enable(age = 10)
        assertEquals(MinorAgeBand.AGE_8_11, active.settings.ageBand)
        // The server holds a session for ages 8-11: its categories are graded for that band.
        val (code, categories) = minorGet("minor/classifications?SkipCount=0&MaxResultCount=100", token)
        assertEquals(200, code)
        assertTrue(categories, "儿歌" in categories && "校园" !in categories)
    }

    @Test
    fun childBrowsesGradedMusicKeepsFavouritesAndPlays() {
        MinorApp.enable(age = 10)
        MinorApp.allowTonight()
        tab("首页")
        waitFor("小星星")
        assertFalse("逆风" in Host.texts())
        clickInRow("小星星", "收藏")

        tab("分类")
        waitFor("儿歌")
        assertTrue("轻音乐" in Host.texts())
        assertFalse("校园" in Host.texts() || "流行" in Host.texts())
        click("儿歌")
        waitFor("刷牙歌")

        tab("收藏")
        waitFor("本机未成年人收藏")
        waitFor("小星星")
        clickInRow("小星星", "播放")
        // The start is handed to the player's looper under a one-second watchdog: the looper runs
        // steadily meanwhile, as on a device.
        Host.advance(Duration.ofSeconds(3))
        waitFor("未成年人播放页")
        // The server found the song fit for the child's age: the player holds it, the page names it.
        waitUntil("song not in the player") { MinorApp.common.currentMediaTitle.value == "小星星" }
        assertEquals(listOf("小星星"), MinorApp.common.musicList.value.map { it.name })
        assertTrue("小星星" in Host.texts())

        // Back on the favourites, the row's other button takes the song out of them.
        ContentTestHost.back()
        waitFor("本机未成年人收藏")
        clickInRow("小星星", "取消收藏")
        waitUntil("still a favourite") { "小星星" !in Host.texts() }
    }

    @Test
    fun parentPageActionsNeedTheGuardianPin() {
        MinorApp.enable(age = 10)
        val oldToken = token
        val oldExpiry = active.sessionExpiresAt
        tab("家长管理")
        waitFor("查看使用记录")

        withPin("查看使用记录", pin = "111111")
        waitFor("PIN错误")
        assertFalse(Host.texts().any { it.startsWith("近7日使用") })

        withPin("查看使用记录")
        waitUntil("no usage history") { Host.texts().any { it.startsWith("近7日使用") } }
        // The verified PIN renewed the session.
        assertNotEquals(oldToken, token)
        assertTrue(active.sessionExpiresAt.isAfter(oldExpiry))
        assertEquals(401, minorGet("minor/classifications", oldToken).first)

        type("每日时长", "90")
        // The guardian takes a while: the child's usage is counted and stored meanwhile.
        val usage = active.currentUsage
        assertTrue(StartSteps.until(Duration.ofSeconds(20)) { active.currentUsage != usage })
        withPin("更改每日时长")
        waitFor("每日时长已更新为90分钟")
        assertEquals(90, active.settings.dailyLimitMinutes)

        type("增加时长分钟数", "30")
        withPin("今日增加时长")
        waitFor("今日已增加30分钟")
        assertEquals(30, active.settings.extraMinutesToday)

        withPin("授予今晚例外")
        waitFor("今夜使用例外已授予")
        assertTrue(active.settings.nightExemptionDate != null)

        // An empty age is refused on the page; the child is not sent to the blocked screen.
        withPin("切换年龄段")
        waitFor("年龄必须在0到17周岁之间")
        assertTrue(state is MinorModeState.Active)
        type("目标年龄段", "16")
        withPin("切换年龄段")
        waitUntil("age band not switched") { (state as? MinorModeState.Active)?.settings?.ageBand == MinorAgeBand.AGE_16_17 }
        waitFor("未成年人音乐")
    }

    @Test
    fun policyPageLeadsToAComplaintWithItsQueryCode() {
        MinorApp.enable(age = 10)
        tab("家长管理")
        click("保护规则与隐私摘要")
        waitFor("未成年人保护规则")
        assertTrue(Host.texts().toString(), "年龄段：AGE_8_11" in Host.texts())
        click("投诉")
        waitFor("未成年人内容投诉")
        click("隐私保护")
        type("说明", "这首歌的歌词不适合儿童")
        // The optional field carries the content the complaint is about (a song id).
        type("相关内容ID（可选）", "a5000000-0000-4000-8000-000000000007")
        click("提交投诉")
        waitUntil("no query code") { Host.texts().any { it.matches(Regex("查询码：[A-Z2-7]{16}")) } }
    }

    @Test
    fun guardianLeavesMinorModeFromTheParentPage() {
        MinorApp.enable(age = 10)
        val session = token
        tab("家长管理")
        waitFor("退出未成年人模式")
        withPin("退出未成年人模式")
        waitUntil("minor mode not left") { state == MinorModeState.Disabled }
        // Back to the adult side, which asks for a login.
        waitFor("立即登录")
        waitUntil("minor pages still shown") { "未成年人音乐" !in Host.texts() }
        // The session the child had is no longer accepted by the server.
        assertEquals(401, minorGet("minor/classifications", session).first)
    }
}
