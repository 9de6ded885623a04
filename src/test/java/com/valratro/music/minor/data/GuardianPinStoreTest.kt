/*
 * Exercises the guardian PIN store against real settings storage and the Keystore-backed cipher,
 * driving time through a mutable elapsed clock that the store reads through a lambda. Each case
 * starts from default stored state, sets a PIN, then calls verify, receipt and the receipt-guarded
 * commit methods in sequence. Together the cases pin down the stored envelope, the lockout that
 * starts on every fifth failure, the doubling delay table, and how a five-minute receipt ends by
 * expiry, by use in a settings update, or by a new PIN.
 */
package com.valratro.music.minor.data

import android.app.Application
import androidhost.AndroidKeyStoreProvider
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The guardian PIN (job M4): sealed with the Keystore cipher, lockout schedule, receipts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuardianPinStoreTest {
    /**
     * Fake elapsed-realtime clock: the store reads it through the lambda given at construction,
     * and each verify call passes it too, so advancing it moves both lockout and receipt expiry.
     */
    private var now = 1_000L
    private lateinit var storage: MinorCoreStorage
    private lateinit var store: EncryptedGuardianPinStore

    @Before
    fun setUp() = runBlocking<Unit> {
        // The Keystore provider has to be installed before the cipher is built, or the cipher has
        // no provider to seal with.
        AndroidKeyStoreProvider.install()
        storage = MinorSettingsStore(ApplicationProvider.getApplicationContext())
        // Overwrites whatever a previous case left behind, so every case starts with no PIN, no
        // failures and no receipt.
        storage.update { MinorStoredState() }
        store = EncryptedGuardianPinStore(storage, AndroidKeystorePinCipher()) { now }
    }

    /**
     * Always verifies at the current fake time, so lockout arithmetic follows the value of now.
     */
    private fun verify(pin: String) = runBlocking { store.verify(pin.toCharArray(), now) }

    @Test
    fun guardianSetsPinAndVerifiesIt() = runBlocking<Unit> {
        assertFalse(store.hasPin())
        store.setPin("482913".toCharArray())
        assertTrue(store.hasPin())
        assertEquals(PinVerification.Rejected, verify("000000"))
        assertEquals(PinVerification.Verified, verify("482913"))
        // The envelope in storage is the Keystore-sealed record, never the PIN.
        assertFalse(storage.snapshot().pinEnvelopeBase64!!.contains("482913"))
    }

    @Test
    fun everyFifthFailureLocksWithADoublingDelay() = runBlocking<Unit> {
        store.setPin("482913".toCharArray())
        // Failures one to four in a block are plain rejections; the fifth locks.
        repeat(4) { assertEquals(PinVerification.Rejected, verify("111111")) }
        // The first block's delay is 30_000 ms, reported from the moment of the failing attempt.
        assertEquals(PinVerification.Locked(30_000L), verify("111111"))
        now += 10_000L
        // While locked even the right PIN is refused, with the time left.
        assertEquals(PinVerification.Locked(20_000L), verify("482913"))
        // At 1_000 + 30_000 the first lock has just run out, so attempts count again and start a
        // second block.
        now += 20_000L
        // A wrong PIN of the wrong length counts as a failure like any other.
        repeat(4) { assertEquals(PinVerification.Rejected, verify("12")) }
        // The second block doubles the delay: 30_000 × 2 = 60_000.
        assertEquals(PinVerification.Locked(60_000L), verify("111111"))
        // An elapsed clock behind the last attempt (a reboot) restarts the full delay.
        now = 500L
        assertEquals(PinVerification.Locked(60_000L), verify("482913"))
        now += 60_000L
        assertEquals(PinVerification.Verified, verify("482913"))
        // A successful verify clears the failure block, so the next lockout would start again at
        // 30_000.
        assertEquals(0, storage.snapshot().pinFailureBlock)
    }

    @Test
    fun delayDoublesPerBlockUpToThirtyMinutes() {
        // Block n waits 30_000 × 2^(n−1) until the cap: block 7 would be 1_920_000 uncapped, so it
        // is held at 1_800_000.
        assertEquals(listOf(30_000L, 60_000L, 120_000L, 240_000L, 480_000L, 960_000L, 1_800_000L),
            (1..PinRetryMetadata.MAX_CAP_BLOCK).map(PinRetryMetadata::delayForBlock))
    }

    @Test
    fun receiptLastsFiveMinutesAndIsRetiredBySettingsOrNewPin() = runBlocking<Unit> {
        store.setPin("482913".toCharArray())
        // Setting a PIN alone issues no receipt; only a successful verify does.
        assertNull(store.receipt())
        verify("482913")
        val first = store.receipt()!!
        assertTrue(store.validateReceipt(first))
        // A valid receipt runs the action and passes on its true result.
        assertTrue(store.commitIfReceiptValid(first) { true })
        // One millisecond past five minutes is enough to expire the receipt.
        now += 5 * 60_000L + 1
        assertFalse(store.validateReceipt(first))
        // Once it has expired the store hands out no receipt, rather than a stale one.
        assertNull(store.receipt())

        verify("482913")
        val second = store.receipt()!!
        // A settings update consumes the receipt it was authorized with.
        assertTrue(store.updateStorageIfReceiptValid(second, storage) { it.copy(dailyLimitMinutes = 45) })
        assertEquals(45, storage.snapshot().dailyLimitMinutes)
        assertFalse(store.commitIfReceiptValid(second) { true })

        verify("482913")
        val third = store.receipt()!!
        // A new PIN retires any outstanding receipt and replaces the hash that verify checks
        // against.
        store.setPin("135790".toCharArray())
        assertFalse(store.validateReceipt(third))
        assertEquals(PinVerification.Rejected, verify("482913"))
    }
}
