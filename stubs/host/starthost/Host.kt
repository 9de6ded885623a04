// Host stand-in for what a device and the OS do for the app, used by the start launcher and by
// tests under Robolectric: starts the replacement server, makes the JVM trust its certificate and
// points the app's one backend setting (music.api.origin) at it; binds MusicService for a
// MediaController as the OS would; captures the screen (all windows) as PNG and lists its texts.
package starthost

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.DisplayEventReceiver
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate
import androidx.media3.session.MediaSessionService
import java.io.File
import java.lang.reflect.Modifier
import java.nio.file.Files
import java.nio.file.Path
import java.security.Security
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import okhttp3.internal.platform.Platform
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPausedSystemClock
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer

object Host {
    private var server: StubServer? = null
    private var boundService: ServiceController<out Service>? = null

    /**
     * Starts the server once per JVM (port from host.port, 0 = any free one) and sets the trust
     * store and music.api.origin; call it before the application is created (@BeforeClass).
     */
    @JvmStatic
    fun startServer(): StubServer = server ?: run {
        val data = System.getProperty("host.data")?.let { Path.of(it) }
            ?: Files.createTempDirectory("host-server")
        // The app's TLS is the JDK's here, with the server's certificate trusted: a Conscrypt
        // provider left in this JVM by an earlier run must not be taken for the platform's.
        Security.removeProvider("Conscrypt")
        Platform.resetForTests()
        StubServer.start(Integer.getInteger("host.port", 0), data).also { started ->
            System.setProperty("javax.net.ssl.trustStore", started.trustStore().toString())
            System.setProperty("javax.net.ssl.trustStorePassword", StubServer.TRUSTSTORE_PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("music.api.origin", started.origin())
            server = started
        }
    }

    /**
     * A fresh process's data, as a new install has it: no preferences store kept by an earlier app
     * of this JVM (Robolectric keeps one class loader, and with it the stores' singletons) is
     * handed to the next. Call it before the application is created (with a lazy application).
     */
    @JvmStatic
    fun freshProcess() {
        restartComposeDispatchers()
        val loader = Host::class.java.classLoader!!
        for (url in loader.getResources("com/valratro/music").toList().filter { it.protocol == "file" }) {
            val root = File(url.toURI()).parentFile.parentFile.parentFile
            root.walk().filter { it.name.endsWith("Kt.class") }.forEach { file ->
                val name = file.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.')
                val holder = runCatching { Class.forName(name, false, loader) }.getOrNull() ?: return@forEach
                holder.declaredFields
                    .filter { Modifier.isStatic(it.modifiers) && it.type.isAssignableFrom(PreferenceDataStoreSingletonDelegate::class.java) }
                    .mapNotNull { field -> field.isAccessible = true; field.get(null) as? PreferenceDataStoreSingletonDelegate }
                    .forEach { delegate ->
                        PreferenceDataStoreSingletonDelegate::class.java.getDeclaredField("INSTANCE")
                            .apply { isAccessible = true }
                            .set(delegate, null)
                    }
            }
        }
    }

    /**
     * Compose's UI-thread dispatchers live on in the class loader, but the messages and frames
     * they had asked for went with the earlier run's looper: they ask again.
     */
    private fun restartComposeDispatchers() {
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val current = AndroidUiDispatcher.CurrentThread[ContinuationInterceptor] as AndroidUiDispatcher
        for (dispatcher in setOf(main, current)) {
            for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
                AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
            }
            dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
        }
    }

    /**
     * What the OS does when a MediaController binds a MediaSessionService: the service is created
     * and the binder it returns for the session interface is handed to the binding client.
     */
    @JvmStatic
    fun bindMediaSessionService(application: Application, serviceClass: Class<out Service>): Service {
        val controller = Robolectric.buildService(serviceClass).create()
        boundService = controller
        val service = controller.get()
        val component = ComponentName(application, serviceClass)
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            intent, component, service.onBind(intent)
        )
        return service
    }

    /**
     * Starts the activity the way the launcher does. Frames are paced by the clock, as vsync paces
     * them on a device, so a running animation cannot keep the main looper busy for ever.
     */
    @JvmStatic
    @JvmOverloads
    fun launch(activityClass: Class<out Activity>, intent: Intent? = null): ActivityController<out Activity> {
        ShadowChoreographer.setPaused(true)
        keepVsyncForTheUiThread()
        return Robolectric.buildActivity(activityClass, intent).setup()
    }

    /**
     * On a device each Choreographer gets its own vsync; Robolectric hands a paused vsync to
     * whichever receiver hears the clock first. Background threads' Choreographers (ExoPlayer's
     * threads, which an audio player does not need to pace) stop listening to the clock, and every
     * UI-thread Choreographer waiting for a frame gets its vsync, as the display would give it.
     */
    private fun keepVsyncForTheUiThread() {
        val listeners = ShadowPausedSystemClock::class.java.getDeclaredField("staticListeners")
            .apply { isAccessible = true }.get(null) as MutableList<*>
        val removeListener = ShadowPausedSystemClock::class.java.declaredMethods.first { it.name == "removeListener" }
            .apply { isAccessible = true }
        val queue = DisplayEventReceiver::class.java.getDeclaredField("mMessageQueue").apply { isAccessible = true }
        val frameScheduled = Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }
        // A new run's clock starts again from its beginning: the vsync and frame times of an
        // earlier run's later clock are forgotten, or its frames would wait for that time.
        val now = SystemClock.uptimeMillis() * 1_000_000L
        val nextVsync = ShadowChoreographer::class.java.getDeclaredMethod("setNextVsyncTimeNanos", Long::class.java)
            .apply { isAccessible = true }
        if (ShadowChoreographer.getNextVsyncTimeNanos() > now + Duration.ofSeconds(1).toNanos()) nextVsync.invoke(null, 0L)
        val lastFrame = Choreographer::class.java.getDeclaredField("mLastFrameTimeNanos").apply { isAccessible = true }
        for (listener in synchronized(listeners) { listeners.toList() }) {
            if (listener == null || "DisplayEventReceiver" !in listener.javaClass.name) continue
            val native = listener.javaClass.declaredFields.first().apply { isAccessible = true }.get(listener)
            val receiver = (native.javaClass.getDeclaredField("receiverRef").apply { isAccessible = true }
                .get(native) as java.lang.ref.WeakReference<*>).get() as? DisplayEventReceiver
            if (receiver == null || queue.get(receiver) !== Looper.getMainLooper().queue) {
                removeListener.invoke(null, listener)
                continue
            }
            val choreographer = receiver.javaClass.declaredFields.firstOrNull { it.type == Choreographer::class.java }
                ?.apply { isAccessible = true }?.get(receiver) as? Choreographer ?: continue
            if (lastFrame.getLong(choreographer) > now) lastFrame.setLong(choreographer, 0L)
            if (frameScheduled.getBoolean(choreographer)) {
                native.javaClass.getDeclaredMethod("doVsync").apply { isAccessible = true }.invoke(native)
            }
        }
    }

    /** Ends the bound service as the end of its process would; call it at the end of each test. */
    @JvmStatic
    fun stopBoundService() {
        boundService?.destroy()
        boundService = null
    }

    /** Runs the main looper for [time] while background work (network, DataStore) goes on. */
    @JvmStatic
    fun advance(time: Duration) {
        val step = Duration.ofMillis(50)
        var left = time
        while (!left.isNegative && !left.isZero) {
            keepVsyncForTheUiThread()
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(step.toMillis())
            left -= step
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Time passing without anything done, as when the device sits in the hand: the clock jumps. */
    @JvmStatic
    fun jump(time: Duration) {
        ShadowSystemClock.advanceBy(time)
        advance(Duration.ofSeconds(2))
    }

    /** The root views of all windows, bottom first. */
    @JvmStatic
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    /** Draws every window at its place on one screen-sized bitmap and writes it as PNG. */
    @JvmStatic
    fun screenshot(file: File) {
        val roots = windows()
        val width = roots.maxOfOrNull { it.rootView.width } ?: 1
        val height = roots.maxOfOrNull { it.rootView.height } ?: 1
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (root in roots) {
            // Windows are placed by their gravity (dialogs centred) with the dim they ask for.
            val params = root.layoutParams as? WindowManager.LayoutParams
            val place = Rect()
            Gravity.apply(params?.gravity ?: Gravity.TOP, root.width, root.height, Rect(0, 0, width, height), place)
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            canvas.save()
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Taps the clickable element that shows [text], as a finger would; false if there is none. */
    @JvmStatic
    fun click(text: String): Boolean {
        for (root in windows()) {
            val owner = composeRoots(root).firstOrNull { owner ->
                clickable(owner.semanticsOwner.rootSemanticsNode, text) != null
            } ?: continue
            val node = clickable(owner.semanticsOwner.rootSemanticsNode, text)!!
            return node.config[SemanticsActions.OnClick].action?.invoke() == true
        }
        return false
    }

    /** Taps the element tagged [tag] (a check box, a button). */
    @JvmStatic
    fun tap(tag: String): Boolean =
        tagged(tag)?.config?.getOrElseNullable(SemanticsActions.OnClick) { null }?.action?.invoke() == true

    /** Types [text] into the text field tagged [tag]. */
    @JvmStatic
    fun type(tag: String, text: String): Boolean =
        tagged(tag)?.config?.getOrElseNullable(SemanticsActions.SetText) { null }?.action?.invoke(AnnotatedString(text)) == true

    private fun tagged(tag: String): SemanticsNode? = windows().flatMap(::composeRoots).firstNotNullOfOrNull { owner ->
        fun find(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrElseNullable(SemanticsProperties.TestTag) { null } == tag) node
            else node.children.firstNotNullOfOrNull(::find)
        find(owner.semanticsOwner.rootSemanticsNode)
    }

    /** The Compose roots of a window, measured and laid out as the next frame would (as Compose's test rule does). */
    private fun composeRoots(view: View): List<ViewRootForTest> = composeViews(view).onEach { it.measureAndLayoutForTest() }

    private fun composeViews(view: View): List<ViewRootForTest> = buildList {
        if (view is ViewRootForTest) add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(composeViews(view.getChildAt(i)))
    }

    private fun clickable(node: SemanticsNode, text: String): SemanticsNode? {
        val texts = node.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { it.text }
        if (text in texts && node.config.contains(SemanticsActions.OnClick)) return node
        return node.children.firstNotNullOfOrNull { clickable(it, text) }
    }

    /** The texts shown in all windows: Compose text semantics and classic TextViews. */
    @JvmStatic
    fun texts(): List<String> = windows().flatMap { texts(it) }

    private fun texts(view: View): List<String> = buildList {
        if (view is ViewRootForTest) {
            view.measureAndLayoutForTest()
            addAll(texts(view.semanticsOwner.unmergedRootSemanticsNode))
        } else if (view is TextView && view.isShown && view.text.isNotEmpty()) {
            add(view.text.toString())
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) addAll(texts(view.getChildAt(i)))
    }

    private fun texts(node: SemanticsNode): List<String> = buildList {
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.forEach { add(it.text) }
        node.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.let { add(it.text) }
        node.children.forEach { addAll(texts(it)) }
    }
}
