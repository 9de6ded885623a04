/*
 * Drives the real app through Host against the stub server. A token is fetched over plain OkHttp
 * and written to the app's datastore before MainActivity launches, so the first start already
 * holds a login. The test then steps through consent, the minor-mode prompt and the version notice
 * with StartSteps. Finally it restarts the activity to check what stayed stored.
 */
package com.valratro.music

import com.valratro.music.datastore.put
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import starthost.Host
import stubserver.StubServer

/**
 * Adult mode: declining minor mode on the first run and holding a login leads to HOME with the
 * four bottom tabs, where the upgrade notice, once dismissed, stays away; the agreements and the
 * login stay stored for the next start.
 */
class AdultStartTest : AppTest() {
    /**
     * Read anew on every use, returning whatever Host.startServer() gives.
     */
    private val server: StubServer get() = Host.startServer()

    /** A user of the server, signed in with an SMS code; returns the token the app keeps. */
    private fun signedInToken(phone: String): String {
        val http = OkHttpClient()
        // Sends a JSON body, or none when body is null as for GET, and parses the reply as a JSON
        // object.
        fun call(method: String, path: String, body: String? = null): JSONObject {
            val request = Request.Builder().url(server.apiBase() + path)
                .method(method, body?.toRequestBody("application/json".toMediaType())).build()
            return http.newCall(request).execute().use { JSONObject(it.body!!.string()) }
        }
        val uuid = call("POST", "account/captcha-phone", """{"phone":"$phone"}""").getString("uuid")
        // Registration needs the uuid from the captcha request and the SMS code the stub last
        // recorded for this phone.
        call("POST", "account/register", """{"phone":"$phone","uuid":"$uuid","code":"${server.lastSmsCode(phone)}","password":"secret1"}""")
        // A login code is requested before the login call reads lastSmsCode again.
        call("GET", "account/login-captcha?phone=$phone")
        return call("POST", "account/login-by-captcha", """{"phone":"$phone","captcha":"${server.lastSmsCode(phone)}"}""").getString("token")
    }

    @Test
    fun declinedMinorModeWithALoginShowsHomeWithItsTabsAndIsRemembered() {
        // The token is stored under TOKEN before launch, so the app starts with this login.
        runBlocking { put(RuntimeEnvironment.getApplication(), "TOKEN", signedInToken("13800000001")) }
        val first = Host.launch(MainActivity::class.java)
        StartSteps.agree()
        assertTrue(Host.texts().toString(), StartSteps.shows("暂不开启"))
        assertTrue(Host.click("暂不开启"))
        // HOME tells of the server's newer version; the notice is dismissed.
        assertTrue(Host.texts().toString(), StartSteps.shows("知道了"))
        assertTrue(Host.click("知道了"))
        // Waits for the notice to close before looking for the tabs.
        assertTrue(StartSteps.until { "知道了" !in Host.texts() })
        val tabs = listOf("首页", "分类", "收藏", "我的")
        assertTrue(Host.texts().toString(), StartSteps.until { Host.texts().containsAll(tabs) })

        assertTrue(Host.click("我的"))
        assertTrue(Host.texts().toString(), StartSteps.shows("用户0001"))
        // Back on HOME, the dismissed notice stays away though home asks for the version again.
        assertTrue(Host.click("首页"))
        assertTrue(Host.texts().toString(), StartSteps.until { "热歌榜" in Host.texts() && "用户0001" !in Host.texts() })
        // Two seconds of app time give a repeated version check room to answer before the test
        // looks for the notice.
        Host.advance(Duration.ofSeconds(2))
        assertFalse(Host.texts().toString(), "知道了" in Host.texts())

        // A second start asks for nothing again and lands on HOME.
        first.pause().stop().destroy()
        Host.launch(MainActivity::class.java)
        assertTrue(Host.texts().toString(), StartSteps.until { Host.texts().containsAll(tabs) })
        // No 同意 on screen means neither agreement is asked for again.
        assertFalse(Host.texts().toString(), "同意" in Host.texts())
    }
}
