package com.valratro.music.modules.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.View
import android.view.ViewGroup
import com.valratro.music.MainActivity
import com.auth0.android.jwt.JWT
import com.valratro.music.datastore.get
import com.valratro.music.datastore.put
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import starthost.Host
import stubserver.StubServer

/** The app as a user drives it in the account tests: MainActivity against the replacement server. */
object AccountApp {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val server: StubServer get() = Host.startServer()

    /** Starts the app, accepts the agreements, declines minor mode and waits for the given screen text. */
    fun start(expect: String = "登录"): Activity {
        val activity = Host.launch(MainActivity::class.java).get()
        advance(1)
        if (click("同意")) click("同意")
        waitFor("暂不开启")
        click("暂不开启")
        check(waitFor(expect)) { "no $expect in ${texts()}" }
        return activity
    }

    fun advance(seconds: Long) {
        keepVsync()
        Host.advance(Duration.ofSeconds(seconds))
    }

    private fun keepVsync() = Host::class.java.getDeclaredMethod("keepVsyncForTheUiThread").apply { isAccessible = true }.invoke(Host)

    /** Runs the app until [text] shows (at most 10 s of its time). */
    fun waitFor(text: String): Boolean {
        repeat(50) {
            if (shows(text)) return true
            Host.advance(Duration.ofMillis(200))
        }
        return shows(text)
    }

    fun shows(text: String) = text in texts()

    /** The texts on screen, field contents included. */
    fun texts(): List<String> = nodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    /** An external route request, as another app or a link would send it. */
    fun open(activity: Activity, route: String) {
        val intent = Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_REQUESTED_ROUTE, route)
        Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
            .invoke(activity, intent)
        advance(1)
    }

    fun click(text: String): Boolean {
        frame()
        return Host.click(text).also { advance(1) }
    }

    /** Types into the text field that shows [hint] while empty (or holds [hint] as its text). */
    fun type(hint: String, text: String) {
        val field = nodes().firstOrNull {
            it.config.contains(SemanticsActions.SetText) &&
                (hint in texts(it) || it.config.getOrNull(SemanticsProperties.EditableText)?.text == hint)
        }
            ?: error("no field $hint in ${texts()}")
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        Host.advance(Duration.ofMillis(200))
    }

    /** Taps the first clickable element next to [text] (an icon without text, such as a check circle). */
    fun clickBeside(text: String) {
        val node = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        val siblings = node.parent!!.children
        val target = siblings.subList(0, siblings.indexOfFirst { it.id == node.id }).last { it.config.contains(SemanticsActions.OnClick) }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        advance(1)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun stored(key: String): String = runBlocking { app.get<String>(key) }

    /** Draws every window once, which lays out what the app composed, as a frame on a device does. */
    private fun frame() {
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
        Host.windows().forEach { it.draw(canvas) }
    }

    private fun nodes(): List<SemanticsNode> = frame().let { Host.windows() }.flatMap { roots(it) }
        .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun roots(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(roots(view.getChildAt(i)))
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun texts(node: SemanticsNode): List<String> =
        all(node).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    // ---- accounts made beforehand, as another device would (plain requests to the server) ----

    private val http = OkHttpClient()

    fun post(path: String, json: String, token: String? = null): JSONObject {
        val request = Request.Builder().url(server.apiBase() + path)
            .post(json.toRequestBody("application/json".toMediaType()))
            .apply { if (token != null) header("Authorization", "bearer $token") }.build()
        http.newCall(request).execute().use { return JSONObject(it.body!!.string().ifEmpty { "{}" }) }
    }

    fun get(path: String, token: String? = null): String {
        val request = Request.Builder().url(server.apiBase() + path)
            .apply { if (token != null) header("Authorization", "bearer $token") }.build()
        http.newCall(request).execute().use { return it.body!!.string() }
    }

    /**
     * A returning user: registered, signed in by SMS code, the session stored as the app stores it
     * at login, the agreements accepted. Answers the token.
     */
    fun signIn(phone: String, password: String = "secret1"): String {
        registerUser(phone, password)
        get("account/login-captcha?phone=$phone")
        val token = post("account/login-by-captcha", """{"phone":"$phone","captcha":"${server.lastSmsCode(phone)}"}""").getString("token")
        runBlocking {
            app.put("TOKEN", token)
            app.put("USER_ID", JWT(token).getClaim(NAME_ID).asString()!!)
            app.put("PHONE_NUMBER", phone)
            app.put("AGREE_PROTOCOL", "true")
            app.put("AGREE_PRIVACY", "true")
        }
        return token
    }

    const val NAME_ID = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/nameidentifier"

    /** Registers [phone] with [password] through the SMS-code sign-up. */
    fun registerUser(phone: String, password: String) {
        val uuid = post("account/captcha-phone", """{"phone":"$phone"}""").getString("uuid")
        val code = server.lastSmsCode(phone)
        post("account/register", """{"phone":"$phone","password":"$password","uuid":"$uuid","code":"$code","userName":"user","IsManager":false}""")
    }
}
