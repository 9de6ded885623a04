/*
 * Keeps a bounded, per-identity set of reviewed media descriptors and gates playback on them
 * through one pin and at most one reservation at a time. All state is guarded by a single monitor;
 * the optional pre-mutation hook wipes it, and registerReviewed also resets it when the expected
 * identity differs from the approved one. A caller approves descriptors, then pins or reserves
 * one. A reservation is validated, committed (which creates a pin tied to its sequence) and
 * finished, or done in one locked step through runReservedStart; it can also be aborted, and a
 * finished start can be revoked. A re-review that contradicts a pinned or reserved descriptor
 * drops both and, while the conflict callback runs, makes approvals, pins and reservation checks
 * fail.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity

/**
 * The identity supplier is called under the lock on every check, so each decision is made against
 * the identity current at that moment.
 */
class MinorCanonicalMediaRegistry(
    private val identity: () -> VersionedMinorIdentity,
    registerBeforeIdentityMutation: (((VersionedMinorIdentity) -> Unit) -> Unit)? = null,
    private val onDescriptorConflict: () -> Unit = {},
) {
    // Guards every mutable field below; synchronized is reentrant, so locked helpers and actions
    // run inside runReservedStart can call back into this registry.
    private val monitor = Any()
    // Access-ordered, so trimming drops the least recently accessed entries first.
    private val approved = LinkedHashMap<String, MinorCanonicalMediaDescriptor>(16, 0.75f, true)
    private var approvedIdentity: VersionedMinorIdentity? = null
    private var pinned: MinorPinnedMediaCapability? = null
    // Incremented for each capability created by newPinCapability, so each one gets a new
    // ownerSequence.
    private var pinOwnerSequence = 0L
    private var descriptorConflictInProgress = false
    private var reservationSequence = 0L
    private var reservation: ReservationState? = null
    // Sequence of the last start that finished; revokeCommittedStart and isCurrentCommittedPin
    // match against it, and any new or cleared pin resets it.
    private var lastCommittedReservationSequence: Long? = null

    init {
        // Clears everything, including the conflict flag, so a new identity starts with no
        // approvals, pin or reservation.
        registerBeforeIdentityMutation?.invoke { _ ->
            synchronized(monitor) {
                approvedIdentity = null
                approved.clear()
                pinned = null
                reservation = null
                lastCommittedReservationSequence = null
                descriptorConflictInProgress = false
            }
        }
    }

    fun registerReviewed(
        expectedIdentity: VersionedMinorIdentity,
        descriptors: List<MinorCanonicalMediaDescriptor>,
    ): Boolean {
        var conflict = false
        val accepted = synchronized(monitor) {
            // Rejects while a conflict callback is still running, for non-active identities, and
            // when the caller reviewed against an identity that is no longer current.
            if (descriptorConflictInProgress ||
                expectedIdentity.identity !is MinorIdentitySnapshot.Active ||
                identity.invoke() != expectedIdentity
            ) {
                return@synchronized false
            }

            val reviewed = LinkedHashMap<String, MinorCanonicalMediaDescriptor>()
            // Repeats of a mediaId are allowed only when identical: two equal entries for "a" keep
            // one, but two differing entries for "a" reject the whole batch before any state
            // changes.
            for (descriptor in descriptors) {
                if (reviewed.putIfAbsent(descriptor.mediaId, descriptor) != null &&
                    reviewed.getValue(descriptor.mediaId) != descriptor
                ) {
                    return@synchronized false
                }
            }

            // A batch reviewed under a new identity replaces everything approved earlier instead
            // of merging with it.
            if (approvedIdentity != expectedIdentity) {
                approvedIdentity = expectedIdentity
                approved.clear()
                pinned = null
                reservation = null
                lastCommittedReservationSequence = null
            }

            // Only the pin and reservation belonging to this identity are protected from being
            // redefined.
            val protectedByIdentity = buildList {
                pinned?.takeIf { capability -> capability.identity == expectedIdentity }
                    ?.let { add(it.descriptor) }
                reservation?.token
                    ?.takeIf { reserved -> reserved.identity == expectedIdentity }
                    ?.let { add(it.descriptor) }
            }
            val reviewedConflictsWithProtectedCurrent = reviewed.values.any { incoming ->
                protectedByIdentity.any { protected ->
                    protected.mediaId == incoming.mediaId && protected != incoming
                }
            }
            // On a contradiction, earlier approvals are kept but the new batch is not merged; the
            // pin and reservation are dropped, so nothing keeps playing a descriptor whose meaning
            // changed.
            if (reviewedConflictsWithProtectedCurrent) {
                pinned = null
                reservation = null
                lastCommittedReservationSequence = null
                descriptorConflictInProgress = true
                conflict = true
                return@synchronized false
            }

            // Later reviews overwrite an approved descriptor with the same mediaId.
            for ((mediaId, descriptor) in reviewed) {
                approved[mediaId] = descriptor
            }
            trimToCapacity()
            true
        }
        // The callback runs outside the lock, so other threads are not blocked; they still see the
        // conflict flag set and are refused until the finally block clears it.
        if (conflict) {
            try {
                onDescriptorConflict()
            } catch (_: RuntimeException) {
                // Callback failures are ignored; the conflict flag is still cleared.
            } finally {
                synchronized(monitor) { descriptorConflictInProgress = false }
            }
        }
        return accepted
    }

    // Replaces any existing pin without checking for a reservation; the new pin has no committed
    // sequence, so the recorded one is cleared.
    fun pinCurrent(descriptor: MinorCanonicalMediaDescriptor): Boolean = synchronized(monitor) {
        val current = identity.invoke()
        if (
            descriptorConflictInProgress ||
            current.identity !is MinorIdentitySnapshot.Active ||
            approvedIdentity != current ||
            approved[descriptor.mediaId] != descriptor
        ) return@synchronized false
        pinned = newPinCapability(current, descriptor, committedReservationSequence = null)
        lastCommittedReservationSequence = null
        true
    }

    // Only one reservation may be outstanding; while any exists, this returns null.
    fun reserveCurrent(descriptor: MinorCanonicalMediaDescriptor): MinorCanonicalMediaReservation? = synchronized(monitor) {
        val current = identity.invoke()
        if (
            descriptorConflictInProgress ||
            current.identity !is MinorIdentitySnapshot.Active ||
            approvedIdentity != current ||
            approved[descriptor.mediaId] != descriptor ||
            reservation != null
        ) return@synchronized null
        // Pre-increment makes the first token's sequence 1; the check catches a wrap to a negative
        // value.
        val sequence = ++reservationSequence
        check(sequence > 0L) {
            "Canonical media reservation sequence exhausted"
        }
        val token = MinorCanonicalMediaReservation(sequence, current, descriptor)
        reservation = ReservationState(token)
        token
    }

    fun reservePinnedCurrent(
        descriptor: MinorCanonicalMediaDescriptor,
    ): MinorCanonicalMediaReservation? = synchronized(monitor) {
        // Uses whatever pin is current, and returns null when nothing is pinned.
        val capability = pinned ?: return@synchronized null
        reservePinnedCurrentLocked(descriptor, capability)
    }

    fun reservePinnedCurrent(
        descriptor: MinorCanonicalMediaDescriptor,
        capability: MinorPinnedMediaCapability,
    ): MinorCanonicalMediaReservation? = synchronized(monitor) {
        reservePinnedCurrentLocked(descriptor, capability)
    }

    private fun reservePinnedCurrentLocked(
        descriptor: MinorCanonicalMediaDescriptor,
        capability: MinorPinnedMediaCapability,
    ): MinorCanonicalMediaReservation? {
        val current = identity.invoke()
        // On top of the plain reservation checks, the given capability must still be the current
        // pin and must match the current identity and the descriptor.
        if (
            descriptorConflictInProgress ||
            current.identity !is MinorIdentitySnapshot.Active ||
            approvedIdentity != current ||
            approved[descriptor.mediaId] != descriptor ||
            pinned != capability ||
            capability.identity != current ||
            capability.descriptor != descriptor ||
            reservation != null
        ) return null
        val sequence = ++reservationSequence
        check(sequence > 0L) {
            "Canonical media reservation sequence exhausted"
        }
        val token = MinorCanonicalMediaReservation(sequence, current, descriptor)
        reservation = ReservationState(token)
        return token
    }

    fun validateReservation(token: MinorCanonicalMediaReservation): Boolean = synchronized(monitor) {
        validateReservationLocked(token)
    }

    // The reservation stays in place, marked committed, until finishReservation or
    // abortReservation; the new pin carries the token's sequence.
    fun commitReservation(token: MinorCanonicalMediaReservation): Boolean = synchronized(monitor) {
        if (!validateReservationLocked(token)) return@synchronized false
        val capability = newPinCapability(token.identity, token.descriptor, token.sequence)
        pinned = capability
        reservation = ReservationState(token, committed = true, pinCapability = capability)
        true
    }

    // Finishes only a committed reservation whose pin has not been replaced since the commit, then
    // records its sequence for a later revoke.
    fun finishReservation(token: MinorCanonicalMediaReservation): Boolean = synchronized(monitor) {
        val state = reservation
        if (
            state == null ||
            state.token != token ||
            !state.committed ||
            !validateReservationLocked(token) ||
            pinned != state.pinCapability
        ) return@synchronized false
        reservation = null
        lastCommittedReservationSequence = token.sequence
        true
    }

    // Commits, runs the action and settles the result while holding the lock, so a slow action
    // blocks every other caller of this registry.
    fun runReservedStart(
        token: MinorCanonicalMediaReservation,
        action: () -> Boolean,
    ): Boolean = synchronized(monitor) {
        if (!validateReservationLocked(token)) return@synchronized false
        val capability = newPinCapability(token.identity, token.descriptor, token.sequence)
        pinned = capability
        reservation = ReservationState(token, committed = true, pinCapability = capability)
        // A RuntimeException from the action counts as a failed start.
        val started = try {
            action()
        } catch (_: RuntimeException) {
            false
        }
        // The action may have changed the registry through reentrant calls, so validity and pin
        // ownership are checked again.
        if (started && validateReservationLocked(token) && pinned == capability) {
            reservation = null
            lastCommittedReservationSequence = token.sequence
            true
        } else {
            // Rollback removes only the state that still belongs to this token, leaving anything
            // the action installed.
            if (reservation?.token == token) reservation = null
            if (pinned == capability) pinned = null
            if (lastCommittedReservationSequence == token.sequence) {
                lastCommittedReservationSequence = null
            }
            false
        }
    }

    // Revokes only the most recently finished start, and only while the current pin still carries
    // that token's identity, descriptor and sequence.
    fun revokeCommittedStart(token: MinorCanonicalMediaReservation): Boolean = synchronized(monitor) {
        val committedSequence = lastCommittedReservationSequence ?: return@synchronized false
        if (committedSequence != token.sequence) return@synchronized false
        val capability = pinned ?: return@synchronized false
        if (
            capability.identity != token.identity ||
            capability.descriptor != token.descriptor ||
            capability.committedReservationSequence != token.sequence
        ) return@synchronized false
        lastCommittedReservationSequence = null
        pinned = null
        if (reservation?.token == token) reservation = null
        true
    }

    // Works on committed or uncommitted reservations; the pin is removed only if it is the one
    // this reservation's commit created.
    fun abortReservation(token: MinorCanonicalMediaReservation): Boolean = synchronized(monitor) {
        val state = reservation ?: return@synchronized false
        if (state.token != token) return@synchronized false
        reservation = null
        if (state.pinCapability != null && pinned == state.pinCapability) {
            pinned = null
        }
        if (lastCommittedReservationSequence == token.sequence) {
            lastCommittedReservationSequence = null
        }
        true
    }

    fun hasActiveReservation(): Boolean = synchronized(monitor) { reservation != null }

    fun isPinned(descriptor: MinorCanonicalMediaDescriptor): Boolean = synchronized(monitor) {
        // Does not consult approvals or the conflict flag, only the pin's identity and descriptor.
        pinned?.identity == identity.invoke() && pinned?.descriptor == descriptor
    }

    fun currentPinnedCapability(
        descriptor: MinorCanonicalMediaDescriptor,
    ): MinorPinnedMediaCapability? = synchronized(monitor) {
        pinned?.takeIf { capability ->
            capability.identity == identity.invoke() && capability.descriptor == descriptor
        }
    }

    // Refuses while any reservation is outstanding, so an in-progress start keeps its pin.
    fun clearPinnedCurrentIfOwned(capability: MinorPinnedMediaCapability): Boolean =
        synchronized(monitor) {
            if (
                pinned != capability ||
                capability.identity != identity.invoke() ||
                reservation != null
            ) return@synchronized false
            pinned = null
            lastCommittedReservationSequence = null
            true
        }

    fun isCurrentCommittedPin(capability: MinorPinnedMediaCapability): Boolean =
        synchronized(monitor) {
            // True only for a pin created by a commit whose start has finished and has not since
            // been revoked or replaced.
            pinned == capability &&
                capability.identity == identity.invoke() &&
                capability.committedReservationSequence != null &&
                lastCommittedReservationSequence == capability.committedReservationSequence
        }

    fun isCanonical(descriptor: MinorCanonicalMediaDescriptor): Boolean = synchronized(monitor) {
        // Adult identities accept any descriptor, Locked accepts none, and Active requires an
        // exact match among the approved descriptors.
        when (identity.invoke().identity) {
            is MinorIdentitySnapshot.Adult -> true
            MinorIdentitySnapshot.Locked -> false
            is MinorIdentitySnapshot.Active ->
                !descriptorConflictInProgress &&
                    approvedIdentity == identity.invoke() &&
                    approved[descriptor.mediaId] == descriptor
        }
    }

    // An empty list is rejected, and each item is checked under its own lock acquisition.
    fun validateCanonicalItems(descriptors: List<MinorCanonicalMediaDescriptor>): Boolean =
        descriptors.isNotEmpty() && descriptors.all(::isCanonical)

    // Evicts from the least recently accessed end, skipping the pinned and reserved mediaIds;
    // lookups in approved also count as access. With 258 entries where the oldest is pinned, the
    // second and third oldest go. If only protected entries remain, trimming stops above capacity.
    private fun trimToCapacity() {
        while (approved.size > MAX_APPROVED_DESCRIPTORS) {
            val activePinned = pinned?.descriptor?.mediaId
            val activeReservation = reservation?.token?.descriptor?.mediaId
            val victim = approved.keys.firstOrNull { mediaId ->
                mediaId != activePinned && mediaId != activeReservation
            } ?: return
            approved.remove(victim)
        }
    }

    // A token is valid only while it is the current reservation, its identity is still current and
    // active, and its descriptor is still approved unchanged.
    private fun validateReservationLocked(token: MinorCanonicalMediaReservation): Boolean =
        !descriptorConflictInProgress &&
            reservation?.token == token &&
            identity.invoke() == token.identity &&
            token.identity.identity is MinorIdentitySnapshot.Active &&
            approvedIdentity == token.identity &&
            approved[token.descriptor.mediaId] == token.descriptor

    private fun newPinCapability(
        identity: VersionedMinorIdentity,
        descriptor: MinorCanonicalMediaDescriptor,
        committedReservationSequence: Long?,
    ): MinorPinnedMediaCapability {
        // Checked before incrementing so the counter never overflows.
        check(pinOwnerSequence < Long.MAX_VALUE) {
            "Canonical media pin owner sequence exhausted"
        }
        pinOwnerSequence += 1
        return MinorPinnedMediaCapability(
            ownerSequence = pinOwnerSequence,
            identity = identity,
            descriptor = descriptor,
            committedReservationSequence = committedReservationSequence,
        )
    }

    // committed and pinCapability are set only by commitReservation and runReservedStart;
    // abortReservation relies on pinCapability to know which pin to remove.
    private data class ReservationState(
        val token: MinorCanonicalMediaReservation,
        val committed: Boolean = false,
        val pinCapability: MinorPinnedMediaCapability? = null,
    )

    companion object {
        const val MAX_APPROVED_DESCRIPTORS = 256
    }
}
