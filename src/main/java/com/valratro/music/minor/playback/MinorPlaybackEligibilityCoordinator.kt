/*
 * Gates playback behind single-use authorization tickets. A ticket is issued only after the
 * identity, the policy generation and the command generation are sampled and, for an active minor
 * session, the suspend eligibility call succeeds with nothing changed in the meantime.
 * runIfAuthorized redeems a start ticket into the one start permit. Staging, reservation and
 * session-acceptance calls refine that permit, and onPlaybackAttempt consumes it. Every check
 * compares stored generations and identity against the current values, so a new command, an
 * invalidation or a failed check cancels pending tickets. All mutable fields except the atomic
 * counters are guarded by monitor, and periodic rechecks run on scope while an item plays.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * identity and policyGeneration are re-read at every check rather than cached, and
 * ensureEligible's result counts as success only when it equals HTTP 204. With the default
 * policyGeneration every comparison of it passes, so only identity and command generation can
 * invalidate.
 */
class MinorPlaybackEligibilityCoordinator(
    private val identity: () -> VersionedMinorIdentity,
    private val ensureEligible: suspend (String) -> Int,
    private val playback: MinorEligibilityPlaybackBoundary,
    private val scope: CoroutineScope,
    private val recheckMillis: Long = 60_000L,
    private val policyGeneration: () -> Long = { 0L },
) {
    // Data-class equality matters here: allowsCommandWithPermitLocked compares the whole stored
    // permit against a rebuilt one. sessionAccepted and reservation are filled in later through
    // copy, so a permit is never mutated in place.
    private data class StartPermit(
        val ticket: MinorPlaybackAuthorization,
        val musicId: String,
        val mediaBinding: String,
        val identity: VersionedMinorIdentity,
        val commandGeneration: Long,
        val policyGeneration: Long,
        val sessionAccepted: Boolean = false,
        val reservation: MinorCanonicalMediaReservation? = null,
    )

    // Stamped on each issued ticket; the check in issue rejects a value that wrapped to zero or
    // below.
    private val sequence = AtomicLong(0L)
    // Playback-command generation. Start tickets and the permit record the value they were issued
    // under, so any increment makes every older start stale. For example, a ticket issued at 7
    // fails once the generation reaches 8.
    private val commands = AtomicLong(0L)
    // Insertion-ordered set of tickets issued but not yet redeemed or revoked; removal from it is
    // what makes each ticket single-use.
    private val issued = linkedSetOf<MinorPlaybackAuthorization>()
    // Guards issued, startPermit, periodicJob, playingId and expectedPauseForCheck; JVM monitors
    // are reentrant, so locked helpers can be called from inside other synchronized blocks.
    private val monitor = Any()
    private var startPermit: StartPermit? = null
    private var periodicJob: Job? = null
    private var playingId: String? = null
    // Command generation of the start whose prepared-staging bracket is open; while it is
    // non-null, onPlaybackStopped does not revoke pending authorizations.
    private var expectedPauseForCheck: Long? = null

    // Locked counts as minor mode too; only Adult returns false.
    fun isMinorMode(): Boolean =
        identity().identity !is MinorIdentitySnapshot.Adult

    /** Authorizes a start that is bound only to the music id. */
    suspend fun authorize(musicId: String): MinorPlaybackAuthorization? =
        authorizeBound(
            musicId = musicId,
            mediaBinding = musicId,
            playbackStart = true,
            commandGeneration = nextCommand(),
            clearQueueOnFailure = true,
        )

    /** Allocates one new playback-command generation and authorizes a start bound to the descriptor. */
    suspend fun authorize(descriptor: MinorCanonicalMediaDescriptor): MinorPlaybackAuthorization? =
        authorizeBound(
            musicId = descriptor.mediaId,
            mediaBinding = descriptor.binding(),
            playbackStart = true,
            commandGeneration = nextCommand(),
            clearQueueOnFailure = false,
        )

    // The default commandGeneration reads the current value without incrementing it, which is what
    // the periodic recheck uses; the public overloads allocate a fresh generation first.
    private suspend fun authorizeBound(
        musicId: String,
        mediaBinding: String,
        playbackStart: Boolean,
        commandGeneration: Long = commands.get(),
        clearQueueOnFailure: Boolean = true,
    ): MinorPlaybackAuthorization? {
        // Goes through failClosed, so playback is paused only if this command is still the newest
        // one.
        if (musicId.isBlank()) return failClosed(commandGeneration, clearQueueOnFailure)

        // 1) Sample the in-memory identity first.
        val expected = identity()
        // Sampled before the suspend call so that a policy change during the eligibility check is
        // detected afterwards.
        val expectedPolicyGeneration = policyGeneration()
        when (val snapshot = expected.identity) {
            is MinorIdentitySnapshot.Adult -> {
                // Adults skip the eligibility call, but issue still re-verifies identity and
                // generations under the monitor.
                return issue(
                    musicId,
                    mediaBinding,
                    expected,
                    playbackStart,
                    commandGeneration,
                    expectedPolicyGeneration,
                )
            }
            // A locked session never receives a ticket.
            MinorIdentitySnapshot.Locked -> return failClosed(commandGeneration, clearQueueOnFailure)
            is MinorIdentitySnapshot.Active -> {
                // 2) Only the current policy version is accepted.
                if (snapshot.session.policyVersion != MinorSettings.POLICY_VERSION) {
                    return failClosed(commandGeneration, clearQueueOnFailure)
                }
            }
        }

        // 3) Run the eligibility check only after the local checks passed.
        val status = try {
            // Cancellation is rethrown so that a cancelled coroutine does not turn into a
            // fail-closed pause and queue clear.
            ensureEligible(musicId)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (untrustworthy: Exception) {
            // Any other failure of the eligibility call is treated as ineligible.
            return failClosed(commandGeneration, clearQueueOnFailure)
        }
        // Only 204 passes; a 200, for example, still fails closed. The other clauses reject a
        // result if identity, policy or, for starts only, the command generation moved during the
        // suspend.
        if (status != HttpURLConnection.HTTP_NO_CONTENT ||
            identity() != expected ||
            policyGeneration() != expectedPolicyGeneration ||
            (playbackStart && commands.get() != commandGeneration)
        ) {
            return failClosed(commandGeneration, clearQueueOnFailure)
        }
        // issue repeats these comparisons under the monitor because they can change again before
        // the lock is taken.
        return issue(
            musicId,
            mediaBinding,
            expected,
            playbackStart,
            commandGeneration,
            expectedPolicyGeneration,
        )
    }

    // Redeems a ticket at most once. For a start ticket, the permit is installed before action
    // runs so that permit checks made from inside action on this thread can succeed.
    fun runIfAuthorized(
        ticket: MinorPlaybackAuthorization,
        action: () -> Boolean,
    ): Boolean = synchronized(monitor) {
        // The removal happens first, so the ticket is consumed even when a later clause rejects
        // it; a second redemption always returns false.
        if (!issued.remove(ticket) ||
            ticket.startState.get() != MinorPlaybackStartState.PENDING ||
            identity() != ticket.identity ||
            policyGeneration() != ticket.policyGeneration ||
            (ticket.playbackStart && commands.get() != ticket.commandGeneration)
        ) return false
        if (ticket.playbackStart) {
            startPermit = StartPermit(
                ticket = ticket,
                musicId = ticket.musicId,
                mediaBinding = ticket.mediaBinding,
                identity = ticket.identity,
                commandGeneration = ticket.commandGeneration,
                policyGeneration = ticket.policyGeneration,
            )
        }
        // A RuntimeException from action counts as not executed.
        val executed = try {
            action()
        } catch (_: RuntimeException) {
            false
        }
        // A failed start cancels the ticket and drops the permit only if the permit still belongs
        // to this ticket, leaving any newer permit intact.
        if (!executed && ticket.playbackStart) {
            ticket.startState.compareAndSet(
                MinorPlaybackStartState.PENDING,
                MinorPlaybackStartState.CANCELLED,
            )
            if (startPermit?.ticket == ticket) startPermit = null
        }
        executed
    }

    /**
     * Marks the start of prepared staging for a ticket whose start permit is still valid.
     */
    fun beginPreparedStaging(
        ticket: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
    ): Boolean = synchronized(monitor) {
        // Opens the staging bracket by recording the ticket's command generation, which later
        // makes onPlaybackStopped skip invalidation.
        if (!isPreparedStartValidLocked(ticket, descriptor)) return@synchronized false
        expectedPauseForCheck = ticket.commandGeneration
        true
    }

    fun isPreparedStartValid(
        ticket: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
    ): Boolean = synchronized(monitor) {
        // Unlike beginPreparedStaging, this also requires that the bracket was opened for this
        // same generation.
        isPreparedStartValidLocked(ticket, descriptor) &&
            expectedPauseForCheck == ticket.commandGeneration
    }

    /** Ends only an explicitly entered final-staging bracket. */
    fun completePreparedStart(ticket: MinorPlaybackAuthorization) = synchronized(monitor) {
        // A completion from an older generation leaves a newer bracket open.
        if (expectedPauseForCheck == ticket.commandGeneration) expectedPauseForCheck = null
    }

    /**
     * Accepts a transport command for the current start permit and marks the permit as accepted.
     */
    fun allowsCommandWithPermit(musicId: String): Boolean = synchronized(monitor) {
        // The id doubles as the binding, matching the tickets issued by authorize(musicId).
        allowsCommandWithPermitLocked(musicId, musicId)
    }

    fun allowsCommandWithPermit(descriptor: MinorCanonicalMediaDescriptor): Boolean = synchronized(monitor) {
        allowsCommandWithPermitLocked(descriptor.mediaId, descriptor.binding())
    }

    // Rebuilds a permit from current values with the stored ticket and default sessionAccepted and
    // reservation. Equality therefore fails on any changed field and also when the stored permit
    // is already accepted or reserved, so this passes at most once per permit.
    private fun allowsCommandWithPermitLocked(musicId: String, mediaBinding: String): Boolean {
        val snapshot = identity().identity
        // Adults pass without any permit; every other non-active state fails.
        if (snapshot is MinorIdentitySnapshot.Adult) return true
        if (snapshot !is MinorIdentitySnapshot.Active) return false
        val permit = startPermit ?: return false
        val passed = StartPermit(
            ticket = permit.ticket,
            musicId = musicId,
            mediaBinding = mediaBinding,
            identity = identity(),
            commandGeneration = commands.get(),
            policyGeneration = policyGeneration(),
        )
        if (startPermit != passed ||
            passed.ticket.startState.get() != MinorPlaybackStartState.PENDING
        ) {
            return false
        }
        // After this, repeating the same call fails because the stored permit no longer equals the
        // rebuilt one.
        startPermit = passed.copy(sessionAccepted = true)
        return true
    }

    /**
     * Consumes the start permit when the attempt matches its exact binding and the start is
     * committed or already started.
     */
    fun onPlaybackAttempt(musicId: String): Boolean = synchronized(monitor) {
        onPlaybackAttemptLocked(musicId, musicId)
    }

    fun onPlaybackAttempt(descriptor: MinorCanonicalMediaDescriptor): Boolean = synchronized(monitor) {
        onPlaybackAttemptLocked(descriptor.mediaId, descriptor.binding())
    }

    /**
     * Checks, without changing any state, that a media session attempt matches an accepted,
     * reserved and started permit.
     */
    fun onMediaSessionPlaybackAttempt(
        descriptor: MinorCanonicalMediaDescriptor,
    ): Boolean = synchronized(monitor) {
        // Read-only check: the permit survives, so repeated session attempts are judged the same
        // until another call changes it.
        val permit = startPermit
        permit != null &&
            matchesPermitLocked(permit, descriptor) &&
            permit.sessionAccepted &&
            permit.reservation !== null &&
            permit.ticket.startState.get() == MinorPlaybackStartState.STARTED
    }

    /** Binds a reservation to a pending permit that the session has not accepted yet. */
    fun bindPreparedReservation(
        ticket: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
        reservation: MinorCanonicalMediaReservation,
    ): Boolean = synchronized(monitor) {
        // Only the ticket's own pending, not-yet-accepted permit without a reservation can bind
        // one, so a second bind fails.
        val permit = startPermit
        if (permit == null ||
            !matchesPermitLocked(permit, descriptor) ||
            permit.ticket != ticket ||
            permit.sessionAccepted ||
            permit.reservation !== null ||
            ticket.startState.get() != MinorPlaybackStartState.PENDING
        ) {
            return@synchronized false
        }
        startPermit = permit.copy(reservation = reservation)
        true
    }

    /** Accepts the session start of a pending permit and binds the reservation it returns. */
    fun acceptMediaSessionStart(
        descriptor: MinorCanonicalMediaDescriptor,
        reservePinnedCurrent: () -> MinorCanonicalMediaReservation?,
    ): Boolean = synchronized(monitor) {
        val permit = startPermit
        if (permit == null ||
            !matchesPermitLocked(permit, descriptor) ||
            permit.sessionAccepted ||
            permit.reservation !== null ||
            permit.ticket.startState.get() != MinorPlaybackStartState.PENDING
        ) {
            return@synchronized false
        }
        // reservePinnedCurrent runs while the monitor is held; returning null leaves the permit
        // unchanged.
        val reservation = reservePinnedCurrent() ?: return@synchronized false
        startPermit = permit.copy(
            sessionAccepted = true,
            reservation = reservation,
        )
        true
    }

    internal fun acceptedMediaSessionStart(
        descriptor: MinorCanonicalMediaDescriptor,
    ): MinorAcceptedPlaybackStart? = synchronized(monitor) {
        // An accepted permit without a reservation also yields null, through the let below.
        val permit = startPermit ?: return@synchronized null
        if (!matchesPermitLocked(permit, descriptor) ||
            !permit.sessionAccepted ||
            permit.ticket.startState.get() != MinorPlaybackStartState.PENDING
        ) {
            return@synchronized null
        }
        permit.reservation?.let { reservation ->
            MinorAcceptedPlaybackStart(permit.ticket, reservation)
        }
    }

    /**
     * Runs [action] inside this coordinator's monitor, so no invalidation can happen between the
     * check and the action. The ticket, descriptor and reservation must all still match the permit.
     */
    internal fun runWithEligibilityLock(
        ticket: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
        reservation: MinorCanonicalMediaReservation,
        requireSessionAccepted: Boolean,
        action: () -> Boolean,
    ): Boolean = synchronized(monitor) {
        // requireSessionAccepted must match exactly: passing false demands a permit that the
        // session has not accepted yet.
        val permit = startPermit ?: return@synchronized false
        if (!matchesPermitLocked(permit, descriptor) ||
            permit.ticket != ticket ||
            permit.reservation != reservation ||
            permit.sessionAccepted != requireSessionAccepted ||
            ticket.startState.get() != MinorPlaybackStartState.PENDING
        ) {
            return@synchronized false
        }
        try {
            action()
        } catch (_: RuntimeException) {
            false
        }
    }

    // Start tickets move to CANCELLED by CAS, retrying when another thread changes the state
    // between the read and the swap. PENDING gives BEFORE_START, COMMITTING or STARTED gives
    // ROLLBACK_REQUIRED, and an already cancelled or non-start ticket gives NOT_APPLICABLE.
    fun cancelAuthorization(ticket: MinorPlaybackAuthorization): MinorPlaybackCancellationOutcome {
        var startOutcome = MinorPlaybackCancellationOutcome.NOT_APPLICABLE
        if (ticket.playbackStart) {
            while (true) {
                val current = ticket.startState.get()
                when (current) {
                    MinorPlaybackStartState.PENDING -> {
                        if (ticket.startState.compareAndSet(
                                current,
                                MinorPlaybackStartState.CANCELLED,
                            )
                        ) {
                            startOutcome = MinorPlaybackCancellationOutcome.BEFORE_START
                            break
                        }
                    }
                    MinorPlaybackStartState.COMMITTING,
                    MinorPlaybackStartState.STARTED,
                        -> if (ticket.startState.compareAndSet(
                                current,
                                MinorPlaybackStartState.CANCELLED,
                            )) {
                        startOutcome = MinorPlaybackCancellationOutcome.ROLLBACK_REQUIRED
                        break
                    }
                    MinorPlaybackStartState.CANCELLED -> break
                }
            }
        }
        // Runs for every outcome and clears only the permit and staging bracket that belong to
        // this ticket.
        synchronized(monitor) {
            issued.remove(ticket)
            if (startPermit?.ticket == ticket) startPermit = null
            if (expectedPauseForCheck == ticket.commandGeneration) expectedPauseForCheck = null
        }
        return startOutcome
    }

    // Consumes the permit without requiring session acceptance or a reservation. COMMITTING counts
    // only on the thread recorded as committing, while STARTED counts on any thread.
    private fun onPlaybackAttemptLocked(
        musicId: String,
        mediaBinding: String,
    ): Boolean {
        val snapshot = identity().identity
        if (snapshot is MinorIdentitySnapshot.Adult) return true
        if (snapshot !is MinorIdentitySnapshot.Active) return false
        val permit = startPermit ?: return false
        val bound = permit.musicId == musicId &&
            permit.mediaBinding == mediaBinding &&
            permit.identity == identity() &&
            permit.commandGeneration == commands.get() &&
            permit.policyGeneration == policyGeneration() &&
            (permit.ticket.startState.get() == MinorPlaybackStartState.STARTED ||
                (permit.ticket.startState.get() == MinorPlaybackStartState.COMMITTING &&
                    permit.ticket.committingThread.get() === Thread.currentThread()))
        // Consumed on success, so a second attempt fails until a new ticket is redeemed.
        if (bound) startPermit = null
        return bound
    }

    /** Records the playing item and, for an active minor session, starts periodic rechecks. */
    fun onPlaybackStarted(musicId: String) {
        // The previous recheck job is always cancelled; adults and locked sessions get no new job.
        synchronized(monitor) {
            playingId = musicId
            periodicJob?.cancel()
            if (identity().identity is MinorIdentitySnapshot.Active) {
                periodicJob = scope.launch { periodicRecheck(musicId) }
            }
        }
    }

    fun onPlaybackStopped() {
        // While a staging bracket is open, stopping only clears playingId and the job and leaves
        // pending authorizations in place.
        val shouldInvalidate = synchronized(monitor) {
            playingId = null
            periodicJob?.cancel()
            periodicJob = null
            expectedPauseForCheck == null
        }
        if (shouldInvalidate) invalidatePendingPlayback()
    }

    /**
     * Advances the command generation and revokes every unconsumed authorization without
     * calling Player.
     */
    fun invalidatePendingPlayback() {
        // Runs before the lock and cancels start tickets; the block below additionally cancels and
        // drops non-start tickets.
        nextCommand()
        synchronized(monitor) {
            issued.forEach { authorization ->
                authorization.startState.compareAndSet(
                    MinorPlaybackStartState.PENDING,
                    MinorPlaybackStartState.CANCELLED,
                )
            }
            startPermit?.let { permit ->
                permit.ticket.startState.compareAndSet(
                    MinorPlaybackStartState.PENDING,
                    MinorPlaybackStartState.CANCELLED,
                )
            }
            issued.clear()
            startPermit = null
            expectedPauseForCheck = null
            playingId = null
            periodicJob?.cancel()
            periodicJob = null
        }
    }

    /**
     * Invalidates an exact start only when its command generation is still current, so a stale
     * callback cannot clear a newer command's permit.
     */
    fun invalidatePlaybackIfCurrent(ticket: MinorPlaybackAuthorization): Boolean =
        synchronized(monitor) {
            // A ticket from an older generation changes nothing. Unlike invalidatePendingPlayback,
            // non-start tickets stay issued.
            if (commands.get() != ticket.commandGeneration) {
                return@synchronized false
            }
            val next = commands.incrementAndGet()
            check(next > 0L) { "Eligibility command generation exhausted" }

            issued.filter(MinorPlaybackAuthorization::playbackStart).forEach { authorization ->
                authorization.startState.compareAndSet(
                    MinorPlaybackStartState.PENDING,
                    MinorPlaybackStartState.CANCELLED,
                )
            }
            issued.removeAll { it.playbackStart }
            startPermit?.let { permit ->
                permit.ticket.startState.compareAndSet(
                    MinorPlaybackStartState.PENDING,
                    MinorPlaybackStartState.CANCELLED,
                )
            }
            startPermit = null
            expectedPauseForCheck = null
            playingId = null
            periodicJob?.cancel()
            periodicJob = null
            true
        }

    /** Revokes all authorization, then pauses playback and clears the queue. */
    fun failClosedPlayback() {
        // Authorizations are revoked before the player is touched, so no ticket issued earlier can
        // start playback afterwards.
        invalidatePendingPlayback()
        playback.pause()
        playback.clearQueue()
    }

    // Each round re-authorizes without a new command generation. A failure goes through
    // failClosed, which pauses and clears the queue if the generation is still current and cancels
    // this job, and the null result ends the loop.
    private suspend fun periodicRecheck(musicId: String) {
        while (coroutineContext.isActive) {
            delay(recheckMillis)
            val ticket = try {
                authorizeBound(musicId, musicId, false, commands.get(), true)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (unavailable: Exception) {
                null
            } ?: return
            // Stops quietly once another item is playing or the no-op redemption is rejected. The
            // redemption also removes the ticket from issued so that recheck tickets do not pile
            // up.
            val stillCurrent = synchronized(monitor) { playingId == musicId }
            if (!stillCurrent || !runIfAuthorized(ticket) { true }) return
        }
    }

    private fun issue(
        musicId: String,
        mediaBinding: String,
        expected: VersionedMinorIdentity,
        playbackStart: Boolean,
        commandGeneration: Long,
        policyGeneration: Long,
    ): MinorPlaybackAuthorization? = synchronized(monitor) {
        // A null here is not a fail-closed path: the caller gets no ticket, but nothing is paused.
        if (identity() != expected ||
            this.policyGeneration() != policyGeneration ||
            (playbackStart && commands.get() != commandGeneration)
        ) return@synchronized null
        val generation = sequence.incrementAndGet()
        check(generation > 0L) { "Eligibility authorization sequence exhausted" }
        MinorPlaybackAuthorization(
            sequence = generation,
            musicId = musicId,
            mediaBinding = mediaBinding,
            identity = expected,
            playbackStart = playbackStart,
            commandGeneration = commandGeneration,
            policyGeneration = policyGeneration,
        ).also(issued::add)
    }

    // Always returns null. If a newer command has started, it returns at once so that a stale
    // failure cannot stop newer playback; otherwise it revokes everything and pauses outside the
    // monitor.
    private fun failClosed(
        expectedCommand: Long,
        clearQueueOnFailure: Boolean,
    ): MinorPlaybackAuthorization? {
        val current = synchronized(monitor) {
            if (commands.get() != expectedCommand) return null
            issued.forEach { authorization ->
                authorization.startState.compareAndSet(
                    MinorPlaybackStartState.PENDING,
                    MinorPlaybackStartState.CANCELLED,
                )
            }
            startPermit?.let { permit ->
                permit.ticket.startState.compareAndSet(
                    MinorPlaybackStartState.PENDING,
                    MinorPlaybackStartState.CANCELLED,
                )
            }
            issued.clear()
            startPermit = null
            expectedPauseForCheck = null
            playingId = null
            periodicJob?.cancel()
            periodicJob = null
            true
        }
        if (current) {
            playback.pause()
            if (clearQueueOnFailure) playback.clearQueue()
        }
        return null
    }

    // Incremented outside the monitor; the check turns an overflow into an exception instead of
    // reusing old generations.
    private fun nextCommand(): Long {
        val next = commands.incrementAndGet()
        check(next > 0L) { "Eligibility command generation exhausted" }
        synchronized(monitor) {
            // A new command invalidates only start authorizations; non-start ones stay issued.
            issued.filter(MinorPlaybackAuthorization::playbackStart)
                .forEach { authorization ->
                    authorization.startState.compareAndSet(
                        MinorPlaybackStartState.PENDING,
                        MinorPlaybackStartState.CANCELLED,
                    )
                }
            startPermit?.let { permit ->
                permit.ticket.startState.compareAndSet(
                    MinorPlaybackStartState.PENDING,
                    MinorPlaybackStartState.CANCELLED,
                )
            }
            issued.removeAll { it.playbackStart }
            startPermit = null
        }
        return next
    }

    // Requires a start ticket that matches the descriptor and current values and owns a permit
    // that the session has not yet accepted.
    private fun isPreparedStartValidLocked(
        ticket: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
    ): Boolean {
        if (!ticket.playbackStart ||
            ticket.musicId != descriptor.mediaId ||
            ticket.mediaBinding != descriptor.binding() ||
            identity() != ticket.identity ||
            commands.get() != ticket.commandGeneration ||
            policyGeneration() != ticket.policyGeneration
        ) {
            return false
        }
        val permit = startPermit ?: return false
        return permit.ticket == ticket &&
            !permit.sessionAccepted &&
            ticket.startState.get() == MinorPlaybackStartState.PENDING &&
            matchesPermitLocked(permit, descriptor)
    }

    private fun matchesPermitLocked(
        permit: StartPermit,
        descriptor: MinorCanonicalMediaDescriptor,
    ): Boolean = permit.musicId == descriptor.mediaId &&
        permit.mediaBinding == descriptor.binding() &&
        permit.identity == identity() &&
        permit.commandGeneration == commands.get() &&
        permit.policyGeneration == policyGeneration()

    // Joins id, uri and digest with NUL separators, so descriptors that share an id but differ in
    // uri or digest produce different bindings and do not match the same permit.
    private fun MinorCanonicalMediaDescriptor.binding(): String = buildString {
        append(mediaId)
        append('\u0000')
        append(uri)
        append('\u0000')
        append(metadataDigest)
    }
}
