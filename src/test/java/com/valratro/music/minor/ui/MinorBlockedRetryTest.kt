/*
 * Each test enables minor mode through `MinorApp`, forces the app into the locked state by a
 * different route, then unlocks with the guardian's PIN on the blocked page. Both tests check the
 * mode state held by the view model as well as the texts shown.
 */
package com.valratro.music.minor.ui

import com.valratro.music.AppTest
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.ui.MinorApp.click
import com.valratro.music.minor.ui.MinorApp.state
import com.valratro.music.minor.ui.MinorApp.tab
import com.valratro.music.minor.ui.MinorApp.token
import com.valratro.music.minor.ui.MinorApp.waitFor
import com.valratro.music.minor.ui.MinorApp.waitUntil
import com.valratro.music.minor.ui.MinorApp.withPin
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import starthost.Host
import stubserver.StubServer

/**
 * The blocked screen and its retry: an exit that cannot reach the server locks, and the guardian
 * finishes it once the server answers again; a session the server ended locks, and the guardian's
 * PIN leaves minor mode from there. The server is stopped and started again on the same
 * address here, so this runs in a JVM of its own, away from the other minor-mode tests.
 */
class MinorBlockedRetryTest : AppTest() {
    @Test
    fun unfinishedExitLocksAndTheGuardianRetriesOnceOnline() {
        MinorApp.enable(age = 10)
        tab("家长管理")
        waitFor("退出未成年人模式")
        // The connection to the server is lost: the exit cannot revoke the session.
        val server = Host.startServer()
        // The server is stopped before the exit, so the exit's revoke call fails.
        server.stop()
        withPin("退出未成年人模式")
        waitFor("未成年人模式已锁定")
        waitFor("网络撤销未完成，已锁定；请联网后验证PIN重试")
        // `TRANSITION_PENDING` marks an exit that has not finished, as opposed to the
        // `SESSION_INVALID` lock of the second test.
        assertEquals(MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING), state)

        // Back online (the same address and certificate): the retry behind the PIN finishes the exit.
        StubServer.start(server.port(), server.dataDir())
        waitFor("验证PIN并重试")
        // A blocked page still fading out after the earlier navigations holds a button of its own: the
        // guardian uses the one page left once they settle.
        waitUntil("pages still in transition") { Host.texts().count { it == "验证PIN并重试" } == 1 }
        withPin("验证PIN并重试")
        // Only a retry that reaches the server leads to `Disabled`.
        waitUntil("minor mode not left") { state == MinorModeState.Disabled }
        waitFor("立即登录")
    }

    @Test
    fun sessionEndedByTheServerLocksAndTheGuardianLeaves() {
        MinorApp.enable(age = 10)
        // The server ends the session on its side; the next call of the app is refused with 401.
        OkHttpClient().newCall(Request.Builder().url(Host.startServer().apiBase() + "minor/session/revoke")
            .header("X-Minor-Session", token).post(ByteArray(0).toRequestBody()).build()).execute().close()
        // Changing tab makes the app call the server again, and the server's refusal of that call
        // produces the lock.
        tab("分类")
        waitUntil("not locked") { state == MinorModeState.Locked(MinorModeState.Locked.Reason.SESSION_INVALID) }
        waitFor("未成年人模式已锁定")
        // The page tells of the lock, not of the enabling before it (which the setup page shows while it fades out).
        waitFor("保护状态或会话不可用，成人功能保持关闭。")
        // Waits for the enabling text to go as well, so only the blocked page remains.
        waitUntil("the enabling still told") { "未成年人模式已开启" !in Host.texts() }

        // The guardian's PIN on the blocked page leaves minor mode: the login page shows.
        waitFor("验证PIN并重试")
        waitUntil("pages still in transition") { Host.texts().count { it == "验证PIN并重试" } == 1 }
        // The PIN dialog's dismiss button closes it; a wrong PIN is told on the page.
        click("验证PIN并重试")
        click("取消")
        waitUntil("PIN dialog still open") { "确认" !in Host.texts() }
        // One wrong PIN is far below the five that lock the gate, so the correct PIN right after
        // it is still accepted.
        withPin("验证PIN并重试", pin = "111111")
        waitFor("PIN错误")
        withPin("验证PIN并重试")
        waitUntil("minor mode not left") { state == MinorModeState.Disabled }
        waitFor("立即登录")
    }
}
