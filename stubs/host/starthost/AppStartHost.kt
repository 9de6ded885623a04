// The README's start command (a host launcher, run as a test): the replacement server and the app
// under Robolectric. App and MainActivity start against the server; after host.seconds (default 4)
// the screen is saved as target/host/screen.png and its texts are printed and written to
// target/host/screen.txt.
package starthost

import android.app.Activity
import android.app.Application
import android.app.Service
import androidhost.AndroidKeyStoreProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStartHost {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            AndroidKeyStoreProvider.install()
            Host.startServer()
        }
    }

    @Test
    fun start() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Here the service is created and its binder registered before MainActivity starts, while
        // on a device the OS creates it only when the app's MediaController binds.
        @Suppress("UNCHECKED_CAST")
        Host.bindMediaSessionService(
            application,
            Class.forName("com.valratro.music.mediaplayer.service.MusicService") as Class<out Service>,
        )
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName("com.valratro.music.MainActivity") as Class<out Activity>
        Host.launch(main)
        Host.advance(Duration.ofSeconds(java.lang.Long.getLong("host.seconds", 4L)))
        val out = File(System.getProperty("host.out", "target/host"))
        Host.screenshot(File(out, "screen.png"))
        val texts = Host.texts()
        File(out, "screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        println("[host] " + application.javaClass.name + " against " + System.getProperty("music.api.origin"))
        texts.forEach { println("[host] $it") }
    }
}
