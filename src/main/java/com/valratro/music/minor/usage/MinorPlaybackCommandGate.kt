/*
 * Keeps one versioned gate snapshot behind a single monitor. The identity reader and the validator
 * are each bound once, openMinor and openAdult open the gate, and runIfAllowed and
 * allowPlaybackCommand run actions under the same lock. Every open that replaces the snapshot, and
 * every close, gives it the next version, so code holding an older snapshot can see that it
 * changed. The playbackControlFatal flag persists once set: later opens fail and every close
 * records the PLAYBACK_CONTROL latch.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.SessionMutationKey
import com.valratro.music.minor.network.VersionedMinorIdentity

/**
 * Serializes identity checks with the playback commands they guard.
 *
 * The gate starts closed.  An action runs only while the gate is open and the
 * identity currently published still matches the one the gate was opened for.
 */
class MinorPlaybackCommandGate {
    private val monitor = Any()
    private var identityReader: (() -> VersionedMinorIdentity)? = null
    private var authoritativeValidator: (() -> Boolean)? = null
    /**
     * No method here resets this flag once closePlaybackControlFatal sets it.
     */
    private var playbackControlFatal = false
    private var current = MinorEnforcementGateSnapshot(
        version = 0L,
        open = false,
        identity = null,
        settings = null,
        latch = MinorGateLatch.INITIAL,
    )

    /**
     * A second bind throws from check. Until a reader is bound, both opens and runIfAllowed return
     * false.
     */
    fun bindIdentityReader(reader: () -> VersionedMinorIdentity) {
        synchronized(monitor) {
            check(identityReader == null) { "Minor playback command gate already bound" }
            identityReader = reader
        }
    }

    /**
     * While no validator is bound, the `!= true` checks make both opens fail and
     * allowPlaybackCommand return false.
     */
    fun bindAuthoritativeValidator(validator: () -> Boolean) {
        synchronized(monitor) {
            check(authoritativeValidator == null) {
                "Minor playback command validator already bound"
            }
            authoritativeValidator = validator
        }
    }

    /**
     * The expected settings are kept in the closed snapshot unless playback control is fatal, in
     * which case they are dropped.
     */
    fun close(
        latch: MinorGateLatch,
        expectedSettings: MinorSettingsFingerprint? = null,
    ): MinorEnforcementGateSnapshot = synchronized(monitor) {
        closedLocked(latch, expectedSettings)
    }

    /**
     * The flag is set before closing so closedLocked forces the PLAYBACK_CONTROL latch.
     */
    fun closePlaybackControlFatal(): MinorEnforcementGateSnapshot = synchronized(monitor) {
        playbackControlFatal = true
        closedLocked(MinorGateLatch.PLAYBACK_CONTROL)
    }

    fun isPlaybackControlFatal(): Boolean = synchronized(monitor) { playbackControlFatal }

    /**
     * Requires an active identity, a mutation key equal to sessionKey and a passing validator. Any
     * failure closes the gate with IDENTITY_MUTATION, even if it was open for another identity.
     */
    fun openMinor(
        sessionKey: SessionMutationKey,
        settings: MinorSettingsFingerprint,
    ): Boolean = synchronized(monitor) {
        if (playbackControlFatal) return false
        val reader = identityReader ?: return@synchronized false
        val published = reader()
        val identity = published.identity
        if (
            identity !is MinorIdentitySnapshot.Active ||
            published.mutationKey() != sessionKey ||
            authoritativeValidator?.invoke() != true
        ) {
            closedLocked(MinorGateLatch.IDENTITY_MUTATION)
            return@synchronized false
        }
        // Reopening an open gate for the same identity and settings (each enforcement tick) keeps
        // its version, so an eligibility check in flight under it still holds.
        if (current.open && current.identity == published && current.settings == settings) return@synchronized true
        // New identity or settings get a fresh version with the EVALUATING latch.
        current = MinorEnforcementGateSnapshot(
            version = nextVersion(),
            open = true,
            identity = published,
            settings = settings,
            latch = MinorGateLatch.EVALUATING,
        )
        true
    }

    /**
     * Unlike openMinor, this has no same-identity shortcut, so each successful call moves to a new
     * version.
     */
    fun openAdult(): Boolean = synchronized(monitor) {
        if (playbackControlFatal) {
            return false
        }
        val reader = identityReader ?: return@synchronized false
        val published = reader()
        if (published.identity !is MinorIdentitySnapshot.Adult ||
            authoritativeValidator?.invoke() != true
        ) {
            closedLocked(MinorGateLatch.IDENTITY_MUTATION)
            return@synchronized false
        }
        current = MinorEnforcementGateSnapshot(
            version = nextVersion(),
            open = true,
            identity = published,
            settings = null,
            latch = MinorGateLatch.EVALUATING,
        )
        true
    }

    /**
     * Both validate and action run while the monitor is held, so opens and closes from other
     * threads wait until they finish. The published identity must still equal the one captured
     * when the gate opened.
     */
    fun runIfAllowed(
        validate: () -> Boolean = { true },
        action: () -> Unit,
    ): Boolean = synchronized(monitor) {
        val generation = current
        val reader = identityReader ?: return@synchronized false
        if (!generation.open || reader() != generation.identity) {
            // Only an open gate is closed here; an already closed gate keeps its latch.
            if (generation.open) closedLocked(MinorGateLatch.IDENTITY_MUTATION)
            return@synchronized false
        }
        // A failed check closes the gate with POLICY_BLOCK.
        if (!validate()) {
            closedLocked(MinorGateLatch.POLICY_BLOCK)
            return@synchronized false
        }
        action()
        true
    }

    /**
     * Re-runs the bound validator under the gate with an empty action. The result only says
     * whether a command may go ahead now.
     */
    fun allowPlaybackCommand(): Boolean = runIfAllowed(
        validate = { authoritativeValidator?.invoke() == true },
        action = {},
    )

    /**
     * Returns the snapshot object as it is; later changes replace current rather than changing
     * this object.
     */
    fun snapshot(): MinorEnforcementGateSnapshot = synchronized(monitor) { current }

    /**
     * The caller must hold the monitor. The closed snapshot has no identity or settings, so
     * runIfAllowed refuses until the next open.
     */
    private fun closedLocked(
        latch: MinorGateLatch,
        expectedSettings: MinorSettingsFingerprint? = null,
    ): MinorEnforcementGateSnapshot = MinorEnforcementGateSnapshot(
        nextVersion(),
        false,
        null,
        null,
        if (playbackControlFatal) MinorGateLatch.PLAYBACK_CONTROL else latch,
        expectedSettings.takeUnless { playbackControlFatal },
    ).also { current = it }

    /**
     * Versions only increase; at Long.MAX_VALUE the check throws rather than wrapping to a
     * negative value.
     */
    private fun nextVersion(): Long {
        check(current.version < Long.MAX_VALUE) {
            "Minor enforcement gate version exhausted"
        }
        return current.version + 1L
    }
}
