/*
 * Keeps a stored minor session alive and ends it. refreshIfNeeded renews the session only over
 * HTTPS, only within an hour of expiry, and only while the guardian PIN receipt and refresh
 * context still match what was captured; revoke ends the current session; retryPendingRevoke
 * resumes a revoke recorded in the session store. Store writes carry the mutation key read
 * beforehand, so if the store changed while a request was in flight, the write does not apply.
 * Expiry is judged against a clock anchored to the stored server time and advanced by elapsed
 * realtime. One mutex serializes refreshes, and concurrent pending-revoke retries share one
 * in-flight result.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.network.MinorApiService
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorRevokeRequestTag
import com.valratro.music.minor.network.MinorSessionRequiredException
import com.valratro.music.minor.network.MinorSessionSnapshot
import com.valratro.music.minor.network.SessionMutationKey
import com.valratro.music.minor.network.VersionedMinorIdentity
import com.google.gson.JsonParseException
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Minor-only session lifecycle boundary: refresh, revoke, and pending-revoke
 * retry for active minor sessions.
 */
class MinorSessionRepository(
    private val api: MinorApiService,
    private val sessionStore: EncryptedMinorSessionStore,
    private val guardianPinStore: GuardianPinStore,
    private val refreshContext: suspend () -> MinorRefreshContext,
    private val isHttpsTransport: () -> Boolean,
    private val now: () -> Instant,
    private val elapsedRealtimeMillis: () -> Long
) {
    /**
     * Holds the lock for a whole refresh pass, network call included, so two callers cannot send
     * refreshes for the same key.
     */
    private val refreshMutex = Mutex()
    private val pendingRevokeFlightMutex = Mutex()
    /**
     * Deferred result of the pending-revoke run in progress, or null when none is running; read
     * and replaced only under pendingRevokeFlightMutex.
     */
    private var pendingRevokeFlight: CompletableDeferred<PendingRevokeResult>? = null

    /**
     * Returns true only when a refreshed session was committed; every other outcome returns false,
     * and the failure paths also clear the PIN receipt and invalidate the session.
     */
    suspend fun refreshIfNeeded(): Boolean {
        // Without HTTPS the session is dropped unconditionally rather than only when a key
        // matches.
        if (!isHttpsTransport()) {
            guardianPinStore.clearReceipt()
            sessionStore.invalidate()
            return false
        }
        refreshMutex.withLock {
            val captured = sessionStore.snapshot()
            // With no mutation key there is nothing to refresh or invalidate.
            val capturedKey = captured.mutationKey() ?: return false
            val current = try {
                currentRefreshableIdentity(captured)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                return failClosed(capturedKey)
            }
            // Null covers a non-active identity, a missing or invalid receipt, a disabled or
            // broken PIN, and a policy or age band mismatch; these return false and leave the
            // store untouched.
            if (current == null) return false
            val active = current.versioned.identity as MinorIdentitySnapshot.Active
            val key = current.versioned.mutationKey() ?: return false
            var elapsedBeforeRequest = elapsedRealtimeMillis()
            // Elapsed realtime lower than the stored observation means the stored anchor no longer
            // lines up with this clock, so the session is invalidated.
            if (elapsedBeforeRequest < active.session.observedElapsedRealtimeMillis) {
                guardianPinStore.clearReceipt()
                sessionStore.invalidateIfCurrent(key)
                return false
            }
            var estimateBeforeRequest = effectiveNowMillis(active.session, elapsedBeforeRequest)
            if (estimateBeforeRequest == null) {
                guardianPinStore.clearReceipt()
                sessionStore.invalidateIfCurrent(key)
                return false
            }
            // Example: expiresAt 10:00:00 and an estimate of 09:15:00 leave 2,700,000 ms, which is
            // inside the window, so a refresh is sent; an estimate of 08:30:00 leaves 5,400,000 ms
            // and returns false.
            var remaining = try {
                Math.subtractExact(
                    active.session.expiresAt.toEpochMilli(),
                    estimateBeforeRequest
                )
            } catch (_: ArithmeticException) {
                guardianPinStore.clearReceipt()
                sessionStore.invalidateIfCurrent(key)
                return false
            }
            if (remaining <= 0L) {
                guardianPinStore.clearReceipt()
                sessionStore.invalidateIfCurrent(key)
                return false
            }
            // Exactly one hour left still refreshes, because only a larger remainder returns
            // early.
            if (remaining > REFRESH_WINDOW_MILLIS) return false

            return try {
                val response = api.refreshSession()
                // After the network call, the store key, the refresh context and the identical
                // receipt object must all be unchanged; otherwise the response is dropped without
                // touching the store.
                val stillCurrent = try {
                    val updatedContext = refreshContext()
                    sessionStore.snapshot().mutationKey() == key &&
                        updatedContext == current.context &&
                        guardianPinStore.receipt() === current.receipt
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    return failClosed(key)
                }
                if (!stillCurrent) {
                    false
                } else {
                    // Re-read after the response, so the new snapshot's trusted time and the
                    // elapsed realtime stored with it come from the same moment.
                    elapsedBeforeRequest = elapsedRealtimeMillis()
                    estimateBeforeRequest = effectiveNowMillis(active.session, elapsedBeforeRequest)
                    if (estimateBeforeRequest == null) {
                        guardianPinStore.clearReceipt()
                        sessionStore.invalidateIfCurrent(key)
                        false
                    } else {
                        val snapshot = response.toSnapshotOrNull(
                            ageBandWire = active.session.ageBandWire,
                            trustedNow = Instant.ofEpochMilli(estimateBeforeRequest)
                        )
                        if (snapshot == null) {
                            guardianPinStore.clearReceipt()
                            sessionStore.invalidateIfCurrent(key)
                            false
                        } else {
                            // Saves only while the captured receipt is still valid and the key
                            // still matches; that Boolean becomes the result.
                            guardianPinStore.commitIfReceiptValid(current.receipt) {
                                sessionStore.saveIfCurrent(
                                    expectedKey = key,
                                    session = snapshot,
                                    elapsedRealtimeMillis = elapsedBeforeRequest
                                )
                            }
                        }
                    }
                }
            } catch (e: HttpException) {
                // Only a 401 clears the session; other HTTP errors propagate and keep the session
                // as it was.
                if (e.code() != 401) throw e
                guardianPinStore.clearReceipt()
                sessionStore.invalidateIfCurrent(key)
                false
            } catch (_: JsonParseException) {
                guardianPinStore.clearReceipt()
                sessionStore.invalidateIfCurrent(key)
                false
            }
        }
    }

    @Throws(MinorSessionRequiredException::class)
    suspend fun revoke() {
        // Throws before any network call when no active session can be captured.
        val tag = MinorRevokeRequestTag.capture(sessionStore.snapshot())
            ?: throw MinorSessionRequiredException(
                "An active minor session is required for revoke"
            )
        val key = tag.mutationKey
        // Read before the request so that only this receipt is cleared afterwards, not one issued
        // while the call was running.
        val receipt = guardianPinStore.receipt()
        try {
            val response = api.revokeSession(tag)
            if (!response.isSuccessful) throw HttpException(response)
        } finally {
            // Any attempted revoke, including a transport or HTTP failure,
            // invalidates this identity.
            if (sessionStore.invalidateIfCurrent(key).applied && receipt != null) {
                // The receipt is cleared only when this call's invalidation actually applied.
                guardianPinStore.clearReceiptIfCurrent(receipt)
            }
        }
    }

    /**
     * Single flight: the first caller creates the deferred and does the work; callers arriving
     * meanwhile await the same result or exception, and their receipt argument is not used.
     */
    suspend fun retryPendingRevoke(
        receipt: GuardianPinReceipt? = null
    ): PendingRevokeResult {
        var ownsFlight = false
        val flight = pendingRevokeFlightMutex.withLock {
            val existing = pendingRevokeFlight
            if (existing != null) {
                existing
            } else {
                val created = CompletableDeferred<PendingRevokeResult>()
                pendingRevokeFlight = created
                ownsFlight = true
                created
            }
        }
        if (!ownsFlight) return flight.await()
        return try {
            val result = performPendingRevoke(receipt)
            flight.complete(result)
            result
        } catch (error: Throwable) {
            flight.completeExceptionally(error)
            throw error
        } finally {
            // Cleared after completion so the next call starts a fresh attempt; the identity check
            // leaves a newer flight in place.
            pendingRevokeFlightMutex.withLock {
                if (pendingRevokeFlight === flight) pendingRevokeFlight = null
            }
        }
    }

    /**
     * Maps the stored pending operation to a result, contacting the server only for revoke
     * operations.
     */
    private suspend fun performPendingRevoke(
        adultReceipt: GuardianPinReceipt?
    ): PendingRevokeResult {
        val operation = sessionStore.pendingOperation()
            ?: return PendingRevokeResult.NoPendingOperation
        // Local cleanup operations make no network call.
        if (operation in setOf(
                PendingMinorSessionOperation.SETUP_LOCAL_CLEANUP,
                PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP,
                PendingMinorSessionOperation.EXIT_SETTINGS_CLEANUP
            )
        ) return PendingRevokeResult.ExitCleanupRequired
        // RetryRequired when no attempt is recorded or when the attempt belongs to a different
        // operation.
        val attempt = sessionStore.pendingRevokeAttempt()
            ?: return PendingRevokeResult.RetryRequired
        if (attempt.operation != operation) return PendingRevokeResult.RetryRequired
        val response = try {
            api.revokeSession(attempt.requestTag)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Transport or other failures keep the operation pending instead of propagating.
            return PendingRevokeResult.RetryRequired
        }
        // Only 204 counts as done; any other status, including other 2xx codes, leaves the
        // operation pending.
        if (response.code() != 204) return PendingRevokeResult.RetryRequired
        // Setup and unadopted-replacement revokes commit without a guardian receipt; every other
        // operation needs a valid receipt from the caller, so a retry without one returns
        // RetryRequired.
        val committed = if (
            operation == PendingMinorSessionOperation.SETUP_REVOKE ||
            operation == PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE
        ) {
            sessionStore.completePendingRevoke(attempt)
        } else {
            adultReceipt != null && guardianPinStore.commitIfReceiptValid(adultReceipt) {
                sessionStore.completePendingRevoke(attempt)
            }
        }
        if (!committed) return PendingRevokeResult.RetryRequired
        // A setup revoke still recorded after completion is reported as needing another retry.
        if (operation == PendingMinorSessionOperation.SETUP_REVOKE &&
            sessionStore.pendingOperation() == PendingMinorSessionOperation.SETUP_REVOKE
        ) return PendingRevokeResult.RetryRequired
        return when (operation) {
            PendingMinorSessionOperation.SETUP_BOOTSTRAP,
            PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP ->
                PendingRevokeResult.NoPendingOperation
            PendingMinorSessionOperation.SETUP_REVOKE,
            PendingMinorSessionOperation.EXIT_REVOKE ->
                PendingRevokeResult.ExitCleanupRequired
            PendingMinorSessionOperation.AGE_SWITCH_REVOKE ->
                PendingRevokeResult.SwitchCompleted
            // The restored successor proof is consumed from the store and returned with the
            // result.
            PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE ->
                PendingRevokeResult.UnadoptedReplacementCleaned(
                    sessionStore.consumeRestoredSuccessorProof()
                )
            PendingMinorSessionOperation.SETUP_LOCAL_CLEANUP,
            PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP ->
                PendingRevokeResult.ExitCleanupRequired
            PendingMinorSessionOperation.EXIT_SETTINGS_CLEANUP ->
                PendingRevokeResult.ExitCleanupRequired
        }
    }

    /**
     * Captures everything refreshIfNeeded later compares against: the identity, the refresh
     * context and the receipt.
     */
    private suspend fun currentRefreshableIdentity(
        identity: VersionedMinorIdentity
    ): RefreshCapture? {
        val active = identity.identity as? MinorIdentitySnapshot.Active ?: return null
        val context = refreshContext()
        val receipt = guardianPinStore.receipt() ?: return null
        val pinIsIntact = context.enabled &&
            context.pinIntact &&
            guardianPinStore.validateReceipt(receipt)
        // The context's policy version must equal both the built-in constant and the session's own
        // version.
        if (!pinIsIntact ||
            context.policyVersion != POLICY_VERSION ||
            context.policyVersion != active.session.policyVersion ||
            context.ageBandWire != active.session.ageBandWire
        ) return null
        return RefreshCapture(identity, context, receipt)
    }

    private data class RefreshCapture(
        val versioned: VersionedMinorIdentity,
        val context: MinorRefreshContext,
        val receipt: GuardianPinReceipt
    )

    /**
     * Clears the receipt and invalidates only if the store still holds the captured key; always
     * returns false.
     */
    private fun failClosed(
        captured: SessionMutationKey
    ): Boolean {
        guardianPinStore.clearReceipt()
        sessionStore.invalidateIfCurrent(captured)
        return false
    }

    // Server time advanced by the elapsed realtime since it was observed, never earlier than the local clock.
    private fun effectiveNowMillis(
        session: MinorSessionSnapshot,
        elapsedRealtimeMillis: Long
    ): Long? {
        // Example: serverTime 1,000,000 ms observed at elapsed 500 ms, now elapsed 2,500 ms, gives
        // 1,002,000 ms; if the local clock reads 1,005,000 ms, that larger value is used.
        if (elapsedRealtimeMillis < session.observedElapsedRealtimeMillis) return null
        return try {
            maxOf(
                Math.addExact(
                    session.serverTime.toEpochMilli(),
                    Math.subtractExact(elapsedRealtimeMillis, session.observedElapsedRealtimeMillis)
                ),
                now().toEpochMilli()
            )
        } catch (_: ArithmeticException) {
            // Overflow yields null, which callers treat like a clock they cannot trust and
            // invalidate.
            null
        }
    }

    private companion object {
        const val POLICY_VERSION = "2026-07-20"
        /**
         * One hour, 3,600,000 ms.
         */
        const val REFRESH_WINDOW_MILLIS = 60L * 60L * 1000L
    }
}
