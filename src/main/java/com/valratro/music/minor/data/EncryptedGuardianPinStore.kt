/*
 * Keeps a six-digit guardian PIN as an encrypted record holding a salted PBKDF2-SHA256 verifier,
 * throttles wrong guesses with escalating lockouts, and hands out short-lived receipts after a
 * correct PIN. setPin builds the fixed-layout record, encrypts it through PinCipher and writes it
 * as base64 into MinorCoreStorage. The write also bumps the PIN generation and resets the retry
 * fields. verify makes its lock, accept or reject decision inside one storage.update transform. On
 * success it publishes a receipt bound to that generation and to a SHA-256 digest of the stored
 * envelope. The receipt methods gate later commits on the receipt's identity, its elapsed-time
 * window and that binding, and receiptMonitor serializes every change to activeReceipt.
 */
package com.valratro.music.minor.data

import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

/**
 * The injected clock is read only by the receipt checks, while verify takes its time as a
 * parameter.
 */
class EncryptedGuardianPinStore(
    private val storage: MinorCoreStorage,
    private val cipher: PinCipher,
    private val elapsedRealtimeMillis: () -> Long,
) : GuardianPinStore {
    /**
     * Lock held around every check-then-change of activeReceipt, so publishing, clearing and the
     * guarded commits cannot interleave.
     */
    private val receiptMonitor = Any()
    /**
     * At most one receipt is live, and a receipt only counts when it is this exact object,
     * compared by reference.
     */
    private val activeReceipt = AtomicReference<IssuedGuardianPinReceipt?>(null)

    override suspend fun setPin(pin: CharArray) {
        // The receipt is dropped before the PIN is validated, so even a rejected new PIN ends the
        // current authority.
        clearReceipt()
        // These start as empty arrays so the finally block can zero whatever was allocated before
        // any step threw.
        var pinBytes = ByteArray(0)
        var salt = ByteArray(0)
        var verifier = ByteArray(0)
        var record = ByteArray(0)
        var encoded = ByteArray(0)
        try {
            // An invalid PIN throws IllegalArgumentException, and the finally block still wipes
            // the caller's array.
            require(isValidPin(pin)) { "PIN must contain exactly six ASCII digits" }
            // Each digit becomes its ASCII code byte, so '7' becomes 55.
            pinBytes = ByteArray(PIN_LENGTH) { index -> pin[index].code.toByte() }
            salt = ByteArray(SALT_BYTES)
            SecureRandom().nextBytes(salt)
            verifier = Pbkdf2Sha256.derive(pinBytes, salt, PRODUCTION_ITERATIONS, VERIFIER_BYTES)
            record = encodeRecord(PRODUCTION_ITERATIONS, salt, verifier)
            encoded = cipher.encrypt(record)
            val recordBase64 = Base64Codec.encode(encoded)
            // Math.addExact throws rather than wraps at Long.MAX_VALUE. The new generation no
            // longer matches the generation bound into older receipts, and the lock state starts
            // fresh.
            storage.update { current ->
                current.copy(
                    pinEnvelopeBase64 = recordBase64,
                    pinGeneration = Math.addExact(current.pinGeneration, 1L),
                    pinRetryCount = 0,
                    pinFailureBlock = 0,
                    pinLastElapsedMillis = 0L,
                    pinLockDeadlineElapsedMillis = 0L,
                    pinLockDelayMillis = 0L,
                )
            }
        } finally {
            // The caller's array is zeroed as well, so the caller must not reuse it afterwards.
            pin.fill('\u0000')
            pinBytes.fill(0)
            salt.fill(0)
            verifier.fill(0)
            record.fill(0)
            encoded.fill(0)
        }
    }

    override suspend fun verify(
        pin: CharArray,
        elapsedRealtimeMillis: Long,
    ): PinVerification {
        // A negative time is answered with Unavailable without reading or changing storage.
        if (elapsedRealtimeMillis < 0L) {
            pin.fill('\u0000')
            return PinVerification.Unavailable
        }
        var pinBytes = ByteArray(0)
        // This stays Unavailable unless the update transform assigns another outcome.
        var verification: PinVerification = PinVerification.Unavailable
        // The generation and envelope are captured inside the transform so the receipt binds to
        // the state this update saw.
        var generationSnapshot = -1L
        var envelopeSnapshot: String? = null
        try {
            // A malformed PIN still passes through the lock checks and counts as a failed attempt.
            val pinIsValid = isValidPin(pin)
            if (pinIsValid) {
                pinBytes = ByteArray(PIN_LENGTH) { index -> pin[index].code.toByte() }
            }
            storage.update { current ->
                when (val metadata = PinRetryMetadata.fromOrNull(current)) {
                    null -> {
                        verification = PinVerification.Unavailable
                        current
                    }
                    else -> {
                        val envelope = current.pinEnvelopeBase64
                        if (envelope == null) {
                            verification = PinVerification.Unavailable
                            return@update current
                        }
                        // If time runs earlier than the last recorded attempt while a lock is
                        // active, the full delay restarts from now. For example, with a delay of
                        // 30000, a last attempt at 50000 and now at 1000, the new deadline is
                        // 31000.
                        if (
                            metadata.isActive &&
                            elapsedRealtimeMillis < metadata.lastElapsedMillis
                        ) {
                            val deadline = PinRetryMetadata.saturatingAdd(
                                elapsedRealtimeMillis,
                                metadata.lockDelayMillis,
                            )
                            verification = PinVerification.Locked(metadata.lockDelayMillis)
                            current.copy(
                                pinLastElapsedMillis = elapsedRealtimeMillis,
                                pinLockDeadlineElapsedMillis = deadline,
                            )
                        } else if (
                            metadata.isActive &&
                            elapsedRealtimeMillis < metadata.lockDeadlineElapsedMillis
                        ) {
                            verification = PinVerification.Locked(
                                metadata.lockDeadlineElapsedMillis - elapsedRealtimeMillis,
                            )
                            current
                        } else {
                            // An expired lock drops its deadline and delay but keeps
                            // pinFailureBlock, so the next lockout escalates from it.
                            val cleared = if (metadata.isActive) {
                                current.copy(
                                    pinLockDeadlineElapsedMillis = 0L,
                                    pinLockDelayMillis = 0L,
                                )
                            } else {
                                current
                            }
                            // verifyRecord returns null when the record cannot be read, and that
                            // path leaves the retry counters as they were.
                            val accepted = if (pinIsValid) {
                                verifyRecord(envelope, pinBytes)
                            } else {
                                false
                            }
                            when (accepted) {
                                null -> {
                                    verification = PinVerification.Unavailable
                                    cleared
                                }

                                true -> {
                                    // Success resets every counter and records the time for the
                                    // backwards-time check.
                                    verification = PinVerification.Verified
                                    generationSnapshot = cleared.pinGeneration
                                    envelopeSnapshot = envelope
                                    cleared.copy(
                                        pinRetryCount = 0,
                                        pinFailureBlock = 0,
                                        pinLastElapsedMillis = elapsedRealtimeMillis,
                                        pinLockDeadlineElapsedMillis = 0L,
                                        pinLockDelayMillis = 0L,
                                    )
                                }

                                false -> {
                                    // With four earlier failures and block 0, the fifth failure
                                    // gives attempts 5, block 1 and Locked(delayForBlock(1)), and
                                    // the retry count restarts at 0. The block is capped at
                                    // MAX_CAP_BLOCK.
                                    val attempts = cleared.pinRetryCount + 1
                                    if (attempts < FAILURES_PER_BLOCK) {
                                        verification = PinVerification.Rejected
                                        cleared.copy(
                                            pinRetryCount = attempts,
                                            pinLastElapsedMillis = elapsedRealtimeMillis,
                                            pinLockDeadlineElapsedMillis = 0L,
                                        )
                                    } else {
                                        val block = minOf(cleared.pinFailureBlock + 1, PinRetryMetadata.MAX_CAP_BLOCK)
                                        val delay = PinRetryMetadata.delayForBlock(block)
                                        verification = PinVerification.Locked(delay)
                                        cleared.copy(
                                            pinRetryCount = 0,
                                            pinFailureBlock = block,
                                            pinLastElapsedMillis = elapsedRealtimeMillis,
                                            pinLockDeadlineElapsedMillis = PinRetryMetadata.saturatingAdd(
                                                elapsedRealtimeMillis,
                                                delay,
                                            ),
                                            pinLockDelayMillis = delay,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The receipt is made after the transform returns, so it is never built inside
            // storage.update.
            if (verification == PinVerification.Verified) {
                val envelope = checkNotNull(envelopeSnapshot)
                val expires = try {
                    // Overflow maps to -1, which is always below the non-negative time, so the
                    // check below turns the result into Unavailable and clears any receipt. The
                    // counters were already reset in storage by then.
                    Math.addExact(elapsedRealtimeMillis, RECEIPT_TTL_MILLIS)
                } catch (_: ArithmeticException) {
                    -1L
                }
                if (expires >= elapsedRealtimeMillis) {
                    // A fresh 32-byte random capability is made, and publishReceipt wipes the
                    // receipt it replaces.
                    val capability = ByteArray(CAPABILITY_BYTES)
                    SecureRandom().nextBytes(capability)
                    publishReceipt(
                        IssuedGuardianPinReceipt(
                            capability = capability,
                            pinGeneration = generationSnapshot,
                            pinEnvelopeDigest = sha256(envelope),
                            issuedElapsedMillis = elapsedRealtimeMillis,
                            expiresElapsedMillis = expires,
                        ),
                    )
                } else {
                    clearReceipt()
                    verification = PinVerification.Unavailable
                }
            }
            return verification
        } finally {
            // The caller's PIN and its byte copy are zeroed on every path, including early returns
            // and exceptions.
            pin.fill('\u0000')
            pinBytes.fill(0)
        }
    }

    override suspend fun hasPin(): Boolean {
        // Answers true only when the stored envelope decodes, decrypts and parses as a well-formed
        // record. Any runtime or security exception gives false.
        val envelope = storage.snapshot().pinEnvelopeBase64 ?: return false
        var encrypted = ByteArray(0)
        var decrypted = ByteArray(0)
        return try {
            encrypted = Base64Codec.decode(envelope)
            decrypted = cipher.decrypt(encrypted)
            decodeRecord(decrypted)?.also { record ->
                record.salt.clearOwned()
                record.verifier.clearOwned()
            } != null
        } catch (_: RuntimeException) {
            false
        } catch (_: GeneralSecurityException) {
            false
        } finally {
            encrypted.clearOwned()
            decrypted.clearOwned()
        }
    }

    /**
     * Returns the live object, whose arrays are zeroed in place once it is cleared or replaced.
     */
    override fun receipt(): GuardianPinReceipt? = activeReceipt.get()

    /**
     * Checks that this is the active receipt, that the time lies in the inclusive window from
     * issue to expiry, and that the stored generation and envelope digest still match. Any failure
     * clears the receipt if it is still current, and success does not use it up.
     */
    override suspend fun validateReceipt(receipt: GuardianPinReceipt): Boolean {
        val issued = receipt as? IssuedGuardianPinReceipt ?: return false
        if (activeReceipt.get() !== issued) return false
        val now = elapsedRealtimeMillis()
        if (now < issued.issuedElapsedMillis || now > issued.expiresElapsedMillis) {
            clearReceiptIfCurrent(issued)
            return false
        }
        val state = try {
            storage.snapshot()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            clearReceiptIfCurrent(issued)
            return false
        }
        val valid = bindingMatches(issued, state)
        if (!valid) clearReceiptIfCurrent(issued)
        return valid
    }

    /**
     * The binding is checked against a snapshot outside the lock, then identity and time are
     * checked again under receiptMonitor. commit runs while holding the lock and its result is
     * returned, any exception from it propagates, and the receipt stays active afterwards.
     */
    override suspend fun commitIfReceiptValid(
        receipt: GuardianPinReceipt,
        commit: () -> Boolean,
    ): Boolean {
        val issued = receipt as? IssuedGuardianPinReceipt ?: return false
        val state = try {
            storage.snapshot()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            clearReceiptIfCurrent(issued)
            return false
        }
        if (!bindingMatches(issued, state)) {
            clearReceiptIfCurrent(issued)
            return false
        }
        synchronized(receiptMonitor) {
            if (activeReceipt.get() !== issued) return false
            val now = elapsedRealtimeMillis()
            if (now < issued.issuedElapsedMillis || now > issued.expiresElapsedMillis) {
                clearReceiptLocked(issued)
                return false
            }
            return commit()
        }
    }

    /**
     * The receipt is single-use here. Identity, time and binding are checked against the state
     * this update is transforming, using the storage passed in, which shadows the field. The
     * receipt is retired before transform runs, and the method returns true only if transform
     * returned.
     */
    override suspend fun updateStorageIfReceiptValid(
        receipt: GuardianPinReceipt,
        storage: MinorCoreStorage,
        transform: (MinorStoredState) -> MinorStoredState,
    ): Boolean {
        val issued = receipt as? IssuedGuardianPinReceipt ?: return false
        var committed = false
        try {
            storage.update { current ->
                synchronized(receiptMonitor) {
                    if (activeReceipt.get() !== issued) {
                        current
                    } else {
                        val now = elapsedRealtimeMillis()
                        if (
                            now < issued.issuedElapsedMillis ||
                            now > issued.expiresElapsedMillis ||
                            !bindingMatches(issued, current)
                        ) {
                            clearReceiptLocked(issued)
                            current
                        } else {
                            // Retire before persisting; no transform exception can return authority.
                            activeReceipt.set(null)
                            wipeReceipt(issued)
                            val updated = transform(current)
                            committed = true
                            updated
                        }
                    }
                }
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            // Any storage or transform failure reports no commit.
            return false
        }
        return committed
    }

    override fun clearReceipt() {
        synchronized(receiptMonitor) {
            // Clears and wipes whatever receipt is active, and does nothing when none is.
            wipeReceipt(activeReceipt.getAndSet(null))
        }
    }

    /**
     * Returns true only when the given receipt was the active one and has now been wiped.
     */
    override fun clearReceiptIfCurrent(receipt: GuardianPinReceipt): Boolean {
        val issued = receipt as? IssuedGuardianPinReceipt ?: return false
        return synchronized(receiptMonitor) {
            clearReceiptLocked(issued)
        }
    }

    /**
     * Swaps in the new receipt and wipes the old one, so only one capability stays readable.
     */
    private fun publishReceipt(receipt: IssuedGuardianPinReceipt) {
        synchronized(receiptMonitor) {
            wipeReceipt(activeReceipt.getAndSet(receipt))
        }
    }

    /**
     * Callers must hold receiptMonitor, because the read and the write here are two separate
     * steps.
     */
    private fun clearReceiptLocked(receipt: IssuedGuardianPinReceipt): Boolean {
        if (activeReceipt.get() !== receipt) return false
        activeReceipt.set(null)
        wipeReceipt(receipt)
        return true
    }

    /**
     * Fails when no envelope is stored. Otherwise it needs an equal generation and a constant-time
     * digest match, and it wipes the recomputed digest afterwards.
     */
    private fun bindingMatches(
        receipt: IssuedGuardianPinReceipt,
        state: MinorStoredState,
    ): Boolean {
        val envelope = state.pinEnvelopeBase64 ?: return false
        val digest = sha256(envelope)
        return try {
            state.pinGeneration == receipt.pinGeneration &&
                MessageDigest.isEqual(digest, receipt.pinEnvelopeDigest)
        } finally {
            digest.fill(0)
        }
    }

    /**
     * Zeroes the arrays in place, so anyone still holding this receipt object sees zeros.
     */
    private fun wipeReceipt(receipt: IssuedGuardianPinReceipt?) {
        if (receipt == null) return
        receipt.capability.fill(0)
        receipt.pinEnvelopeDigest.fill(0)
    }

    private fun sha256(value: String): ByteArray {
        val bytes = value.toByteArray(Charsets.UTF_8)
        return try {
            MessageDigest.getInstance("SHA-256").digest(bytes)
        } finally {
            bytes.fill(0)
        }
    }

    /**
     * Returns null when the record is unreadable and false on a wrong PIN. The verifier is derived
     * again with the record's own parameters and compared in constant time.
     */
    private fun verifyRecord(
        encoded: String,
        pinBytes: ByteArray,
    ): Boolean? {
        var encrypted = ByteArray(0)
        var decrypted = ByteArray(0)
        var salt = ByteArray(0)
        var expected = ByteArray(0)
        var actual = ByteArray(0)
        return try {
            encrypted = Base64Codec.decode(encoded)
            decrypted = cipher.decrypt(encrypted)
            // This early return still runs the finally block, which wipes the buffers.
            val record = decodeRecord(decrypted) ?: return null
            salt = record.salt
            expected = record.verifier
            actual = Pbkdf2Sha256.derive(pinBytes, salt, record.iterations, expected.size)
            MessageDigest.isEqual(expected, actual)
        } catch (_: RuntimeException) {
            null
        } catch (_: GeneralSecurityException) {
            null
        } finally {
            encrypted.fill(0)
            decrypted.fill(0)
            salt.fill(0)
            expected.fill(0)
            actual.fill(0)
        }
    }

    /**
     * The layout is 4 magic bytes, a version byte, an algorithm byte, a 4-byte iteration count in
     * ByteBuffer's default big-endian order, two length bytes, the salt and the verifier. That
     * comes to 60 bytes.
     */
    private fun encodeRecord(
        iterations: Int,
        salt: ByteArray,
        verifier: ByteArray,
    ): ByteArray {
        val buffer = ByteBuffer.allocate(RECORD_BYTES)
        buffer.put(MAGIC)
        buffer.put(RECORD_VERSION)
        buffer.put(ALGORITHM_PBKDF2_SHA256)
        buffer.putInt(iterations)
        buffer.put(SALT_BYTES.toByte())
        buffer.put(VERIFIER_BYTES.toByte())
        buffer.put(salt)
        buffer.put(verifier)
        return buffer.array()
    }

    /**
     * Accepts only a 60-byte record with the expected magic, version and algorithm, and with
     * parameters equal to the production constants. The lengths are read as unsigned bytes.
     */
    private fun decodeRecord(bytes: ByteArray): PinRecord? {
        if (bytes.size != RECORD_BYTES) return null
        val buffer = ByteBuffer.wrap(bytes)
        val magic = ByteArray(MAGIC.size)
        buffer.get(magic)
        if (!magic.contentEquals(MAGIC)) return null
        if (buffer.get() != RECORD_VERSION || buffer.get() != ALGORITHM_PBKDF2_SHA256) return null
        val iterations = buffer.int
        val saltSize = buffer.get().toInt() and 0xFF
        val verifierSize = buffer.get().toInt() and 0xFF
        if (
            iterations != PRODUCTION_ITERATIONS ||
            saltSize != SALT_BYTES ||
            verifierSize != VERIFIER_BYTES
        ) {
            return null
        }
        val salt = ByteArray(saltSize)
        buffer.get(salt)
        val verifier = ByteArray(verifierSize)
        buffer.get(verifier)
        return PinRecord(iterations, salt, verifier)
    }

    /**
     * Only ASCII '0' to '9' pass, so other Unicode digits are rejected.
     */
    private fun isValidPin(pin: CharArray): Boolean =
        pin.size == PIN_LENGTH && pin.all { it in '0'..'9' }

    /**
     * Holds the parsed fields, and callers must zero its arrays after use.
     */
    private data class PinRecord(
        val iterations: Int,
        val salt: ByteArray,
        val verifier: ByteArray,
    )

    companion object {
        private val MAGIC = byteArrayOf('Y'.code.toByte(), 'M'.code.toByte(), 'P'.code.toByte(), '1'.code.toByte())
        private const val RECORD_VERSION: Byte = 1
        private const val ALGORITHM_PBKDF2_SHA256: Byte = 1
        const val PRODUCTION_ITERATIONS = 120_000
        private const val SALT_BYTES = 16
        private const val VERIFIER_BYTES = 32
        private const val RECORD_BYTES = 4 + 1 + 1 + 4 + 1 + 1 + SALT_BYTES + VERIFIER_BYTES
        private const val PIN_LENGTH = 6
        private const val FAILURES_PER_BLOCK = 5
        private const val CAPABILITY_BYTES = 32
        /**
         * 5 × 60 × 1000 = 300000 ms, so a receipt is valid for five minutes of elapsed time.
         */
        private const val RECEIPT_TTL_MILLIS = 5L * 60L * 1_000L
    }
}
