/*
 * Holds the current minor-session identity under a generation number that rises with each change
 * and exposes it through snapshot() and the states flow. Every writer runs under the instance
 * monitor, since synchronized(this) and @Synchronized share it. Each writer builds the next
 * VersionedMinorIdentity, passes it to every before-mutation listener, and only then swaps the
 * AtomicReference and the flow value, so listeners still see the outgoing state through
 * snapshot(). requireSystemProtection replaces whatever is visible with Locked, and while the flag
 * stays on, publish and adult show any Adult as Locked. The requested identity is kept in
 * protectedIdentity for later restore. Token digests are kept only for Active sessions.
 */
package com.valratro.music.minor.network

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MinorSessionProvider(initial: MinorIdentitySnapshot = MinorIdentitySnapshot.Locked) {
    /**
     * Visible identity plus hidden bookkeeping: adultToken is carried through every publish, and
     * protectedIdentity is cleared to null whenever systemProtectionRequired is off.
     */
    private data class State(
        val versioned: VersionedMinorIdentity,
        val adultToken: String?,
        val systemProtectionRequired: Boolean,
        val protectedIdentity: MinorIdentitySnapshot?,
    )

    /**
     * Starts at generation 0; an initial Adult seeds adultToken, and a digest is set only if the
     * initial identity is Active.
     */
    private val initialState =
        State(
            versioned =
                VersionedMinorIdentity(
                    generation = 0L,
                    identity = initial,
                    tokenDigest = digestFor(initial),
                ),
            adultToken = (initial as? MinorIdentitySnapshot.Adult)?.token,
            systemProtectionRequired = false,
            protectedIdentity = null,
        )
    /**
     * Read without locking by snapshot() and isSystemProtectionRequired(); only the synchronized
     * methods replace it.
     */
    private val current = AtomicReference(initialState)
    /**
     * Copy-on-write, so each notification iterates a fixed snapshot; a listener added during a
     * notification is not called for that change.
     */
    private val beforeIdentityMutationListeners = CopyOnWriteArrayList<(VersionedMinorIdentity) -> Unit>()
    private val mutableState = MutableStateFlow(initialState.versioned)

    val states: StateFlow<VersionedMinorIdentity> = mutableState.asStateFlow()

    fun snapshot(): VersionedMinorIdentity =
        current.get().versioned

    /**
     * Listeners run on the mutating thread while the monitor is held, before the new state is
     * stored; if one throws, the mutation is abandoned and neither current nor states changes.
     */
    fun registerBeforeIdentityMutation(listener: (VersionedMinorIdentity) -> Unit) {
        beforeIdentityMutationListeners += listener
    }

    fun isSystemProtectionRequired(): Boolean =
        current.get().systemProtectionRequired

    /**
     * Idempotent: a second call while already protected returns without advancing the generation.
     * The visible identity is saved as protectedIdentity and replaced by Locked with no digest.
     */
    fun requireSystemProtection() {
        synchronized(this) {
            val state = current.get()
            if (state.systemProtectionRequired) return
            val generation = nextGeneration(state.versioned.generation)
            val locked =
                VersionedMinorIdentity(
                    generation = generation,
                    identity = MinorIdentitySnapshot.Locked,
                    tokenDigest = null,
                )
            notifyBeforeIdentityMutation(locked)
            current.set(
                State(
                    versioned = locked,
                    adultToken = state.adultToken,
                    systemProtectionRequired = true,
                    protectedIdentity = state.versioned.identity,
                ),
            )
            mutableState.value = locked
        }
    }

    /**
     * Does nothing unless protection is on; restores the saved identity, or Locked if none was
     * saved, with a fresh generation and a recomputed digest.
     */
    fun clearSystemProtectionRequirement() {
        synchronized(this) {
            val state = current.get()
            if (!state.systemProtectionRequired) return
            val protectedIdentity = state.protectedIdentity ?: MinorIdentitySnapshot.Locked
            val generation = nextGeneration(state.versioned.generation)
            val versioned =
                VersionedMinorIdentity(
                    generation = generation,
                    identity = protectedIdentity,
                    tokenDigest = digestFor(protectedIdentity),
                )
            notifyBeforeIdentityMutation(versioned)
            current.set(
                State(
                    versioned = versioned,
                    adultToken = state.adultToken,
                    systemProtectionRequired = false,
                    protectedIdentity = null,
                ),
            )
            mutableState.value = versioned
        }
    }

    /**
     * Shows a saved Active identity while leaving protection required and the saved copy in place,
     * so a later clear republishes it; returns false when not protected or when the saved identity
     * is not Active.
     */
    @Synchronized
    internal fun restoreProtectedMinorIfAvailable(): Boolean {
        val state = current.get()
        if (!state.systemProtectionRequired) return false
        val protectedIdentity = state.protectedIdentity as? MinorIdentitySnapshot.Active ?: return false
        val generation = nextGeneration(state.versioned.generation)
        val versioned =
            VersionedMinorIdentity(
                generation = generation,
                identity = protectedIdentity,
                tokenDigest = digestFor(protectedIdentity),
            )
        notifyBeforeIdentityMutation(versioned)
        current.set(
            State(
                versioned = versioned,
                adultToken = state.adultToken,
                systemProtectionRequired = true,
                protectedIdentity = protectedIdentity,
            ),
        )
        mutableState.value = versioned
        return true
    }

    /**
     * The caller-chosen generation must be strictly greater than the current one; with current
     * generation 5, passing 5 or 4 returns false and changes nothing.
     */
    @Synchronized
    internal fun publishActive(
        session: MinorSessionSnapshot,
        generation: Long,
    ): Boolean =
        publish(generation, MinorIdentitySnapshot.Active(session))

    @Synchronized
    internal fun publishLocked(generation: Long): Boolean =
        publish(generation, MinorIdentitySnapshot.Locked)

    /**
     * Unlike publishActive, an equal generation is accepted: with current generation 5, passing 5
     * republishes in place and 6 advances, while 4 returns false.
     */
    @Synchronized
    internal fun restoreActive(
        session: MinorSessionSnapshot,
        generation: Long,
    ): Boolean {
        if (generation < current.get().versioned.generation) return false
        return publish(generation, MinorIdentitySnapshot.Active(session), allowEqualGeneration = true)
    }

    /**
     * Same generation rule as restoreActive, but the publish result is discarded.
     */
    @Synchronized
    internal fun restoreLocked(generation: Long) {
        if (generation < current.get().versioned.generation) return
        publish(generation, MinorIdentitySnapshot.Locked, allowEqualGeneration = true)
    }

    /**
     * Blank or null tokens are stored as null. The generation always advances, even when nothing
     * visible changes; under protection Locked is shown and the Adult is kept as
     * protectedIdentity.
     */
    fun adult(token: String?) {
        val normalized = token?.takeIf(String::isNotBlank)
        synchronized(this) {
            val state = current.get()
            val generation = nextGeneration(current.get().versioned.generation)
            val adult = MinorIdentitySnapshot.Adult(normalized)
            val visibleIdentity = if (state.systemProtectionRequired) MinorIdentitySnapshot.Locked else adult
            val versioned =
                VersionedMinorIdentity(
                    generation = generation,
                    identity = visibleIdentity,
                    tokenDigest = digestFor(visibleIdentity),
                )
            notifyBeforeIdentityMutation(versioned)
            current.set(
                State(
                    versioned = versioned,
                    adultToken = normalized,
                    systemProtectionRequired = state.systemProtectionRequired,
                    protectedIdentity =
                        if (state.systemProtectionRequired) {
                            adult
                        } else {
                            null
                        },
                ),
            )
            mutableState.value = current.get().versioned
        }
    }

    /**
     * Returns early when the normalized token is unchanged. Otherwise it rewrites the token inside
     * a visible or saved Adult, leaves other identities as they are, and still advances the
     * generation.
     */
    fun rememberAdultToken(token: String?) {
        val normalized = token?.takeIf(String::isNotBlank)
        synchronized(this) {
            val state = current.get()
            if (state.adultToken == normalized) return
            val identity =
                if (state.versioned.identity is MinorIdentitySnapshot.Adult) {
                    MinorIdentitySnapshot.Adult(normalized)
                } else {
                    state.versioned.identity
                }
            val protectedIdentity =
                if (state.systemProtectionRequired &&
                    state.protectedIdentity is MinorIdentitySnapshot.Adult
                ) {
                    MinorIdentitySnapshot.Adult(normalized)
                } else {
                    state.protectedIdentity
                }
            val versioned =
                VersionedMinorIdentity(
                    generation = nextGeneration(state.versioned.generation),
                    identity = identity,
                    tokenDigest = digestFor(identity),
                )
            notifyBeforeIdentityMutation(versioned)
            current.set(
                State(
                    versioned = versioned,
                    adultToken = normalized,
                    systemProtectionRequired = state.systemProtectionRequired,
                    protectedIdentity = protectedIdentity,
                ),
            )
            mutableState.value = versioned
        }
    }

    /**
     * Publishes Adult with the remembered token unless that exact identity is already visible and
     * protection is off; under protection, publish shows Locked and saves the Adult.
     */
    fun resumeAdult() {
        synchronized(this) {
            val state = current.get()
            val adult = MinorIdentitySnapshot.Adult(state.adultToken)
            if (state.systemProtectionRequired || state.versioned.identity != adult) {
                publish(nextGeneration(state.versioned.generation), adult)
            }
        }
    }

    /**
     * Always advances the generation; under protection this also replaces the saved identity with
     * Locked, so clearing protection afterwards shows Locked.
     */
    internal fun lock() {
        synchronized(this) {
            val state = current.get()
            publish(nextGeneration(state.versioned.generation), MinorIdentitySnapshot.Locked)
        }
    }

    /**
     * Locks only when the current identity's mutation key still equals expected, so a caller
     * cannot overwrite a newer identity than the one it observed; returns false otherwise.
     */
    @Synchronized
    internal fun lockIfCurrent(expected: SessionMutationKey): Boolean {
        val identity = current.get().versioned
        if (identity.mutationKey() != expected) return false
        return publish(nextGeneration(identity.generation), MinorIdentitySnapshot.Locked)
    }

    private fun publish(
        generation: Long,
        identity: MinorIdentitySnapshot,
        allowEqualGeneration: Boolean = false,
    ): Boolean {
        val state = current.get()
        // Older generations are always rejected, and equal ones are rejected unless
        // allowEqualGeneration is set.
        if (generation < state.versioned.generation || (!allowEqualGeneration && generation <= state.versioned.generation)) {
            return false
        }
        // While system protection is required, an adult identity is exposed as locked.
        val visibleIdentity =
            if (state.systemProtectionRequired && identity is MinorIdentitySnapshot.Adult) {
                MinorIdentitySnapshot.Locked
            } else {
                identity
            }
        val versioned =
            VersionedMinorIdentity(
                generation = generation,
                identity = visibleIdentity,
                tokenDigest = digestFor(visibleIdentity),
            )
        notifyBeforeIdentityMutation(versioned)
        // adultToken is carried over unchanged; publish never alters the remembered token.
        current.set(
            State(
                versioned = versioned,
                adultToken = state.adultToken,
                systemProtectionRequired = state.systemProtectionRequired,
                protectedIdentity =
                    if (state.systemProtectionRequired) {
                        // Saves the requested identity, not the masked one, so clearing protection
                        // can reveal an Adult that was shown as Locked; Active and Locked are both
                        // shown and saved.
                        identity
                    } else {
                        null
                    },
            ),
        )
        // The flow is updated after current, so any value a collector sees is already held by
        // snapshot() or superseded.
        mutableState.value = versioned
        return true
    }

    private fun notifyBeforeIdentityMutation(next: VersionedMinorIdentity) {
        beforeIdentityMutationListeners.forEach { listener -> listener(next) }
    }

    companion object {
        internal fun nextGeneration(current: Long): Long {
            // Throws IllegalStateException rather than wrapping around; for example, 0 becomes 1,
            // while Long.MAX_VALUE fails.
            check(current < Long.MAX_VALUE) { "Minor session generation exhausted" }
            return current + 1L
        }

        /**
         * Returns the lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters; the input
         * byte copy and the raw digest are both zeroed in finally blocks.
         */
        internal fun tokenDigest(token: String): String {
            val bytes = token.toByteArray(StandardCharsets.UTF_8)
            val digest =
                try {
                    MessageDigest.getInstance("SHA-256").digest(bytes)
                } finally {
                    bytes.fill(0)
                }
            try {
                // Masking with 0xff stops sign extension, so byte -1 formats as ff instead of
                // ffffffff.
                return digest.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
            } finally {
                digest.fill(0)
            }
        }

        /**
         * Null for Locked, for Adult, and for an Active session without a token, so only Active
         * sessions carry a digest.
         */
        private fun digestFor(identity: MinorIdentitySnapshot): String? =
            (identity as? MinorIdentitySnapshot.Active)?.session?.token?.let { token ->
                tokenDigest(token)
            }
    }
}
