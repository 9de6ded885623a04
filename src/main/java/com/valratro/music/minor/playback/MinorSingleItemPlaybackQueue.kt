/*
 * Replaces current playback with one media descriptor, and only after it is authorized. The caller
 * suspends while the whole start runs as a transaction on the player looper. A latched fatal
 * controller ends the call before authorization. Otherwise the eligibility ticket guards a
 * sequence that reserves the media, binds the reservation, stages the item paused under the policy
 * gate, re-validates under the gate and starts it through the authoritative starter. Cancellation,
 * handle registration and the looper callbacks share atomic state, so cancelling before or after
 * the handle exists still reaches it. Every failure rolls back the reservation and the
 * authorization before the caller resumes.
 */
package com.valratro.music.minor.playback

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class MinorSingleItemPlaybackQueue(
    private val eligibility: MinorPlaybackEligibilityCoordinator,
    private val registry: MinorCanonicalMediaRegistry,
    private val policyGate: (() -> Unit) -> Boolean,
    private val player: MinorSingleItemPlayerBoundary,
    private val playerLooper: MinorPlayerLooperStartDispatcher,
    private val fatalController: MinorPlaybackFatalController? = null,
    private val authoritativeStarter: MinorAuthoritativePlaybackStarter =
        MinorAuthoritativePlaybackStarter(eligibility, registry, policyGate),
) {
    suspend fun replaceAfterAuthorization(
        descriptor: MinorCanonicalMediaDescriptor,
        onFailed: (MinorPlaybackAttemptResult) -> Unit = {},
        onCommitted: () -> Unit = {},
    ): Boolean {
        // A latched rejection goes to onFailed first. Only a Fatal result is rethrown; any other
        // rejection returns false before eligibility is consulted.
        fatalController?.rejectIfLatched()?.let { rejection ->
            safelyNotifyFailure(onFailed, rejection)
            if (rejection is MinorPlaybackAttemptResult.Fatal) {
                throw rejection.failure
            }
            return false
        }
        // When authorize yields no ticket, the method returns false without calling onFailed.
        val ticket = eligibility.authorize(descriptor) ?: return false
        return suspendCancellableCoroutine { continuation ->
            val reservationRef = AtomicReference<MinorCanonicalMediaReservation?>(null)
            val handle = AtomicReference<MinorPlayerStartHandle?>(null)
            // Records cancellation for onCreated, which may run after the cancellation handler has
            // already found no handle.
            val cancellationRequested = AtomicBoolean(false)
            continuation.invokeOnCancellation {
                cancellationRequested.set(true)
                handle.get()?.cancelPending()
            }
            playerLooper.start(
                transaction = {
                    eligibility.runIfAuthorized(ticket) {
                        val current =
                            registry.reserveCurrent(descriptor) ?: return@runIfAuthorized false
                        reservationRef.set(current)
                        if (!eligibility.bindPreparedReservation(ticket, descriptor, current)) {
                            return@runIfAuthorized false
                        }
                        // The gate's return value only shows the gated block committed. This flag
                        // shows the registry and staging checks passed and the item was actually
                        // staged.
                        var staged = false
                        val committedStage =
                            policyGate {
                                if (
                                    registry.validateReservation(current) &&
                                        eligibility.beginPreparedStaging(
                                            ticket,
                                            descriptor,
                                        )
                                ) {
                                    player.stageSinglePaused(descriptor)
                                    staged = true
                                }
                            }
                        if (!(committedStage && staged)) {
                            return@runIfAuthorized false
                        }
                        // Re-validate under the policy gate before the prepared item is started.
                        var valid = false
                        // A second gated pass re-checks the reservation and prepared state just
                        // before starting, because either may have changed since staging.
                        val committedCheck =
                            policyGate {
                                valid =
                                    registry.validateReservation(current) &&
                                        eligibility.isPreparedStartValid(
                                            ticket,
                                            descriptor,
                                        )
                            }
                        if (!(committedCheck && valid)) {
                            return@runIfAuthorized false
                        }
                        val result =
                            authoritativeStarter.startPrepared(
                                authorization = ticket,
                                descriptor = descriptor,
                                reservation = current,
                                started = player::startPrepared,
                            )
                        // Prepared-start bookkeeping is completed whatever startPrepared returned,
                        // and that result becomes the transaction's result.
                        eligibility.completePreparedStart(ticket)
                        result
                    }
                },
                failClosed = player::failClosed,
                onCreated = { registered ->
                    handle.set(registered)
                    // A handle registered after cancellation was requested is cancelled at once.
                    if (cancellationRequested.get()) {
                        registered.cancelPending()
                    }
                },
                onCommitted = {
                    try {
                        // A RuntimeException from the caller's callback is swallowed so the
                        // continuation still resumes with true.
                        onCommitted()
                    } catch (e: RuntimeException) {
                    }
                    if (continuation.isActive) {
                        // The isActive check keeps a cancelled or already resumed continuation
                        // from being resumed again.
                        continuation.resume(true) {}
                    }
                },
                onFailed = { outcome ->
                    val result =
                        when (outcome) {
                            // Only CLEANUP_FAILED escalates. With no controller it becomes
                            // Uncontained with a new exception and then Fatal. A contained failure
                            // becomes PlaybackControlTerminated, and every other outcome maps to
                            // Rejected.
                            MinorPlayerStartOutcome.CLEANUP_FAILED -> {
                                when (
                                    val fatalResolution =
                                        fatalController?.containCleanupFailure()
                                            ?: MinorPlaybackFatalResolution.Uncontained(
                                                MinorPlaybackFatalException(
                                                    "Player cleanup failed without a fatal containment boundary"
                                                )
                                            )
                                ) {
                                    MinorPlaybackFatalResolution.Contained ->
                                        MinorPlaybackAttemptResult.PlaybackControlTerminated
                                    is MinorPlaybackFatalResolution.Uncontained ->
                                        MinorPlaybackAttemptResult.Fatal(
                                            fatalResolution.failure
                                        )
                                }
                            }
                            else -> MinorPlaybackAttemptResult.Rejected
                        }
                    val rollbackError =
                        try {
                            // A rollback exception is captured rather than thrown, so onFailed is
                            // still notified before the continuation resumes.
                            rollbackAfterFailedStart(ticket, reservationRef)
                            null
                        } catch (e: RuntimeException) {
                            e
                        }
                    safelyNotifyFailure(onFailed, result)
                    if (continuation.isActive) {
                        // Precedence: a Fatal failure is thrown first, then a rollback error, and
                        // otherwise the caller gets false. For example, Rejected combined with a
                        // rollback exception resumes with that exception.
                        when {
                            result is MinorPlaybackAttemptResult.Fatal ->
                                continuation.resumeWithException(result.failure)
                            rollbackError != null -> continuation.resumeWithException(rollbackError)
                            else -> continuation.resume(false)
                        }
                    }
                },
            )
        }
    }

    private fun rollbackAfterFailedStart(
        authorization: MinorPlaybackAuthorization,
        reservationRef: AtomicReference<MinorCanonicalMediaReservation?>,
    ) {
        // Rolls back through the starter, then invalidates playback only while this authorization
        // is still current, so a newer authorization is left alone.
        authoritativeStarter.rollback(authorization, reservationRef.get())
        eligibility.invalidatePlaybackIfCurrent(authorization)
    }

    private fun safelyNotifyFailure(
        observer: (MinorPlaybackAttemptResult) -> Unit,
        result: MinorPlaybackAttemptResult,
    ) {
        // Any RuntimeException from the observer is discarded, so a failing observer cannot stop
        // the rollback or the resumption that follow its call.
        try {
            observer(result)
        } catch (e: RuntimeException) {
        }
    }
}
