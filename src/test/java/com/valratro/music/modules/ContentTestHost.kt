/*
 * Drives the whole app for the content tests in two ways: plain HTTP calls to the replacement
 * server set up users and paid memberships as another device would, and screen helpers read and
 * act on the Compose semantics of every window. A test calls newUser, then makeVip if it needs
 * one, then logIn before startApp, so the app starts with the session already stored. After
 * startApp, click, type, back and scrollDown each run the app for 300 ms so that the next read
 * sees the recomposed screen. waitFor runs the app until a condition holds.
 */
package com.valratro.music.modules

import android.app.Activity
import android.app.Application
import android.view.KeyEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.valratro.music.MainActivity
import com.valratro.music.StartSteps
import com.valratro.music.datastore.put
import com.valratro.music.mediaplayer.service.MusicService
import java.time.Duration
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import starthost.Host
import stubserver.StubServer

/**
 * What the content tests share: a user registered and logged in on the replacement server, the app
 * started on MainActivity past the first run's prompts, and taps on what the screen shows.
 */
object ContentTestHost {
    private val http = OkHttpClient()
    val server: StubServer get() = Host.startServer()

    class User(val phone: String, val id: String, val token: String)

    /**
     * Builds a GET, or a JSON POST when body is given, and fails with the path, status and body on
     * any non-2xx answer. An empty body is parsed as the string "null", so an endpoint that
     * answers nothing gives JsonNull rather than a parse error.
     */
    private fun call(path: String, body: String? = null, token: String? = null): JsonElement {
        val request = Request.Builder().url(server.apiBase() + path).apply {
            if (token != null) header("Authorization", "bearer $token")
            if (body != null) post(body.toRequestBody("application/json".toMediaType()))
        }.build()
        http.newCall(request).execute().use { response ->
            val text = response.body!!.string()
            check(response.isSuccessful) { "$path: ${response.code} $text" }
            return JsonParser.parseString(text.ifEmpty { "null" })
        }
    }

    /** A new user, registered with an SMS code and logged in with another, as another device would. */
    fun newUser(): User {
        // nextInt excludes its upper bound, so the suffix runs from 10000000 to 99999998. The
        // number is therefore always 11 digits, and each test gets a distinct user.
        val phone = "139" + Random.nextInt(10_000_000, 99_999_999)
        // The uuid ties the register call to the SMS code the server recorded for this phone.
        val sms = call("account/captcha-phone", """{"phone":"$phone"}""").asJsonObject["uuid"].asString
        val id = call(
            "account/register",
            """{"phone":"$phone","uuid":"$sms","code":"${server.lastSmsCode(phone)}","password":"secret12"}""",
        ).asJsonObject["id"].asString
        // Asks for a second SMS code, so lastSmsCode below returns this newer code for the captcha
        // login.
        call("account/login-captcha?phone=$phone")
        val token = call("account/login-by-captcha", """{"phone":"$phone","captcha":"${server.lastSmsCode(phone)}"}""")
            .asJsonObject["token"].asString
        return User(phone, id, token)
    }

    /** Buys the first membership for the user; the test, not the billing stand-in, marks the order paid. */
    fun makeVip(user: User) {
        // Takes the id of the first item on the page the server returns; the order id is read the
        // same way right after prepay.
        val membership = call("membership?SkipCount=1&MaxResultCount=99", token = user.token)
            .asJsonObject["items"].asJsonArray[0].asJsonObject["id"].asString
        call("prepay", """{"membershipId":"$membership","count":1}""", user.token)
        val order = call("order?SkipCount=1&MaxResultCount=99", token = user.token)
            .asJsonObject["items"].asJsonArray[0].asJsonObject["id"].asString
        server.markOrderPaid(order)
    }

    /** The user's token and id stored as the login pages store them. */
    fun logIn(application: Application, user: User) = runBlocking {
        // Written before startApp so that the app comes up as a logged-in user.
        application.put("TOKEN", user.token)
        application.put("USER_ID", user.id)
    }

    /**
     * MusicService bound for the app's MediaController, MainActivity started, the agreements
     * accepted and minor mode declined; returns once home has told of the server's newer version.
     */
    @Suppress("UNCHECKED_CAST")
    fun startApp(application: Application): ActivityController<MainActivity> {
        Host.bindMediaSessionService(application, MusicService::class.java)
        val controller = Host.launch(MainActivity::class.java) as ActivityController<MainActivity>
        // Each poll answers whichever first-run prompt is showing, so the order of the prompts
        // does not matter. It ends once the ranking and the version dialog's button show together.
        waitFor {
            for (answer in listOf("同意", "暂不开启")) if (answer in texts()) Host.click(answer)
            "热歌榜" in texts() && "知道了" in texts()
        }
        click("知道了")
        // Waiting for the button to disappear keeps later clicks from landing on the dialog.
        waitFor { "知道了" !in texts() }
        return controller
    }

    /** The activity-wide instance, as AppNavigation gets it. */
    inline fun <reified T : ViewModel> viewModel(activity: Activity): T =
        ViewModelProvider(activity as ViewModelStoreOwner)[T::class.java]

    /**
     * The media ids the app's controller moves to from now on, in order. Audio under Robolectric
     * plays as fast as it is decoded, so tests read the moves rather than the current item.
     */
    fun moves(vm: CommonViewModel): List<String> {
        // The controller connects asynchronously after start, so the listener can only be added
        // once it exists.
        waitFor { vm.mediaController != null }
        val moves = mutableListOf<String>()
        vm.mediaController!!.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Null transitions are skipped, so the list holds only media ids.
                mediaItem?.let { moves += it.mediaId }
            }
        })
        // The list is live: it grows with every transition after this call. It must therefore be
        // taken before a queue is set if the first move is to be seen.
        return moves
    }

    fun texts(): List<String> = Host.texts()

    /** Runs the app (main looper and background work) until [done] holds, at most 60 s. */
    fun waitFor(done: () -> Boolean) = check(StartSteps.until(Duration.ofSeconds(60), done)) {
        "timed out; screen shows ${texts()}; latest toast ${ShadowToast.getTextOfLatestToast()}"
    }

    fun click(text: String) {
        check(Host.click(text)) { "\"$text\" not shown; screen shows ${texts()}" }
        Host.advance(Duration.ofMillis(300))
    }

    /** Types into the first text field shown and presses the keyboard's action key. */
    fun type(text: String) {
        // nodes lists the top window first, so a dialog's field wins over one behind it.
        val field = nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } ?: error("no text field shown")
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        Host.advance(Duration.ofMillis(300))
        // Only fields that declare an IME action get it; other fields just keep the text.
        field.config.getOrNull(SemanticsActions.OnImeAction)?.action?.invoke()
        Host.advance(Duration.ofMillis(300))
    }

    /** Presses the back key on the window on top (a dialog, else the activity). */
    fun back() {
        // Windows come in creation order, so the last one is on top.
        val top = Host.windows().last()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        Host.advance(Duration.ofMillis(300))
    }

    /** Scrolls every vertical list shown down by a screen, as a finger swipe does. */
    fun scrollDown() {
        // Every scrollable list on screen is scrolled 2000 px along y, not just one list.
        nodes().filter { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
            .mapNotNull { it.config.getOrNull(SemanticsActions.ScrollBy)?.action }.forEach { it(0f, 2_000f) }
        Host.advance(Duration.ofMillis(300))
    }

    /**
     * Windows are reversed so the topmost window's nodes come first. Every Compose root found in a
     * view tree is measured and laid out before its semantics are read, so the nodes reflect the
     * latest state. The unmerged tree keeps each text and action on its own node.
     */
    private fun nodes(): List<SemanticsNode> = Host.windows().reversed().flatMap { root ->
        buildList {
            fun walk(view: android.view.View) {
                if (view is ViewRootForTest) {
                    view.measureAndLayoutForTest()
                    addAll(all(view.semanticsOwner.unmergedRootSemanticsNode))
                }
                if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(root)
        }
    }

    /**
     * Depth-first, with each parent before its children.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
