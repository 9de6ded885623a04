/*
 * Drives MainActivity for the account tests and prepares accounts beforehand. The UI helpers read
 * the Compose semantics of every window, act on nodes found by their text or hint, and follow each
 * tap with a second of app time. tap also counts the toasts shown so far, so that toast can wait
 * for the next one. The HTTP helpers register and sign in users with plain requests, reading SMS
 * codes and captcha answers from the server. signIn writes the same stored keys a login writes.
 * launch must run before open, which reuses the controller that launch saves.
 */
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
import com.valratro.music.StartSteps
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import starthost.Host
import wechathost.WeChatHost
import stubserver.StubServer

/** The app as a user drives it in the account tests: MainActivity against the replacement server. */
object AccountApp {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val server: StubServer get() = Host.startServer()

    /** Starts MainActivity as the launcher does. */
    fun launch(): Activity = Host.launch(MainActivity::class.java).also { launched = it }.get()

    private var launched: ActivityController<out Activity>? = null

    /** Starts the app, accepts the agreements, declines minor mode and waits for the given screen text. */
    fun start(expect: String = "登录"): Activity {
        val activity = launch()
        advance(1)
        // A second 同意 is tapped only after a first tap succeeded, which covers a second agreement
        // prompt shown in turn.
        if (click("同意")) click("同意")
        // Either the minor-mode prompt or the expected text may come first. Clicking 暂不开启 when it
        // is not shown just returns false.
        waitForAny("暂不开启", expect)
        click("暂不开启")
        // Fails with the screen texts when the expected screen does not appear within the wait.
        check(waitFor(expect)) { "no $expect in ${texts()}" }
        return activity
    }

    fun advance(seconds: Long) = Host.advance(Duration.ofSeconds(seconds))

    /** Runs the app until [text] shows. */
    fun waitFor(text: String): Boolean = until { shows(text) }

    /** Runs the app until [condition] holds (at most 20 s of its time). */
    fun until(condition: () -> Boolean): Boolean = StartSteps.until(Duration.ofSeconds(20), condition)

    private fun waitForAny(vararg texts: String) = until { texts.any { shows(it) } }

    fun shows(text: String) = text in texts()

    /** The texts on screen, field contents included. */
    fun texts(): List<String> = Host.texts()

    /** An external route request, as another app or a link would send it. */
    fun open(route: String) {
        // Throws if launch has not run, since launched is set only there. The route travels in the
        // MainActivity extra.
        launched!!.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_REQUESTED_ROUTE, route))
        advance(1)
    }

    fun click(text: String): Boolean = tap { Host.click(text) }

    private var toastsSeen = 0

    /** A tap; what it toasts is read by [toast]. */
    private fun <T> tap(action: () -> T): T {
        // Counting toasts before the action lets toast tell a new toast from one shown earlier.
        toastsSeen = ShadowToast.shownToastCount()
        return action().also { advance(1) }
    }

    /** Types into the text field that shows [hint] while empty (or holds [hint] as its text). */
    fun type(hint: String, text: String) {
        // The hint matches either placeholder text in the field's subtree or the field's current
        // content. A test can therefore retype a field by passing what it now holds, as the
        // captcha and SMS retries do.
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
        // Among the siblings that come before the text node in its parent, the last clickable one
        // is taken: the nearest clickable element preceding the text. If there is none, this
        // throws.
        val target = siblings.subList(0, siblings.indexOfFirst { it.id == node.id }).last { it.config.contains(SemanticsActions.OnClick) }
        tap { target.config[SemanticsActions.OnClick].action!!.invoke() }
    }

    /** Taps the first clickable element below [text] (an icon without text, such as the WeChat logo). */
    fun clickBelow(text: String) {
        val all = nodes()
        val node = all.first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // Takes the first clickable node in tree order whose top is at or below the text's bottom.
        // It is the earliest in traversal, not necessarily the closest on screen.
        val target = all.first { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.top >= node.boundsInRoot.bottom }
        tap { target.config[SemanticsActions.OnClick].action!!.invoke() }
    }

    /** The system back key. */
    fun back(activity: Activity) {
        (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        advance(1)
    }

    /** The toast the last tap gave (waits for it). */
    fun toast(): String? {
        // If no new toast arrives within the 20 s wait, the latest earlier toast is returned.
        until { ShadowToast.shownToastCount() > toastsSeen }
        // Updating the count makes a second call wait for yet another toast.
        toastsSeen = ShadowToast.shownToastCount()
        return ShadowToast.getTextOfLatestToast()
    }

    /** Taps 获取验证码 and answers the SMS code the server then sends to [phone]. */
    fun requestSmsCode(phone: String): String {
        val before = server.lastSmsCode(phone)
        click("获取验证码")
        // A new code equal to the one before (one in a million) is waited out, then taken.
        until { server.lastSmsCode(phone).let { it != null && it != before } }
        return server.lastSmsCode(phone)!!
    }

    /** The answer of the image captcha a page loads after the one answered [before]. */
    fun newCaptcha(before: String?): String {
        // A null before accepts the first captcha the server has issued.
        until { server.lastCaptcha().let { it != null && it != before } }
        return server.lastCaptcha()!!
    }

    /** [code] with every digit mistyped. */
    fun slip(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    /** The next request the app sent to the WeChat app (waits for it). */
    fun weChatRequest(): Intent {
        var request: Intent? = null
        // Polls nextRequest and keeps the request it returns; fails if none comes within 20 s.
        check(until { WeChatHost.nextRequest(app)?.also { request = it } != null }) { "no request to WeChat" }
        return request!!
    }

    fun stored(key: String): String = runBlocking { app.get<String>(key) }

    /** The semantics of every window, laid out as the next frame would. */
    private fun nodes(): List<SemanticsNode> = Host.windows().flatMap { roots(it) }.onEach { it.measureAndLayoutForTest() }
        .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * Collects Compose roots at any depth of the view tree.
     */
    private fun roots(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(roots(view.getChildAt(i)))
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun texts(node: SemanticsNode): List<String> =
        all(node).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    // ---- accounts made beforehand, as another device would (plain requests to the server) ----

    private val http = OkHttpClient()

    /**
     * The status is not checked: an error answer comes back as its JSON body, so tests can assert
     * that a field such as token is missing. An empty body becomes an empty object.
     */
    fun post(path: String, json: String, token: String? = null): JSONObject {
        val request = Request.Builder().url(server.apiBase() + path)
            .post(json.toRequestBody("application/json".toMediaType()))
            .apply { if (token != null) header("Authorization", "bearer $token") }.build()
        http.newCall(request).execute().use { return JSONObject(it.body!!.string().ifEmpty { "{}" }) }
    }

    /**
     * Answers the raw body text whatever the status.
     */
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
        // The captcha is the latest SMS code the server recorded, sent by the login-captcha
        // request just above.
        val token = post("account/login-by-captcha", """{"phone":"$phone","captcha":"${server.lastSmsCode(phone)}"}""").getString("token")
        runBlocking {
            app.put("TOKEN", token)
            // The user id comes from the token's NAME_ID claim; a token without that claim throws
            // here.
            app.put("USER_ID", JWT(token).getClaim(NAME_ID).asString()!!)
            app.put("PHONE_NUMBER", phone)
            // Both agreement flags are stored as accepted, along with the session.
            app.put("AGREE_PROTOCOL", "true")
            app.put("AGREE_PRIVACY", "true")
        }
        return token
    }

    /**
     * Claim name under which the token carries the user id; tests compare it with the stored
     * USER_ID.
     */
    const val NAME_ID = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/nameidentifier"

    /** Registers [phone] with [password] through the SMS-code sign-up. */
    fun registerUser(phone: String, password: String) {
        // The uuid links the register call to the code the server recorded for this phone.
        val uuid = post("account/captcha-phone", """{"phone":"$phone"}""").getString("uuid")
        val code = server.lastSmsCode(phone)
        post("account/register", """{"phone":"$phone","password":"$password","uuid":"$uuid","code":"$code","userName":"user","IsManager":false}""")
    }
}
