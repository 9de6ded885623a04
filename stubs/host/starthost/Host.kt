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
import android.os.Handler
import android.os.Looper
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
import androidx.core.content.FileProvider
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate
import androidx.media3.session.MediaSessionService
import java.io.File
import java.lang.reflect.Modifier
import java.nio.file.Files
import java.nio.file.Path
import java.security.Security
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import okhttp3.internal.platform.Platform
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.res.android.NativeObjRegistry
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDisplayEventReceiver
import org.robolectric.shadows.ShadowPausedSystemClock
import stubserver.StubServer

object Host {
    private var server: StubServer? = null
    private var boundService: ServiceController<out Service>? = null
    private val launched = mutableListOf<ActivityController<out Activity>>()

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
     * A fresh process's data, as a new install has it: no preferences store or FileProvider root
     * kept by an earlier app of this JVM (Robolectric keeps one class loader, and with it the
     * stores' singletons) is handed to the next. Call it before the application is created (with
     * a lazy application).
     */
    @JvmStatic
    fun freshProcess() {
        composeOnThisRunsMainThread()
        // FileProvider keeps the roots it found (the earlier install's folders) for the process.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Only these caches and the DataStore delegates held in static fields of the app's Kt
        // classes are reset; all other static state in the class loader carries over, unlike in a
        // new process.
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
     * Compose keeps its main-thread dispatcher for the whole class loader, while Robolectric gives
     * each run a new Choreographer and main-thread handler: the dispatcher moves onto this run's,
     * as in a new process, so its work does not wait on the earlier run's frames and messages.
     */
    private fun composeOnThisRunsMainThread() {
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

    /**
     * What the OS does when a MediaController binds a MediaSessionService: the service is created
     * and the binder it returns for the session interface is handed to the binding client.
     */
    @JvmStatic
    fun bindMediaSessionService(application: Application, serviceClass: Class<out Service>): Service {
        // Only binding is imitated: the service is created but never started, and only endApp
        // destroys it, while on a device a service that is only bound is destroyed once its last
        // client unbinds.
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
        return Robolectric.buildActivity(activityClass, intent).also { launched += it }.setup()
    }

    /**
     * On a device each Choreographer gets its own vsync; Robolectric hands a paused vsync to
     * whichever receiver hears the clock first. Background threads' Choreographers (ExoPlayer's
     * frame-release thread, which an audio player does not need) stop listening to the clock, so
     * the UI thread's frames are not taken by them.
     */
    private fun keepVsyncForTheUiThread() {
        val registry = ShadowDisplayEventReceiver::class.java.getDeclaredField("nativeObjRegistry")
            .apply { isAccessible = true }.get(null) as NativeObjRegistry<*>
        val receivers = NativeObjRegistry::class.java.getDeclaredField("nativeObjToIdMap")
            .apply { isAccessible = true }.get(registry) as Map<*, *>
        val uiReceiver = Choreographer::class.java.getDeclaredField("mDisplayEventReceiver")
            .apply { isAccessible = true }.get(Choreographer.getInstance()) as DisplayEventReceiver
        val uiPointer = DisplayEventReceiver::class.java.getDeclaredField("mReceiverPtr")
            .apply { isAccessible = true }.getLong(uiReceiver)
        val ui = registry.getNativeObject(uiPointer)
        val removeListener = ShadowPausedSystemClock::class.java.declaredMethods.first { it.name == "removeListener" }
            .apply { isAccessible = true }
        for (native in receivers.values.toList()) {
            if (native == null || native === ui) continue
            val listener = native.javaClass.getDeclaredField("clockListener").apply { isAccessible = true }.get(native)
            removeListener.invoke(null, listener)
        }
        // A frame the UI thread waits for whose vsync went to another receiver is asked for again.
        val frameScheduled = Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }
        if (frameScheduled.getBoolean(Choreographer.getInstance()) && ShadowChoreographer.getNextVsyncTime() == 0L) {
            uiReceiver.scheduleVsync()
        }
    }

    /**
     * Ends the app as the end of its process would; call it at the end of each test. The launched
     * activities close (their compositions, whose animations would run on in a later run's
     * frames), then the bound service.
     */
    @JvmStatic
    fun endApp() {
        // Closing runs each activity's pause, stop and destroy callbacks, and the service's
        // onDestroy runs too, which a process killed on a device does not get.
        launched.forEach { it.close() }
        launched.clear()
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
            // Unlike on a device, the main thread runs only inside these steps: 50 ms of the
            // paused clock, then 50 ms of real sleep for background threads, so 4 s is 80 steps.
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(step.toMillis())
            left -= step
        }
        shadowOf(Looper.getMainLooper()).idle()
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
            // Only gravity places the window; the x and y offsets in its layout params, which the
            // window manager applies on a device, are ignored here.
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
            // The node's OnClick semantics action runs directly and no touch events are sent, so a
            // handler built on pointer input alone is not reached and no press feedback is drawn.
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
