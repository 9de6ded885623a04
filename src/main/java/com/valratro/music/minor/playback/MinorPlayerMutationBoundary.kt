/*
 * Decides, by the identity read at call time, whether a playback mutation may run. An Adult
 * identity whose projection is aligned runs actions through the command gate. An Active identity
 * may start only a canonical descriptor, through the authoritative starter. While such a start's
 * action runs, the boundary records an observed identity-and-descriptor pair under
 * observationMonitor, so that a media-session callback can claim it once through
 * consumeObservedMediaSessionStart.
 */
package com.valratro.music.minor.playback

import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity
import com.valratro.music.minor.usage.MinorPlaybackCommandGate

/** Synchronously serializes playback mutations and media-session observations with identity projection replacement. */
class MinorPlayerMutationBoundary(
    private val identity: () -> VersionedMinorIdentity,
    private val adultProjectionAligned: (VersionedMinorIdentity) -> Boolean,
    private val registry: MinorCanonicalMediaRegistry,
    private val eligibility: MinorPlaybackEligibilityCoordinator,
    private val commandGate: MinorPlaybackCommandGate,
    private val authoritativeStarter: MinorAuthoritativePlaybackStarter =
        MinorAuthoritativePlaybackStarter(eligibility, registry, commandGate),
) {
    fun runAdultMutation(action: () -> Unit): Boolean = commandGate.runIfAllowed(
        validate = {
            val adult = identity()
            adult.identity is MinorIdentitySnapshot.Adult && adultProjectionAligned(adult)
        },
        action = action,
    )

    fun runMediaSessionPlaybackStart(
        descriptor: MinorCanonicalMediaDescriptor,
        action: () -> Unit,
    ): Boolean {
        val adult = identity()
        // Adult starts skip the registry check and go through the same gate as any other adult
        // mutation.
        if (adult.identity is MinorIdentitySnapshot.Adult) return runAdultMutation(action)
        // Any identity other than Adult or Active, or a descriptor the registry does not call
        // canonical, is refused without touching the observation.
        if (adult.identity !is MinorIdentitySnapshot.Active || !registry.isCanonical(descriptor)) return false

        // The data class compares both fields by equality, so a later consume matches only if it
        // reads an equal identity version for the same descriptor.
        val observedStart = ObservedStart(adult, descriptor)
        val accepted = try {
            authoritativeStarter.startAcceptedMediaSession(descriptor) {
                // The pair is published before action runs, so a session callback fired during
                // action can find and consume it.
                synchronized(observationMonitor) { this.observedStart = observedStart }
                try {
                    action()
                } finally {
                    synchronized(observationMonitor) {
                        // The slot is cleared only if it still holds this start's pair, because a
                        // consume may already have taken it.
                        if (this.observedStart == observedStart) this.observedStart = null
                    }
                }
            }
        } catch (_: RuntimeException) {
            false
        }
        // Whether the starter refused or threw, no observation from this attempt is left behind.
        if (!accepted) {
            synchronized(observationMonitor) {
                if (observedStart == this.observedStart) this.observedStart = null
            }
            return false
        }
        // The eligibility coordinator hears about the attempt only after the starter accepted it.
        eligibility.onPlaybackAttempt(descriptor)
        return true
    }

    fun acceptMediaSessionPlaybackStart(descriptor: MinorCanonicalMediaDescriptor): Boolean =
        authoritativeStarter.acceptMediaSessionStart(descriptor)

    fun consumeObservedMediaSessionStart(descriptor: MinorCanonicalMediaDescriptor): Boolean =
        synchronized(observationMonitor) {
            // Identity is read inside the monitor; if it changed since the start was recorded, the
            // pair differs, false is returned and the slot is kept.
            val adult = identity()
            val observedStart = ObservedStart(adult, descriptor)
            (observedStart == this.observedStart).also { matches ->
                if (matches) this.observedStart = null
            }
        }

    private val observationMonitor = Any()
    private var observedStart: ObservedStart? = null

    private data class ObservedStart(
        val identity: VersionedMinorIdentity,
        val descriptor: MinorCanonicalMediaDescriptor,
    )
}
