/*
 * Commits a restricted listener's playback start by nesting the player start inside three layers:
 * the policy gate, the eligibility coordinator's lock and the registry's reserved start. Every
 * start path funnels into commit, and commit reports true only when every layer ran and the ticket
 * reached STARTED. A media session start takes two calls. acceptMediaSessionStart records the
 * descriptor with a pinned reservation, then startAcceptedMediaSession looks up that pair and
 * commits it.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.usage.MinorPlaybackCommandGate

/**
 * The one place a minor playback start is committed: under the policy gate, the eligibility lock
 * and the registry reservation, the ticket moves PENDING -> COMMITTING -> STARTED around the
 * player start. A start that does not get through every layer reports false and is rolled back
 * by the caller through [rollback].
 */
class MinorAuthoritativePlaybackStarter(
    private val eligibility: MinorPlaybackEligibilityCoordinator,
    private val registry: MinorCanonicalMediaRegistry,
    private val policyGate: (() -> Unit) -> Boolean,
) {
    /**
     * Adapts a MinorPlaybackCommandGate to the function form; the result of runIfAllowed is what
     * commit treats as "the gate ran the action".
     */
    constructor(
        eligibility: MinorPlaybackEligibilityCoordinator,
        registry: MinorCanonicalMediaRegistry,
        playbackCommandGate: MinorPlaybackCommandGate,
    ) : this(eligibility, registry, { action -> playbackCommandGate.runIfAllowed(action = action) })

    fun startPrepared(
        authorization: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
        reservation: MinorCanonicalMediaReservation,
        started: () -> Unit,
    ): Boolean = commit(authorization, descriptor, reservation, requireSessionAccepted = false) {
        started()
        true
    }

    /** Hands the caller a linearizer whose run executes inside the commit bracket. */
    fun startPrepared(
        authorization: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
        reservation: MinorCanonicalMediaReservation,
        committed: (MinorPlaybackStartLinearizer) -> Boolean,
    ): Boolean = commit(authorization, descriptor, reservation, requireSessionAccepted = false) {
        // The linearizer runs its action directly and returns true, because the caller is already
        // inside the gate, the lock and the reserved start. The Boolean that committed returns
        // decides whether the ticket goes on to STARTED.
        committed(object : MinorPlaybackStartLinearizer {
            override fun run(action: () -> Unit): Boolean {
                action()
                return true
            }
        })
    }

    /**
     * Cancels the ticket; a start that may have begun revokes its committed pin, anything else
     * only drops the reservation.
     */
    fun rollback(
        authorization: MinorPlaybackAuthorization,
        reservation: MinorCanonicalMediaReservation?,
    ) {
        val outcome = eligibility.cancelAuthorization(authorization)
        if (reservation == null) return
        // A committed start is revoked only when cancellation reports ROLLBACK_REQUIRED. If the
        // registry finds nothing to revoke, control falls through and the reservation is aborted
        // instead.
        if (outcome == MinorPlaybackCancellationOutcome.ROLLBACK_REQUIRED &&
            registry.revokeCommittedStart(reservation)
        ) return
        registry.abortReservation(reservation)
    }

    fun acceptMediaSessionStart(descriptor: MinorCanonicalMediaDescriptor): Boolean =
        eligibility.acceptMediaSessionStart(descriptor) { registry.reservePinnedCurrent(descriptor) }

    fun startAcceptedMediaSession(
        descriptor: MinorCanonicalMediaDescriptor,
        action: () -> Unit,
    ): Boolean {
        // Without a recorded acceptance for this descriptor there is nothing to commit, so the
        // call returns false without reaching the gate.
        val accepted = eligibility.acceptedMediaSessionStart(descriptor) ?: return false
        return commit(accepted.ticket, descriptor, accepted.reservation, requireSessionAccepted = true) {
            action()
            true
        }
    }

    private fun commit(
        ticket: MinorPlaybackAuthorization,
        descriptor: MinorCanonicalMediaDescriptor,
        reservation: MinorCanonicalMediaReservation,
        requireSessionAccepted: Boolean,
        start: () -> Boolean,
    ): Boolean {
        var started = false
        val ran = try {
            policyGate {
                started = eligibility.runWithEligibilityLock(
                    ticket,
                    descriptor,
                    reservation,
                    requireSessionAccepted,
                ) {
                    registry.runReservedStart(reservation) {
                        // Only a ticket still PENDING may start, so a cancelled or already used
                        // ticket fails here and one ticket can never be committed twice.
                        if (!ticket.startState.compareAndSet(
                                MinorPlaybackStartState.PENDING,
                                MinorPlaybackStartState.COMMITTING,
                            )
                        ) return@runReservedStart false
                        // Player callbacks raised by the start on this thread count as part of it.
                        ticket.committingThread.set(Thread.currentThread())
                        try {
                            // If start returns false, or the state leaves COMMITTING while start
                            // runs, the ticket never reaches STARTED and the caller must roll
                            // back.
                            start() && ticket.startState.compareAndSet(
                                MinorPlaybackStartState.COMMITTING,
                                MinorPlaybackStartState.STARTED,
                            )
                        } finally {
                            ticket.committingThread.set(null)
                        }
                    }
                }
            }
        } catch (_: RuntimeException) {
            // A RuntimeException from any layer, or from the start itself, becomes a failed start
            // instead of propagating.
            false
        }
        return ran && started
    }
}
