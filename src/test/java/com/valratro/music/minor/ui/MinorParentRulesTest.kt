/*
 * Tests the PIN gate and the favourites store directly, without the UI, on Robolectric with the
 * Android keystore provider installed. The PIN store, the coordinator and the test all read one
 * fake clock, `now`, so the test can move time by changing a field. The state is reset before each
 * test so retry counts and favourites do not carry over.
 */
package com.valratro.music.minor.ui

import android.app.Application
import androidhost.AndroidKeyStoreProvider
import androidx.test.core.app.ApplicationProvider
import com.valratro.music.minor.data.AndroidKeystorePinCipher
import com.valratro.music.minor.data.EncryptedGuardianPinStore
import com.valratro.music.minor.data.LocalMinorFavoritesStore
import com.valratro.music.minor.data.MinorSettingsStore
import com.valratro.music.minor.data.MinorStoredState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the parent page and the favourites rest on: the guardian PIN gate and the favourites bound. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinorParentRulesTest {
    /**
     * Fake time in milliseconds; the lambdas below read it on each call, so raising it moves time
     * for the store and the coordinator.
     */
    private var now = 1_000L
    /**
     * Lazy, so the Robolectric context exists by the time it is first read.
     */
    private val storage by lazy { MinorSettingsStore(ApplicationProvider.getApplicationContext()) }
    /**
     * Records every action the coordinator actually runs.
     */
    private val ran = mutableListOf<MinorParentAction>()

    @Before
    fun setUp() = runBlocking<Unit> {
        AndroidKeyStoreProvider.install()
        // Default stored state before each test, so the retry count starts at zero.
        storage.update { MinorStoredState() }
    }

    @Test
    fun wrongPinIsRefusedCountedAndRunsNothing() = runBlocking<Unit> {
        val pins = EncryptedGuardianPinStore(storage, AndroidKeystorePinCipher()) { now }
        pins.setPin("482913".toCharArray())
        // The action lambda ignores its other two arguments and only records the action.
        val parent = MinorParentOperationCoordinator(pins, { now }) { action, _, _ -> ran += action }

        val wrong = "111111".toCharArray()
        assertEquals(MinorParentOperationResult.Rejected, parent.execute(MinorParentAction.ExitMode, wrong))
        // The failure count is written to the settings store, not kept in memory.
        assertEquals(1, storage.snapshot().pinRetryCount)
        // With the one above, four wrong PINs in a row; the next one is the fifth.
        repeat(3) { parent.execute(MinorParentAction.ExitMode, "111111".toCharArray()) }
        // The fifth wrong PIN in a row locks; then even the right PIN is refused until the delay ends.
        assertEquals(MinorParentOperationResult.Locked(30_000L), parent.execute(MinorParentAction.ExitMode, "000000".toCharArray()))
        now += 1_000L
        // One second of the 30 000 ms lock has passed, so 29 000 ms remain, and the right PIN is
        // refused too.
        assertEquals(MinorParentOperationResult.Locked(29_000L), parent.execute(MinorParentAction.ExitMode, "482913".toCharArray()))
        assertTrue(ran.isEmpty())

        // 1 000 + 29 000 ms = 30 000 ms in all, the end of the delay, so the right PIN runs the
        // action.
        now += 29_000L
        assertEquals(MinorParentOperationResult.Completed, parent.execute(MinorParentAction.ClearFavorites, "482913".toCharArray()))
        assertEquals(listOf(MinorParentAction.ClearFavorites), ran)
    }

    @Test
    fun favouritesKeepTheNewestTwoHundred() = runBlocking<Unit> {
        val favourites = LocalMinorFavoritesStore(storage, CoroutineScope(Dispatchers.Unconfined))
        // One id more than the store's maximum.
        val ids = List(LocalMinorFavoritesStore.MAX_FAVORITES + 1) { UUID.randomUUID() }
        ids.forEach { favourites.toggle(it) }
        // The 201st favourite pushes out the oldest.
        assertEquals(ids.drop(1), favourites.snapshotIds())
        // Toggling a kept one removes it rather than adding it twice.
        favourites.toggle(ids.last())
        // `subList(1, size - 1)` keeps all ids but the first, pushed out, and the last, removed
        // again.
        assertEquals(ids.subList(1, ids.size - 1), favourites.snapshotIds())
    }
}
