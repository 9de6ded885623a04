package com.valratro.music.modules.creator

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.test.platform.app.InstrumentationRegistry
import com.valratro.music.MainActivity
import com.valratro.music.datastore.clear
import com.valratro.music.datastore.put
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import starthost.Host

/**
 * What a user does on the creator pages, through Host: sign in (the token the login pages store),
 * start the app past the first-run questions, type into fields, pick files in the system picker.
 */
object CreatorUi {
    val application: Application get() = RuntimeEnvironment.getApplication()

    /** The app started for a signed-in user, past consent and the minor-mode prompt, on 首页. */
    fun startSignedIn(creator: CreatorServer): Activity {
        runBlocking {
            // A new install: the app's DataStore is one object for the whole JVM.
            application.clear()
            application.put("TOKEN", creator.token)
            application.put("PHONE_NUMBER", creator.phone)
        }
        composeOnThisTestsMainThread()
        val activity = Host.launch(MainActivity::class.java)
        // The first run asks for consent (twice) and offers minor mode; a run after it in the
        // same process goes straight to 首页.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            val shown = texts()
            when {
                "暂不开启" in shown -> tap("暂不开启")
                "同意" in shown -> tap("同意")
                "首页" in shown && "我的" in shown -> break
                else -> settle(Duration.ofMillis(200))
            }
        }
        await("首页")
        // The version check's notice, once home has loaded.
        settle(Duration.ofSeconds(2))
        if ("知道了" in texts()) tap("知道了")
        return activity
    }

    /**
     * Compose keeps its main-thread dispatcher for the whole JVM, while Robolectric gives every test
     * a new Choreographer and main-thread handler: the dispatcher is moved onto this test's, as a
     * new process would have it, so an app started by an earlier test does not hold its frames.
     */
    private fun composeOnThisTestsMainThread() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val choreographer = Choreographer.getInstance()
        fun set(target: Any, name: String, value: Any) =
            target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
        set(dispatcher, "choreographer", choreographer)
        set(dispatcher, "handler", Handler(Looper.getMainLooper()))
        set(dispatcher, "scheduledTrampolineDispatch", false)
        set(dispatcher, "scheduledFrameDispatch", false)
        set(dispatcher.frameClock, "choreographer", choreographer)
    }

    /** Opens a route the way a link into the app does (MainActivity's EXTRA_REQUESTED_ROUTE). */
    fun open(activity: Activity, route: String) {
        InstrumentationRegistry.getInstrumentation()
            .callActivityOnNewIntent(activity, Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_REQUESTED_ROUTE, route))
        settle(Duration.ofSeconds(2))
    }

    /** Host's detaching of background threads' Choreographers, again for threads started since launch. */
    private val keepVsync = Host::class.java.getDeclaredMethod("keepVsyncForTheUiThread").apply { isAccessible = true }

    /**
     * Lets the app run for [time], then lays out what it composed: frames of the UI thread can
     * stop coming once ExoPlayer's frame-release thread holds the paused vsync, and the semantics
     * (what texts and taps read) follow the layout.
     */
    fun settle(time: Duration = Duration.ofSeconds(1)) {
        keepVsync.invoke(Host)
        Host.advance(time)
        roots().forEach { it.measureAndLayoutForTest() }
        Host.advance(Duration.ZERO)
        roots().forEach { it.measureAndLayoutForTest() }
    }

    fun texts(): List<String> {
        settle(Duration.ZERO)
        return Host.texts()
    }

    fun tap(text: String) {
        settle(Duration.ZERO)
        assertTrue("no \"$text\" to tap in ${Host.texts()}", Host.click(text))
        settle()
    }

    /** Waits until the screen shows [text] (network and uploads run meanwhile). */
    fun await(text: String, seconds: Long = 10) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (texts().none { it.contains(text) } && System.currentTimeMillis() < end) settle(Duration.ofMillis(200))
        if (texts().none { it.contains(text) }) {
            Host.screenshot(File("target/creator-fail.png"))
            println("[creator] threads " + Thread.getAllStackTraces().keys.map { it.name + ":" + it.state })
            println("[creator] main " + shadowOf(android.os.Looper.getMainLooper()).isIdle + " " + roots().map { it.hasPendingMeasureOrLayout })
        }
        assertTrue("\"$text\" not shown in ${texts()}; toasts ${org.robolectric.shadows.ShadowToast.shownToastCount()} ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}", texts().any { it.contains(text) })
    }

    private fun roots(): List<ViewRootForTest> = Host.windows().flatMap { roots(it) }

    private fun roots(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(roots(view.getChildAt(i)))
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun nodes(): List<SemanticsNode> {
        settle(Duration.ZERO)
        return roots().flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    /** Types into the index-th text field of the screen, as the keyboard would. */
    fun type(index: Int, text: String) {
        val fields = nodes().filter { it.config.contains(SemanticsActions.SetText) }
        assertTrue("${fields.size} text fields", index < fields.size)
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle(Duration.ofMillis(300))
    }

    /** Taps the index-th clickable element that shows no text (an image), counted from the top. */
    fun tapImage(index: Int, below: String) {
        val top = nodes().first { text(it).contains(below) }.boundsInRoot.bottom
        val images = nodes().filter {
            it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsActions.SetText) &&
                text(it).isEmpty() && it.boundsInRoot.top >= top
        }.sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
        assertTrue("${images.size} images", index < images.size)
        images[index].config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun text(node: SemanticsNode): String =
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().joinToString { it.text }

    /** Answers the system picker the page opened with a file, as the user choosing it would. */
    fun pick(activity: Activity, name: String, bytes: ByteArray) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertTrue("no picker was opened", started != null)
        val file = File(application.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle(Duration.ofSeconds(2))
    }
}
