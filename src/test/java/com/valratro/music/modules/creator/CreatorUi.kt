/*
 * Drives the app's Compose screens through their semantics trees rather than a test rule. nodes
 * collects every ViewRootForTest in Host's windows, lays each out and flattens its semantics, and
 * type, tapImage and colourOf pick from that list by index in screen order. Each action is
 * followed by Host.advance so the looper runs. Waits go through StartSteps.until with a 20 s cap
 * and fail with the current screen texts. startSignedIn comes first: it stores the session and
 * launches MainActivity, whose controller open and pick need.
 */
package com.valratro.music.modules.creator

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import com.valratro.music.MainActivity
import com.valratro.music.StartSteps
import com.valratro.music.datastore.put
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import starthost.Host

/**
 * What a user does on the creator pages, on top of Host: start the app signed in, open a page,
 * type into a field or tap an image by its place, answer the system picker with a file.
 */
object CreatorUi {
    val application: Application get() = RuntimeEnvironment.getApplication()

    /** The app started for a signed-in user, past consent, the minor-mode prompt and the update notice, on 首页. */
    fun startSignedIn(creator: CreatorServer): ActivityController<out Activity> {
        // Token and phone are stored before launch, so MainActivity starts signed in.
        runBlocking {
            application.put("TOKEN", creator.token)
            application.put("PHONE_NUMBER", creator.phone)
        }
        val app = Host.launch(MainActivity::class.java)
        // Consent (twice) and the minor-mode prompt, each answered once it shows.
        awaitThat("首页") {
            // The block reruns at each step of the wait and clicks whichever prompt is showing. It
            // ends only once both 首页 and 我的 are visible.
            val shown = Host.texts()
            if ("暂不开启" in shown) Host.click("暂不开启") else if ("同意" in shown) Host.click("同意")
            "首页" in shown && "我的" in shown
        }
        // The replacement server offers a newer version than this build's.
        tap("知道了")
        // The controller is returned for open and pick, which act on this activity.
        return app
    }

    /** Opens a route the way a link into the app does (MainActivity's EXTRA_REQUESTED_ROUTE). */
    fun open(app: ActivityController<out Activity>, route: String) {
        // newIntent delivers to the running activity, as a link would; a second of app time lets
        // it navigate.
        app.newIntent(Intent(application, MainActivity::class.java).putExtra(MainActivity.EXTRA_REQUESTED_ROUTE, route))
        Host.advance(Duration.ofSeconds(1))
    }

    fun texts(): List<String> = Host.texts()

    /** Taps [text] once it can be tapped. */
    fun tap(text: String) {
        // Host.click's result is the wait condition, so the tap is retried until the text exists
        // and can be clicked.
        awaitThat("\"$text\" to tap") { Host.click(text) }
        // Half a second of app time lets the tap's effects run before the next step.
        Host.advance(Duration.ofMillis(500))
    }

    /** Runs the app until the screen shows [text] (network and uploads go on meanwhile). */
    fun await(text: String) = awaitThat("\"$text\" shown") { Host.texts().any { it.contains(text) } }

    /** Runs the app until [done], at most 20 s of its time. */
    fun awaitThat(what: String, done: () -> Boolean) =
        assertTrue("no $what in ${Host.texts()}", StartSteps.until(Duration.ofSeconds(20), done))

    /** Types into the index-th text field of the screen, as the keyboard would. */
    fun type(index: Int, text: String) {
        // Fields are every node with SetText, in tree order, so an index depends on the page's
        // layout.
        val fields = nodes().filter { it.config.contains(SemanticsActions.SetText) }
        assertTrue("${fields.size} text fields", index < fields.size)
        // Runs the field's own SetText action, the handler text input goes through.
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        Host.advance(Duration.ofMillis(300))
    }

    /** Taps the index-th clickable element below [below] that shows no text (an image), top to bottom. */
    fun tapImage(index: Int, below: String) {
        image(index, below).config[SemanticsActions.OnClick].action!!.invoke()
        Host.advance(Duration.ofSeconds(1))
    }

    /** The colour the screen shows in the middle of the image tapImage would tap. */
    fun colourOf(index: Int, below: String): Int {
        // The pixel is read from a screenshot file at the image's centre in window coordinates.
        val middle = image(index, below).boundsInWindow.center
        val screen = File(application.cacheDir, "screen.png").also { Host.screenshot(it) }
        return BitmapFactory.decodeFile(screen.path).getPixel(middle.x.toInt(), middle.y.toInt())
    }

    private fun image(index: Int, below: String): SemanticsNode {
        // The first node whose text contains below sets the limit; first throws if none does, and
        // only images whose top is at or under its bottom count.
        val top = nodes().first { text(it).contains(below) }.boundsInRoot.bottom
        val images = nodes().filter {
            it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsActions.SetText) &&
                text(it).isEmpty() && it.boundsInRoot.top >= top
        }.sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
        assertTrue("${images.size} images", index < images.size)
        return images[index]
    }

    /**
     * Answers the system picker the page opened with a file, as the user choosing it in a gallery
     * would (a content:// Uri, here the app's FileProvider's), and runs the app until [done]: by
     * default until the page says the upload succeeded.
     */
    fun pick(app: ActivityController<out Activity>, name: String, bytes: ByteArray, done: (() -> Boolean)? = null) {
        val activity = shadowOf(app.get())
        // nextStartedActivityForResult takes the request from the shadow's queue, so each pick
        // answers one request the page made.
        val started = activity.nextStartedActivityForResult
        assertTrue("no picker was opened", started != null)
        val file = File(application.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        // A content Uri through the app's FileProvider, whose authority is the package name plus
        // .fileprovider.
        val picked = FileProvider.getUriForFile(application, application.packageName + ".fileprovider", file)
        // The count is taken before the result, so the default check needs a new toast and an
        // older 上传成功 cannot end the wait.
        val toasts = ShadowToast.shownToastCount()
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        awaitThat("$name taken") {
            done?.invoke() ?: (ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast() == "上传成功")
        }
    }

    /**
     * A node's Text entries are joined with joinToString's default ", ", and a node without text
     * gives an empty string.
     */
    private fun text(node: SemanticsNode): String =
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().joinToString { it.text }

    /**
     * Each root is measured and laid out first, so bounds and the semantics tree match the current
     * state.
     */
    private fun nodes(): List<SemanticsNode> = Host.windows().flatMap { roots(it) }
        .onEach { it.measureAndLayoutForTest() }
        .flatMap { all(it.semanticsOwner.rootSemanticsNode) }

    /**
     * Walks the view tree recursively and collects every ViewRootForTest at any depth.
     */
    private fun roots(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(roots(view.getChildAt(i)))
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
