/*
 * Checks how the minor-mode repository derives its state flow from stored settings, and when it
 * hands the adult identity back to the session provider. The repository is built over real
 * settings storage, a PIN store and an encrypted session store on a background scope, and it
 * publishes state on its own. The cases wait for that flow to settle on an expected value, then
 * poke at storage or at the prompt answer. The adult identity is resumed only once the prompt has
 * been answered and storage says system protection is not required.
 */
package com.valratro.music.minor.data

import android.app.Application
import android.os.SystemClock
import androidhost.AndroidKeyStoreProvider
import androidx.test.core.app.ApplicationProvider
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorSessionProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Minor mode state and the first-run prompt answer (job M1). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinorModeRepositoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A supervisor scope on a background dispatcher, so the repository's collectors run
     * concurrently with the test; tearDown cancels it so collectors do not leak into later cases.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var storage: MinorCoreStorage
    private lateinit var provider: MinorSessionProvider
    private lateinit var repository: MinorModeRepository

    @Before
    fun setUp() = runBlocking<Unit> {
        AndroidKeyStoreProvider.install()
        storage = MinorSettingsStore(context)
        storage.update { MinorStoredState() }
        provider = MinorSessionProvider()
        // The PIN store and the repository read the same system elapsed clock, so lockout and
        // receipt timing agree with the repository.
        val pinStore = EncryptedGuardianPinStore(storage, AndroidKeystorePinCipher()) { SystemClock.elapsedRealtime() }
        val sessionStore = EncryptedMinorSessionStore(
            AndroidMinorSessionPersistence(context),
            AndroidKeystoreMinorSessionCipher(),
            provider,
        )
        // The repository starts collecting storage on the scope as soon as it is built, so its
        // state begins settling at once.
        repository = MinorModeRepository(storage, pinStore, { SystemClock.elapsedRealtime() }, scope, sessionStore)
    }

    @After
    fun tearDown() = scope.cancel()

    /**
     * Suspends until the state flow emits exactly the expected value, and fails with a timeout
     * after ten seconds if it never does.
     */
    private fun settled(expected: MinorModeState) = runBlocking<Unit> {
        withTimeout(10_000) { repository.state.first { it == expected } }
    }

    @Test
    fun freshInstallAsksOnceAndDecliningResumesTheAdult() = runBlocking<Unit> {
        // Default stored state means the prompt has never been seen, so the first state is the
        // prompt.
        settled(MinorModeState.PromptRequired)
        // The protection gate records the system signal before anything else is stored.
        storage.update { it.copy(systemProtectionRequired = false) }
        provider.rememberAdultToken("adult-token")
        // A remembered adult token is not enough: until the prompt is answered the state stays on
        // the prompt and the identity stays Locked.
        settled(MinorModeState.PromptRequired)
        assertEquals(MinorIdentitySnapshot.Locked, provider.snapshot().identity)

        // Declining is recorded as seeing the prompt, with minor mode left off.
        repository.markPromptSeen()

        settled(MinorModeState.Disabled)
        assertEquals(MinorIdentitySnapshot.Adult("adult-token"), provider.snapshot().identity)
        // Answering the prompt also stores the policy version it was answered under.
        assertEquals("2026-07-20", storage.snapshot().policyVersion)
    }

    @Test
    fun unknownSystemSignalKeepsTheAdultLocked() = runBlocking<Unit> {
        // The token is remembered and the prompt answered, but systemProtectionRequired is never
        // written here.
        provider.rememberAdultToken("adult-token")
        repository.markPromptSeen()
        settled(MinorModeState.Disabled)
        // Nothing recorded about the system signal: the adult identity is not resumed.
        assertEquals(MinorIdentitySnapshot.Locked, provider.snapshot().identity)
    }

    @Test
    fun leftoverSettingsWithoutPromptLock() = runBlocking<Unit> {
        // A daily limit stored while the prompt was never seen cannot come from a completed setup,
        // so the repository refuses to trust it.
        storage.update { it.copy(dailyLimitMinutes = 90) }
        settled(MinorModeState.Locked(MinorModeState.Locked.Reason.SETTINGS_INVALID))
    }
}
