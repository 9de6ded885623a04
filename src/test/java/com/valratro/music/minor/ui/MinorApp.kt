package com.valratro.music.minor.ui

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.valratro.music.MainActivity
import com.valratro.music.StartSteps
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.network.MinorIdentitySnapshot
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import starthost.Host

/** The app as a guardian and a child drive it in the minor-mode tests: MainActivity against the replacement server. */
object MinorApp {
    const val PIN = "246810"
    lateinit var activity: Activity

    /** A first run: the agreements accepted, minor mode chosen on the prompt and enabled on the setup page. */
    fun enable(age: Int = 10, pin: String = PIN) {
        activity = Host.launch(MainActivity::class.java).get()
        waitFor("同意")
        Host.click("同意")
        Host.advance(Duration.ofSeconds(1))
        Host.click("同意")
        waitFor("开启未成年人模式")
        Host.click("开启未成年人模式")
        waitUntil("no age field") { Host.type("minor_age", age.toString()) }
        Host.type("minor_pin", pin)
        Host.type("minor_pin_confirm", pin)
        Host.tap("minor_policy")
        Host.tap("minor_guardian")
        Host.tap("minor_setup_submit")
        waitFor("未成年人音乐")
    }

    val common: CommonViewModel get() = ViewModelProvider(activity as ComponentActivity)[CommonViewModel::class.java]
    val mode: MinorModeViewModel get() = ViewModelProvider(activity as ComponentActivity)[MinorModeViewModel::class.java]
    val state: MinorModeState get() = mode.modeState.value
    val active: MinorModeState.Active get() = state as MinorModeState.Active
    val token: String get() = (mode.sessionStore.snapshot().identity as MinorIdentitySnapshot.Active).session.token

    /** Runs the app until [condition] holds, at most 15 s of its time; fails with the screen's texts otherwise. */
    fun waitUntil(what: String, condition: () -> Boolean) =
        assertTrue("$what; screen: ${Host.texts()}", StartSteps.until(Duration.ofSeconds(15), condition))

    fun waitFor(text: String) = waitUntil("no $text") { text in Host.texts() }

    /** Taps the element showing [text] and lets the app answer. */
    fun click(text: String) {
        assertTrue("no $text in ${Host.texts()}", Host.click(text))
        Host.advance(Duration.ofMillis(400))
    }

    /** Types into the text field labelled [label]. */
    fun type(label: String, text: String) {
        val field = nodes().firstOrNull { node ->
            node.config.contains(SemanticsActions.SetText) && label in texts(node)
        } ?: error("no field $label in ${Host.texts()}")
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        Host.advance(Duration.ofMillis(200))
    }

    /** Opens the PIN dialog with the button [action], enters [pin] and confirms it. */
    fun withPin(action: String, pin: String = PIN) {
        // A tap that reached a page on its way out (a transition) opens nothing, or a dialog that
        // closes with that page: the button is tapped again.
        var tries = 0
        waitUntil("no PIN dialog for $action") {
            Host.type("minor_parent_pin", pin) && Host.advance(Duration.ofMillis(200)).let { "确认" in Host.texts() } ||
                false.also { if (tries++ % 5 == 0) assertTrue(Host.click(action)) }
        }
        click("确认")
    }

    /** The guardian allows tonight, so that what a test plays does not depend on the hour it runs at. */
    fun allowTonight() {
        tab("家长管理")
        withPin("授予今晚例外")
        waitFor("今夜使用例外已授予")
    }

    /** Opens the bottom tab [title]. */
    fun tab(title: String) {
        val item = nodes().first { n ->
            n.config.getOrNull(SemanticsProperties.Role) == Role.Tab && title in texts(n)
        }
        item.config[SemanticsActions.OnClick].action!!.invoke()
        Host.advance(Duration.ofMillis(400))
    }

    /** Taps the button [label] in the row of the song [song]. */
    fun clickInRow(song: String, label: String) {
        val name = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == song } }
        val row = name.parent!!.children
        val button = row.drop(row.indexOfFirst { it.id == name.id })
            .first { it.config.contains(SemanticsActions.OnClick) && label in texts(it) }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        Host.advance(Duration.ofMillis(400))
    }

    // ---- the server, as another party sees it ----

    private val http = OkHttpClient()

    /** GET on the minor API with a session token; answers the status code and the body. */
    fun minorGet(path: String, token: String): Pair<Int, String> =
        http.newCall(Request.Builder().url(Host.startServer().apiBase() + path).header("X-Minor-Session", token).build())
            .execute().use { it.code to it.body!!.string() }

    private fun nodes(): List<SemanticsNode> = Host.windows().flatMap(::roots).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun roots(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view.also { it.measureAndLayoutForTest() })
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(roots(view.getChildAt(i)))
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)

    private fun texts(node: SemanticsNode): List<String> =
        all(node).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
}
