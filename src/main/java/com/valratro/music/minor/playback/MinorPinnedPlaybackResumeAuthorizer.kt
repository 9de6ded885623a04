/*
 * Serializes resume requests so that one request is held as current, pins the media the player
 * shows, pauses it, authorizes it in a coroutine and then starts playback on the player looper.
 * dispatchRequest cancels any previous request, installs the new one and runs a first looper
 * transaction that records the descriptor and pin capability and pauses the player. When that
 * transaction commits, authorizeAndStart runs in the scope: it authorizes, reserves and binds the
 * pinned media, then runs a second looper transaction that starts prepared playback. Each request
 * keeps its own atomic state, and cleanupRequested with drainCleanup releases whatever was
 * acquired, whichever of acquisition or cancellation happens first. complete delivers the callback
 * at most once and clears current.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.usage.MinorPlaybackDispatch
import com.valratro.music.minor.usage.MinorPlaybackDispatchStatus
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each request checks the fatal controller before any player work, and authorization coroutines
 * are launched in the given scope.
 */
class MinorPinnedPlaybackResumeAuthorizer(
    private val eligibility: MinorPlaybackEligibilityCoordinator,
    private val registry: MinorCanonicalMediaRegistry,
    private val authoritativeStarter: MinorAuthoritativePlaybackStarter,
    private val player: MinorResumePlayerBoundary,
    private val playerLooper: MinorPlayerLooperStartDispatcher,
    private val scope: CoroutineScope,
    private val fatalController: MinorPlaybackFatalController
) : MinorPlaybackResumeAuthorizer {

    /**
     * playbackStart is true only for the second transaction that actually starts playback;
     * cancelRequest refuses cancellation only for such a handle.
     */
    private data class PlayerTransaction(
        val handle: MinorPlayerStartHandle,
        val playbackStart: Boolean
    )

    /**
     * A null expected resumes whatever the player currently shows; otherwise the player's
     * descriptor must equal expected.
     */
    private class ResumeRequest(
        val expected: MinorCanonicalMediaDescriptor?,
        val callback: (MinorPlaybackAttemptResult) -> Unit
    ) {
        val completed = AtomicBoolean(false)
        /**
         * Set once by cancelRequest and re-read after every step that may run later or on another
         * thread, so a cancelled request stops at the next check.
         */
        val cancelled = AtomicBoolean(false)
        /**
         * Holds the authorization coroutine so cancelRequest can cancel it; it is taken with
         * getAndSet(null), so it is cancelled at most once.
         */
        val job = AtomicReference<Job?>(null)
        val playerTransaction = AtomicReference<PlayerTransaction?>(null)
        val ticket = AtomicReference<MinorPlaybackAuthorization?>(null)
        val reservation = AtomicReference<MinorCanonicalMediaReservation?>(null)
        val descriptor = AtomicReference<MinorCanonicalMediaDescriptor?>(null)
        val pinCapability = AtomicReference<MinorPinnedMediaCapability?>(null)
        /**
         * Once set, every later store of descriptor, pin, ticket or reservation is followed by
         * drainCleanup, so a resource acquired after cancellation is still released.
         */
        val cleanupRequested = AtomicBoolean(false)
        /**
         * Read by dispatchRequest when the looper reports CLEANUP_FAILED, because onFailed may
         * already have completed the request with Fatal.
         */
        val completedResult = AtomicReference<MinorPlaybackAttemptResult?>(null)
    }

    /**
     * The active request; complete clears it only while it still points at that same request.
     */
    private val current = AtomicReference<ResumeRequest?>(null)

    override fun requestCurrent(
        onCompleted: (MinorPlaybackAttemptResult) -> Unit
    ): MinorPlaybackDispatch = dispatchRequest(expected = null, onCompleted = onCompleted)

    override fun request(
        descriptor: MinorCanonicalMediaDescriptor,
        onCompleted: (MinorPlaybackAttemptResult) -> Unit
    ): MinorPlaybackDispatch = dispatchRequest(descriptor, onCompleted)

    private fun dispatchRequest(
        expected: MinorCanonicalMediaDescriptor?,
        onCompleted: (MinorPlaybackAttemptResult) -> Unit
    ): MinorPlaybackDispatch {
        // A latched fatal state answers at once through the callback; the dispatch says FATAL for
        // a Fatal result and FAILED for anything else.
        fatalController.rejectIfLatched()?.let { result ->
            safelyComplete(onCompleted, result)
            return MinorPlaybackDispatch(
                if (result is MinorPlaybackAttemptResult.Fatal) {
                    MinorPlaybackDispatchStatus.FATAL
                } else {
                    MinorPlaybackDispatchStatus.FAILED
                }
            )
        }
        val request = ResumeRequest(expected, onCompleted)
        // Cancel the previous request, then swap; if another thread replaced current in between,
        // the CAS fails and the loop cancels that newer one. If the previous start is committing
        // or started, the new request is rejected and never installed.
        while (true) {
            val previous = current.get()
            if (previous != null && !cancelRequest(previous)) {
                safelyComplete(onCompleted, MinorPlaybackAttemptResult.Rejected)
                return MinorPlaybackDispatch(
                    MinorPlaybackDispatchStatus.FAILED
                )
            }
            if (current.compareAndSet(previous, request)) {
                break
            }
        }
        // Runs on the player looper and returns false when the request is cancelled, nothing is
        // loaded, no pin capability exists or the media differs, e.g. expected A while the player
        // shows B. True means the player was paused for authorization.
        val dispatch = playerLooper.start(
            transaction = {
                val currentDescriptor = player.currentDescriptor()
                if (request.cancelled.get() ||
                    currentDescriptor == null ||
                    (expected != null && currentDescriptor != expected)
                ) {
                    false
                } else {
                    val pinCapability = registry.currentPinnedCapability(currentDescriptor)
                        ?: return@start false
                    request.descriptor.set(currentDescriptor)
                    request.pinCapability.set(pinCapability)
                    // Cleanup may have been requested between the cancelled check and these
                    // stores; draining here clears the pin that was just recorded.
                    if (request.cleanupRequested.get()) {
                        drainCleanup(request)
                        false
                    } else {
                        player.pauseForAuthorization()
                        true
                    }
                }
            },
            failClosed = player::failClosed,
            onCreated = { handle ->
                request.playerTransaction.set(PlayerTransaction(handle, false))
                if (request.cancelled.get()) {
                    handle.cancelPending()
                }
            },
            onCommitted = {
                if (request.cancelled.get() || current.get() !== request) {
                    complete(request, MinorPlaybackAttemptResult.Rejected)
                } else {
                    request.descriptor.get()?.let { requestedDescriptor ->
                        val authorizationJob = scope.launch {
                            authorizeAndStart(request, requestedDescriptor)
                        }
                        // The job is stored after launch, so a cancelRequest in between would find
                        // no job; rechecking cancelled closes that gap.
                        request.job.set(authorizationJob)
                        if (request.cancelled.get()) {
                            authorizationJob.cancel()
                        }
                    } ?: complete(request, MinorPlaybackAttemptResult.Rejected)
                }
            },
            onFailed = {
                handlePlayerFailure(request, it)
            }
        )
        // PENDING, COMMITTING and STARTED mean the result will arrive later through the callback,
        // so the dispatch is only QUEUED.
        return when (dispatch.outcome) {
            MinorPlayerStartOutcome.PENDING,
            MinorPlayerStartOutcome.COMMITTING,
            MinorPlayerStartOutcome.STARTED -> {
                MinorPlaybackDispatch(MinorPlaybackDispatchStatus.QUEUED)
            }
            MinorPlayerStartOutcome.FAILED,
            MinorPlayerStartOutcome.DISPATCH_FAILED,
            MinorPlayerStartOutcome.CANCELLED,
            MinorPlayerStartOutcome.TIMED_OUT -> {
                MinorPlaybackDispatch(MinorPlaybackDispatchStatus.FAILED)
            }
            MinorPlayerStartOutcome.CLEANUP_FAILED -> {
                MinorPlaybackDispatch(
                    if (request.completedResult.get() is MinorPlaybackAttemptResult.Fatal) {
                        MinorPlaybackDispatchStatus.FATAL
                    } else {
                        MinorPlaybackDispatchStatus.FAILED
                    }
                )
            }
        }
    }

    override fun cancelPending() {
        current.get()?.let(::cancelRequest)
    }

    /**
     * Returns false only when the start transaction's cancelPending reports COMMITTING or STARTED,
     * so playback can no longer be withdrawn. A second call returns true without doing anything,
     * because cancelled is set by CAS.
     */
    private fun cancelRequest(request: ResumeRequest): Boolean {
        val transaction = request.playerTransaction.get()
        if (transaction != null && transaction.playbackStart) {
            when (transaction.handle.cancelPending()) {
                MinorPlayerStartOutcome.COMMITTING,
                MinorPlayerStartOutcome.STARTED -> return false
                else -> Unit
            }
        }
        if (!request.cancelled.compareAndSet(false, true)) return true
        // Cancels any pause or failure transaction and the authorization job, releases acquired
        // resources, then rejects.
        transaction?.handle?.cancelPending()
        request.job.getAndSet(null)?.cancel()
        cleanupAuthorization(request)
        complete(request, MinorPlaybackAttemptResult.Rejected)
        return true
    }

    private suspend fun authorizeAndStart(
        request: ResumeRequest,
        descriptor: MinorCanonicalMediaDescriptor
    ) {
        try {
            // A null authorization goes down the failure path, which fails the player closed.
            val authorization = eligibility.authorize(descriptor)
            if (authorization == null) {
                dispatchFailure(request)
                return
            }
            request.ticket.set(authorization)
            // The ticket is stored first so that a cleanup requested meanwhile can still roll it
            // back.
            if (request.cleanupRequested.get()) {
                drainCleanup(request)
            }
            // eligibility.authorize can suspend, so cancellation or supersession is rechecked
            // after it returns.
            if (request.cancelled.get() || current.get() !== request) {
                dispatchFailure(request)
                return
            }
            // The block returns false when the pin was already drained or no reservation can be
            // made; the reservation is stored before binding so that a cleanup can abort it.
            if (!eligibility.runIfAuthorized(authorization) {
                    val capability = request.pinCapability.get() ?: return@runIfAuthorized false
                    val reservation = registry.reservePinnedCurrent(descriptor, capability)
                        ?: return@runIfAuthorized false
                    request.reservation.set(reservation)
                    if (request.cleanupRequested.get()) {
                        drainCleanup(request)
                    }
                    eligibility.bindPreparedReservation(authorization, descriptor, reservation)
                }
            ) {
                dispatchFailure(request)
                return
            }
            if (request.cancelled.get() || current.get() !== request) {
                dispatchFailure(request)
                return
            }
            // The second transaction starts only if this request is still current and the player
            // still shows the authorized descriptor; completePreparedStart runs after
            // startPrepared returns, whatever it returned.
            playerLooper.start(
                transaction = {
                    if (current.get() === request && player.currentDescriptor() == descriptor) {
                        authoritativeStarter.startPrepared(
                            authorization,
                            descriptor,
                            request.reservation.get()
                                ?: throw IllegalArgumentException("Required value was null."),
                            committed = player::start
                        ).also { eligibility.completePreparedStart(authorization) }
                    } else {
                        false
                    }
                },
                failClosed = player::failClosed,
                onCreated = { handle ->
                    request.playerTransaction.set(PlayerTransaction(handle, true))
                    if (request.cancelled.get()) {
                        handle.cancelPending()
                    }
                },
                onCommitted = {
                    complete(request, MinorPlaybackAttemptResult.Started)
                },
                onFailed = {
                    handlePlayerFailure(request, it)
                }
            )
        } catch (cancelled: CancellationException) {
            try {
                cleanupAuthorization(request)
            } catch (error: RuntimeException) {
                cancelled.addSuppressed(error)
            }
            complete(request, MinorPlaybackAttemptResult.Rejected)
            throw cancelled
        } catch (error: RuntimeException) {
            // Any other runtime error is handled like a failed authorization.
            dispatchFailure(request)
        }
    }

    /**
     * A cancelled request is cleaned up and rejected without touching the player. If the registry
     * now reports a different pin for the descriptor, e.g. captured P1 but current P2, the request
     * is rejected without failClosed. If either pin is null, the failure transaction below runs.
     */
    private fun dispatchFailure(request: ResumeRequest) {
        if (request.cancelled.get()) {
            cleanupAuthorization(request)
            complete(request, MinorPlaybackAttemptResult.Rejected)
            return
        }
        val pinned = request.pinCapability.get()
        val descriptor = request.descriptor.get()
        val currentPinned = descriptor?.let(registry::currentPinnedCapability)
        if (pinned != null &&
            currentPinned != null &&
            currentPinned != pinned
        ) {
            cleanupAuthorization(request)
            complete(request, MinorPlaybackAttemptResult.Rejected)
            return
        }
        // The transaction always returns false, so the looper takes the fail path (player::failClosed)
        // and reports the outcome through failure. commit can never legitimately run.
        playerLooper.start(
            transaction = { false },
            failClosed = player::failClosed,
            onCreated = { handle ->
                request.playerTransaction.set(PlayerTransaction(handle, false))
                if (request.cancelled.get()) {
                    handle.cancelPending()
                }
            },
            onCommitted = {
                throw IllegalStateException("A failure transaction cannot commit")
            },
            onFailed = {
                handlePlayerFailure(request, it)
            }
        )
    }

    /**
     * The flag is raised before draining so that stores racing with this call see it and drain on
     * their own.
     */
    private fun cleanupAuthorization(request: ResumeRequest) {
        request.cleanupRequested.compareAndSet(false, true)
        drainCleanup(request)
    }

    /**
     * Each resource is taken with getAndSet(null), so concurrent drains release it at most once.
     * With a ticket, rollback receives the reservation, which may be null. A lone reservation is
     * aborted directly.
     */
    private fun drainCleanup(request: ResumeRequest) {
        val reservation = request.reservation.getAndSet(null)
        val authorization = request.ticket.getAndSet(null)
        if (authorization != null) {
            authoritativeStarter.rollback(authorization, reservation)
        } else if (reservation != null) {
            registry.abortReservation(reservation)
        }
        request.pinCapability.getAndSet(null)?.let(registry::clearPinnedCurrentIfOwned)
        request.descriptor.getAndSet(null)
    }

    /**
     * CLEANUP_FAILED is escalated through the fatal controller: Contained gives
     * PlaybackControlTerminated and Uncontained gives Fatal. Every other outcome gives Rejected.
     * If this method's own cleanup throws, an existing Fatal is kept; otherwise a new Fatal is
     * built whose cause is that error.
     */
    private fun handlePlayerFailure(
        request: ResumeRequest,
        outcome: MinorPlayerStartOutcome
    ) {
        var result: MinorPlaybackAttemptResult = if (
            outcome == MinorPlayerStartOutcome.CLEANUP_FAILED
        ) {
            when (val resolution = fatalController.containCleanupFailure()) {
                MinorPlaybackFatalResolution.Contained ->
                    MinorPlaybackAttemptResult.PlaybackControlTerminated
                is MinorPlaybackFatalResolution.Uncontained ->
                    MinorPlaybackAttemptResult.Fatal(resolution.failure)
            }
        } else {
            MinorPlaybackAttemptResult.Rejected
        }
        try {
            cleanupAuthorization(request)
        } catch (error: RuntimeException) {
            val fatal = result as? MinorPlaybackAttemptResult.Fatal
                ?: MinorPlaybackAttemptResult.Fatal(
                    MinorPlaybackFatalException(
                        "Resume authorization cleanup failed"
                    ).apply { initCause(error) }
                )
            result = fatal
        }
        complete(request, result)
    }

    /**
     * The first result wins and later results are dropped. completedResult is stored before the
     * callback runs, and current is cleared only if no newer request has taken its place.
     */
    private fun complete(
        request: ResumeRequest,
        result: MinorPlaybackAttemptResult
    ) {
        if (!request.completed.compareAndSet(false, true)) return
        request.completedResult.set(result)
        current.compareAndSet(request, null)
        safelyComplete(request.callback, result)
    }

    /**
     * The callback's RuntimeExceptions never reach the looper callback or coroutine that completed
     * the request.
     */
    private fun safelyComplete(
        callback: (MinorPlaybackAttemptResult) -> Unit,
        result: MinorPlaybackAttemptResult
    ) {
        try {
            callback(result)
        } catch (error: RuntimeException) {
            // Callback failures are ignored.
        }
    }
}
