/*
 * Checks, under Robolectric, how an app restriction set through RestrictionsManager drives the
 * protection gate and the startup that restores an adult. Each test first replaces the stored
 * state. start() then builds the signal provider, the gate, the PIN and session stores, the
 * repository and the startup coordinator, in that order, each taking what the previous ones made,
 * all on one shared scope. forceMinorMode sets or clears the restriction, broadcasts the change
 * and drains the main looper, so the receiver has run before the next line. Results the tests
 * expect right after the broadcast are asserted at once; stored flags and restored identities are
 * polled with eventually.
 */
package com.valratro.music.minor.system

import android.app.Application
import android.content.Intent
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import androidhost.AndroidKeyStoreProvider
import androidx.test.core.app.ApplicationProvider
import com.valratro.music.minor.data.AndroidKeystoreMinorSessionCipher
import com.valratro.music.minor.data.AndroidKeystorePinCipher
import com.valratro.music.minor.data.AndroidMinorSessionPersistence
import com.valratro.music.minor.data.EncryptedGuardianPinStore
import com.valratro.music.minor.data.EncryptedMinorSessionStore
import com.valratro.music.minor.data.MinorCoreStorage
import com.valratro.music.minor.data.MinorModeRepository
import com.valratro.music.minor.data.MinorSessionStartupCoordinator
import com.valratro.music.minor.data.MinorSettingsStore
import com.valratro.music.minor.data.MinorStoredState
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.ui.MinorNavigationSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The system protection signal (job M9) and the startup that reconciles it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinorProtectionGateTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A SupervisorJob keeps one failing coroutine from cancelling the rest; tearDown cancels the
     * scope so no job outlives its test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val navigation = MinorNavigationSignal()
    private val provider = MinorSessionProvider()
    private lateinit var storage: MinorCoreStorage
    private lateinit var signals: AndroidMinorSystemSignalProvider
    private lateinit var gate: MinorProtectionGate
    private lateinit var startup: MinorSessionStartupCoordinator

    @Before
    fun setUp() = runBlocking<Unit> {
        // Must run before start() builds any keystore cipher.
        AndroidKeyStoreProvider.install()
        storage = MinorSettingsStore(context)
        // The lambda ignores the previous state, so each test starts from only firstPromptSeen
        // set.
        storage.update { MinorStoredState(firstPromptSeen = true) }
    }

    /**
     * Kept out of setUp so a test can set the restriction before the signal provider and gate
     * exist.
     */
    private fun start() {
        signals = AndroidMinorSystemSignalProvider(context)
        gate = MinorProtectionGate(provider, storage, signals, navigation, scope)
        val pinStore = EncryptedGuardianPinStore(storage, AndroidKeystorePinCipher()) { SystemClock.elapsedRealtime() }
        val sessionStore = EncryptedMinorSessionStore(AndroidMinorSessionPersistence(context), AndroidKeystoreMinorSessionCipher(), provider)
        val repository = MinorModeRepository(storage, pinStore, { SystemClock.elapsedRealtime() }, scope, sessionStore)
        // This lambda supplies the token, so a restored adult shows as Adult("adult-token").
        startup = MinorSessionStartupCoordinator(repository, provider, gate, { "adult-token" }, scope)
        startup.start()
    }

    @After
    fun tearDown() = scope.cancel()

    private fun forceMinorMode(force: Boolean) {
        // Lifting the restriction means an empty bundle, not the key set to false.
        val restrictions = Bundle().apply { if (force) putBoolean("force_minor_mode", true) }
        shadowOf(context.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(restrictions)
        context.sendBroadcast(Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED))
        // Broadcast receivers run only when the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 10 ms; after 10 s withTimeout throws, which fails the test.
     */
    private suspend fun <T> eventually(expected: T, read: suspend () -> T) =
        withTimeout(10_000) { while (read() != expected) delay(10) }

    @Test
    fun restrictionForcesProtectionUntilLifted() = runBlocking<Unit> {
        start()
        eventually(MinorIdentitySnapshot.Adult("adult-token")) { provider.snapshot().identity }
        assertTrue(gate.isAdultAllowed())

        forceMinorMode(true)

        // The lock must hold as soon as the broadcast is handled; the stored flag below may follow
        // later.
        assertEquals(MinorIdentitySnapshot.Locked, provider.snapshot().identity)
        assertEquals("MINOR_BLOCKED", navigation.commands.value?.route)
        assertTrue(gate.rejectAdultCallback {})
        eventually(true) { storage.snapshot().systemProtectionRequired }

        forceMinorMode(false)

        eventually(MinorIdentitySnapshot.Adult("adult-token")) { provider.snapshot().identity }
        // Checked after the adult is back, so the stored flag is already off by then.
        assertEquals(false, storage.snapshot().systemProtectionRequired)
        assertTrue(gate.isAdultAllowed())
    }

    @Test
    fun aLiftOvertakenByANewRestrictionLeavesProtectionOn() = runBlocking<Unit> {
        start()
        eventually(MinorIdentitySnapshot.Adult("adult-token")) { provider.snapshot().identity }
        forceMinorMode(true)
        eventually(true) { storage.snapshot().systemProtectionRequired }

        // While the gate's boundary is held (its clearer runs under it), the restriction is lifted:
        // the lift's job stores it and waits for the boundary; then the restriction is back.
        var first = true
        // The clearer runs only on the first call; the re-imposed restriction calls it again, and
        // that call must do nothing.
        gate.registerAdultCallbackClearer {
            if (first) {
                first = false
                forceMinorMode(false)
                // A BLOCKED thread with a frame from the gate or one of its nested classes (hence
                // startsWith) is the lift's job waiting for the monitor this clearer holds.
                val waiting = { Thread.getAllStackTraces().any { (thread, frames) ->
                    thread.state == Thread.State.BLOCKED && frames.any { it.className.startsWith(MinorProtectionGate::class.java.name) }
                } }
                // The clearer is not a suspend function, so the wait blocks its thread, and the
                // boundary stays held until the restriction is back.
                runBlocking { eventually(true) { waiting() } }
                forceMinorMode(true)
            }
        }

        // The later restriction must win over the lift that was queued before it.
        eventually(true) { storage.snapshot().systemProtectionRequired }
        assertTrue(gate.isProtectionRequired())
        assertEquals(MinorIdentitySnapshot.Locked, provider.snapshot().identity)
    }

    @Test
    fun restrictedStartNeverRestoresTheAdult() = runBlocking<Unit> {
        // The restriction is already in place when start() creates the signal provider and the
        // gate.
        forceMinorMode(true)
        start()
        eventually(true) { storage.snapshot().systemProtectionRequired }
        assertTrue(provider.isSystemProtectionRequired())
        assertEquals(MinorIdentitySnapshot.Locked, provider.snapshot().identity)
        assertEquals(MinorSystemSignal.ProtectionRequired, gate.requirement.value)
    }
}
