/*
 * Persists one minor-session record through MinorSessionPersistence and caches it in memory after
 * the first read. The record moves through the setup, exit and age-switch steps named by
 * PendingMinorSessionOperation. Session snapshots and create requests are sealed by the cipher
 * into Base64 envelopes and kept decoded in two caches. Every successful write bumps a revision,
 * clears the cached revoke attempt and prunes the caches. An identity change goes out through the
 * provider only after the matching write has succeeded.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.network.CreateMinorSessionRequest
import com.valratro.music.minor.network.MinorBootstrapRequestTag
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorJson
import com.valratro.music.minor.network.MinorRevokeRequestTag
import com.valratro.music.minor.network.MinorSessionProvider
import com.valratro.music.minor.network.MinorSessionSnapshot
import com.valratro.music.minor.network.SessionMutationKey
import com.valratro.music.minor.network.SessionSuccessorProof
import com.valratro.music.minor.network.VersionedMinorIdentity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

/**
 * Sole owner of the persisted minor session: the encrypted envelopes, the pending operation of a
 * setup, exit or age switch, and the identities published to [provider] for them. Every write
 * takes a generation above both the stored one and the provider's, and the identity published for
 * that record carries the same generation. All members are synchronous and serialized on this
 * store, since they run inside guardian-receipt commits.
 */
class EncryptedMinorSessionStore(
    private val persistence: MinorSessionPersistence,
    private val cipher: MinorSessionCipher,
    private val provider: MinorSessionProvider,
) {
    /**
     * Only its changes matter: combined with provider.states below, each bump re-emits the current
     * identity, so collectors can re-read the record.
     */
    private val revision = MutableStateFlow(0L)
    /**
     * Set after the first read. From then on, write() keeps record in step, and persistence is
     * never read again.
     */
    private var loaded = false
    /**
     * Null when nothing was ever stored.
     */
    private var record: PersistedMinorSessionState? = null
    /**
     * Set on the first call even if that call returns early, so a later call never restores.
     */
    private var restored = false
    /**
     * Cached answer of pendingRevokeAttempt. Every write clears it, so an attempt taken before a
     * write can no longer complete.
     */
    private var attempt: PendingRevokeAttempt? = null
    /**
     * Key of the published session, taken when an age switch starts. It is held only in memory, so
     * after a restart no successor proof is made.
     */
    private var switchPredecessor: SessionMutationKey? = null
    /**
     * Set by an unadopted-replacement revoke and cleared when consumed.
     */
    private var successorProof: SessionSuccessorProof? = null
    /**
     * Maps an envelope to its decoded session, saving a Keystore decrypt on repeated opens;
     * write() keeps only the envelopes the new record names.
     */
    private val opened = HashMap<String, MinorSessionSnapshot>()
    /**
     * Maps an envelope to its decoded create request, pruned the same way down to the record's
     * bootstrap envelope.
     */
    private val openedRequests = HashMap<String, CreateMinorSessionRequest>()

    /** Emits on every identity change and on every change of the stored record. */
    val states: Flow<VersionedMinorIdentity> = combine(provider.states, revision) { identity, _ -> identity }

    /**
     * These four pass straight to the provider without taking this store's lock.
     */
    fun snapshot(): VersionedMinorIdentity = provider.snapshot()

    fun isSystemProtectionRequired(): Boolean = provider.isSystemProtectionRequired()

    fun restoreProtectedMinorIfAvailable(): Boolean = provider.restoreProtectedMinorIfAvailable()

    fun resumeAdult() = provider.resumeAdult()

    /**
     * Null both when nothing is stored and when no operation is pending.
     */
    fun pendingOperation(): PendingMinorSessionOperation? = synchronized(this) { current()?.pendingOperation }

    /**
     * Publishes the stored session once per process: an active record whose band and policy match
     * and whose projected server time is before its expiry comes back Active; any other active
     * record is invalidated; a pending operation or an ended session stays Locked.
     */
    fun restoreOnce(ageBandWire: Int, elapsedRealtimeMillis: Long): Unit = synchronized(this) {
        // Later calls return at once, even after the record has changed.
        if (restored) return
        restored = true
        // With no record, the provider is left as it was.
        val state = current() ?: return
        // A negative generation marks the record current() builds when the stored one cannot be
        // read; nothing is restored from it.
        if (state.generation < 0L) return
        // Never publish backwards: a stored 5 with the provider at 7 restores at 7.
        val generation = maxOf(state.generation, provider.snapshot().generation)
        if (state.tombstone || state.pendingOperation != null) {
            provider.restoreLocked(generation)
            return
        }
        // A missing key, a damaged envelope or another layout gives null, which the check below
        // treats as invalid.
        val session = open(state.envelopeBase64)
        // A session stored under another policy version or another band, or one already past its
        // expiry, is invalidated rather than restored.
        if (session == null || session.ageBandWire != ageBandWire || session.policyVersion != POLICY_VERSION ||
            !session.liveAt(elapsedRealtimeMillis)
        ) {
            invalidateLocked()
            return
        }
        // When the generation was raised, the record is rewritten first so the stored and
        // published generations agree; if that write fails, the session is invalidated.
        if (generation != state.generation && !write(state.copy(generation = generation))) {
            invalidateLocked()
            return
        }
        provider.restoreActive(session, generation)
        // The block ends in Unit to match the declared return type, dropping whatever
        // restoreActive returns.
        Unit
    }

    /**
     * Ends the current session: the record becomes a tombstone and the identity Locked. A pending
     * revoke, age switch or cleanup keeps its record (a token there is still owed a revoke); only
     * the identity is locked. When the tombstone cannot be written the key is invalidated, so the
     * envelope cannot be read after a restart.
     */
    fun invalidate(): SessionInvalidationResult = synchronized(this) { invalidateLocked() }

    /** As [invalidate], only while [expected] is still the published session's key. */
    fun invalidateIfCurrent(expected: SessionMutationKey): SessionInvalidationResult = synchronized(this) {
        // A key that has moved on, for example after a refresh rotation, returns all three flags
        // false and changes nothing.
        if (provider.snapshot().mutationKey() != expected) {
            return SessionInvalidationResult(applied = false, tombstonePersisted = false, keyInvalidated = false)
        }
        invalidateLocked()
    }

    /** Stores [session] as the active session and publishes it; refused while an operation is pending. */
    fun save(session: MinorSessionSnapshot, observedElapsedRealtimeMillis: Long): Boolean = synchronized(this) {
        // While an operation is pending, saveActive's record (no operation) would replace a record
        // still owed a revoke, so the save is refused.
        if (current()?.pendingOperation != null) return false
        // The local observation time is stored with the session, so liveAt can project server time
        // later.
        saveActive(session.copy(observedElapsedRealtimeMillis = observedElapsedRealtimeMillis))
    }

    /** As [save], only while [expectedKey] is still the published session's key (a refresh rotation). */
    fun saveIfCurrent(
        expectedKey: SessionMutationKey,
        session: MinorSessionSnapshot,
        elapsedRealtimeMillis: Long,
    ): Boolean = synchronized(this) {
        // Both the key check and the pending check must pass; if either fails, the method returns
        // false without writing.
        if (provider.snapshot().mutationKey() != expectedKey || current()?.pendingOperation != null) return false
        saveActive(session.copy(observedElapsedRealtimeMillis = elapsedRealtimeMillis))
    }

    /**
     * Persists the create request of a setup and locks the identity, since a create is sent only
     * while Locked. A setup bootstrap already pending for the same band and policy is returned
     * again, so a retry reuses its operationId; any other pending operation refuses.
     */
    fun beginBootstrap(ageBandWire: Int, policyVersion: String): MinorBootstrapRequestTag? = synchronized(this) {
        val state = current()
        // No pending operation starts fresh; a pending setup bootstrap is reused; any other
        // operation refuses.
        when (state?.pendingOperation) {
            null -> Unit
            PendingMinorSessionOperation.SETUP_BOOTSTRAP -> {
                // An unreadable stored request refuses rather than starting a second operationId.
                val request = openRequest(state.bootstrapEnvelopeBase64) ?: return null
                // A pending setup for another band or policy is neither reused nor replaced.
                if (request.ageBand != ageBandWire || request.policyVersion != policyVersion) return null
                return MinorBootstrapRequestTag.capture(request)
            }
            else -> return null
        }
        // A fresh random operationId, which retries of this setup get back from the stored
        // request.
        val request = newRequest(ageBandWire, policyVersion)
        val envelope = sealRequest(request) ?: return null
        val generation = nextGeneration()
        // The new record holds only the request; an envelope stored before is not carried over.
        val written = write(
            PersistedMinorSessionState(
                generation = generation,
                tombstone = false,
                envelopeBase64 = null,
                pendingOperation = PendingMinorSessionOperation.SETUP_BOOTSTRAP,
                bootstrapEnvelopeBase64 = envelope,
            ),
        )
        // On a failed write nothing is published and the identity stays as it was.
        if (!written) return null
        provider.publishLocked(generation)
        MinorBootstrapRequestTag.capture(request)
    }

    fun pendingBootstrapAgeBandWire(): Int? = synchronized(this) {
        // Null when nothing is stored, when no setup bootstrap is pending, or when the request
        // cannot be opened.
        val state = current() ?: return null
        if (state.pendingOperation != PendingMinorSessionOperation.SETUP_BOOTSTRAP) return null
        openRequest(state.bootstrapEnvelopeBase64)?.ageBand
    }

    /**
     * Keeps the session a setup create returned as owed a revoke until the setup commits. The same
     * token again is accepted as is; a second token is kept as the replacement.
     */
    fun beginPendingBootstrapRevoke(
        snapshot: MinorSessionSnapshot,
        observedAtElapsedRealtimeMillis: Long,
    ): PendingMinorSessionOperation? = synchronized(this) {
        val state = current() ?: return null
        // Stamped with the local observation time, as save() does.
        val stored = snapshot.copy(observedElapsedRealtimeMillis = observedAtElapsedRealtimeMillis)
        val next = when (state.pendingOperation) {
            // The first token a setup create returns moves the record to SETUP_REVOKE, with that
            // token in the main slot.
            PendingMinorSessionOperation.SETUP_BOOTSTRAP -> PersistedMinorSessionState(
                generation = nextGeneration(),
                tombstone = false,
                envelopeBase64 = sealSession(stored) ?: return null,
                pendingOperation = PendingMinorSessionOperation.SETUP_REVOKE,
            )
            PendingMinorSessionOperation.SETUP_REVOKE -> {
                // The same token again, in either slot, is a retry: SETUP_REVOKE is returned and
                // nothing is written.
                if (open(state.envelopeBase64)?.token == snapshot.token ||
                    open(state.replacementEnvelopeBase64)?.token == snapshot.token
                ) {
                    return PendingMinorSessionOperation.SETUP_REVOKE
                }
                // Both slots are taken, so a third distinct token is refused.
                if (state.replacementEnvelopeBase64 != null) return null
                // A second distinct token goes into the replacement slot; completePendingRevoke
                // promotes it once the first token is revoked.
                state.copy(generation = nextGeneration(), replacementEnvelopeBase64 = sealSession(stored) ?: return null)
            }
            else -> return null
        }
        // Null on a failed write, so the caller can tell the token was not recorded.
        if (write(next)) PendingMinorSessionOperation.SETUP_REVOKE else null
    }

    /** Age band of the session held by the pending operation. */
    fun pendingCurrentAgeBandWire(): Int? = synchronized(this) {
        val state = current() ?: return null
        // Null with no pending operation, even when an active session is stored.
        if (state.pendingOperation == null) return null
        open(state.envelopeBase64)?.ageBandWire
    }

    /** Turns the held setup session into the active session and publishes it. */
    fun completePendingSetupCommit(): Boolean = synchronized(this) {
        val state = current() ?: return false
        // Commit needs SETUP_REVOKE holding a single token; with a replacement present, the first
        // token must be revoked first.
        if (state.pendingOperation != PendingMinorSessionOperation.SETUP_REVOKE ||
            state.replacementEnvelopeBase64 != null
        ) {
            return false
        }
        val session = open(state.envelopeBase64) ?: return false
        val generation = nextGeneration()
        // The record drops its pending operation. publishActive runs only if the write succeeded,
        // and the result is false if either step fails.
        write(PersistedMinorSessionState(generation, tombstone = false, envelopeBase64 = state.envelopeBase64)) &&
            provider.publishActive(session, generation)
    }

    /**
     * Starts leaving minor mode: the published session is kept as owed a revoke and the identity
     * locks. With no live session left (it expired or was invalidated) nothing is owed to the
     * server, and the exit goes straight to its local cleanup.
     */
    fun beginPendingRevoke(): PendingMinorSessionOperation? = synchronized(this) {
        val state = current()
        // Any pending operation refuses, another exit included.
        if (state?.pendingOperation != null) return null
        val generation = nextGeneration()
        val envelope = state?.envelopeBase64
        // A stored envelope alone is not enough: the published identity must also be Active,
        // otherwise the session counts as already gone.
        if (envelope != null && provider.snapshot().identity is MinorIdentitySnapshot.Active) {
            val written = write(
                PersistedMinorSessionState(
                    generation = generation,
                    tombstone = false,
                    envelopeBase64 = envelope,
                    pendingOperation = PendingMinorSessionOperation.EXIT_REVOKE,
                ),
            )
            if (!written) return null
            // Locked is published only after the write, so a failed write leaves the session
            // active.
            provider.publishLocked(generation)
            return PendingMinorSessionOperation.EXIT_REVOKE
        }
        // The tombstone carries EXIT_LOCAL_CLEANUP; an empty store (state null) takes this path
        // too.
        if (!write(tombstone(generation, PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP))) return null
        // An identity that is already Locked is not published again.
        if (provider.snapshot().identity !is MinorIdentitySnapshot.Locked) provider.publishLocked(generation)
        PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP
    }

    /** Persists the create request of an age switch beside the current session and locks the identity. */
    fun beginAgeSwitchBootstrap(ageBandWire: Int, policyVersion: String): MinorBootstrapRequestTag? = synchronized(this) {
        val state = current() ?: return null
        // Requires a stored session and no pending operation.
        if (state.pendingOperation != null || state.envelopeBase64 == null) return null
        // Null from mutationKey() refuses the switch, since the successor proof needs the
        // predecessor's key.
        val key = provider.snapshot().mutationKey() ?: return null
        val request = newRequest(ageBandWire, policyVersion)
        val bootstrap = sealRequest(request) ?: return null
        val generation = nextGeneration()
        // copy keeps the old session in the main slot beside the new request, so either one can be
        // kept later.
        val written = write(
            state.copy(
                generation = generation,
                pendingOperation = PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP,
                bootstrapEnvelopeBase64 = bootstrap,
            ),
        )
        if (!written) return null
        // Recorded only after a successful write, for the proof made in completePendingRevoke.
        switchPredecessor = key
        provider.publishLocked(generation)
        MinorBootstrapRequestTag.capture(request)
    }

    /** The stored create request of a pending age switch, for a replay with the same operationId. */
    fun pendingAgeSwitchBootstrap(): MinorBootstrapRequestTag? = synchronized(this) {
        val state = current() ?: return null
        // Null when the pending operation is anything but an age-switch bootstrap.
        if (state.pendingOperation != PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP) return null
        openRequest(state.bootstrapEnvelopeBase64)?.let(MinorBootstrapRequestTag::capture)
    }

    /** Adopts [candidate] for the age switch: the old session is now owed a revoke. */
    fun beginPendingSwitchFromBootstrap(
        candidate: MinorSessionSnapshot,
        nowElapsedMs: Long,
    ): PendingMinorSessionOperation? =
        replaceFromAgeSwitchBootstrap(candidate, nowElapsedMs, PendingMinorSessionOperation.AGE_SWITCH_REVOKE)

    /** Keeps the old session and marks [session], the new one that was not adopted, as owed a revoke. */
    fun beginPendingUnadoptedReplacementRevoke(
        session: MinorSessionSnapshot,
        nowElapsedMs: Long,
    ): PendingMinorSessionOperation? =
        replaceFromAgeSwitchBootstrap(session, nowElapsedMs, PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE)

    fun pendingReplacementAgeBandWire(): Int? = synchronized(this) {
        // Null with no record, with no replacement, or with a replacement that cannot be opened.
        open(current()?.replacementEnvelopeBase64)?.ageBandWire
    }

    /**
     * The revoke owed by the pending operation. The same attempt object is returned until the
     * record changes, since attempts compare by identity.
     */
    internal fun pendingRevokeAttempt(): PendingRevokeAttempt? = synchronized(this) {
        val state = current() ?: return null
        val operation = state.pendingOperation ?: return null
        // The revoke target is the held session for setup, exit and age switch, and the new
        // session for an unadopted replacement. Bootstrap and cleanup operations owe no revoke and
        // return null.
        val targetEnvelope = when (operation) {
            PendingMinorSessionOperation.SETUP_REVOKE,
            PendingMinorSessionOperation.EXIT_REVOKE,
            PendingMinorSessionOperation.AGE_SWITCH_REVOKE,
                -> state.envelopeBase64
            PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE -> state.replacementEnvelopeBase64
            else -> return null
        }
        // The cached attempt is reused while the generation and operation still match; any write
        // would have cleared it anyway.
        attempt?.let { if (it.generation == state.generation && it.operation == operation) return it }
        // An unreadable target gives null rather than an attempt that could not be sent.
        val target = open(targetEnvelope) ?: return null
        // The mutation key pairs the record's generation with the digest of the target token.
        PendingRevokeAttempt(
            generation = state.generation,
            operation = operation,
            mutationKey = SessionMutationKey(state.generation, MinorSessionProvider.tokenDigest(target.token)),
            session = target,
            requestTag = MinorRevokeRequestTag.capturePending(state.generation, target),
        ).also { attempt = it }
    }

    /** Lets the interceptor send a revoke while Locked only for the current pending attempt. */
    fun isCurrentPendingRevoke(tag: MinorRevokeRequestTag): Boolean = synchronized(this) {
        // Compared by identity: a tag from an earlier attempt is refused even if it holds the same
        // values.
        val current = attempt ?: return false
        val state = current() ?: return false
        current.requestTag === tag && state.generation == current.generation && state.pendingOperation == current.operation
    }

    /** Lets the interceptor send a create only for the stored request of a pending bootstrap. */
    fun isCurrentPendingBootstrap(tag: MinorBootstrapRequestTag): Boolean = synchronized(this) {
        val state = current() ?: return false
        // Only the two bootstrap operations hold a stored create request.
        if (state.pendingOperation != PendingMinorSessionOperation.SETUP_BOOTSTRAP &&
            state.pendingOperation != PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP
        ) {
            return false
        }
        // Matches on operationId alone, so a replay of the stored request passes and any other
        // request fails.
        openRequest(state.bootstrapEnvelopeBase64)?.operationId == tag.operationId
    }

    /**
     * Records that the server revoked [attempt]'s session (HTTP 204) and moves on: a setup goes to
     * its local cleanup (or on to its replacement), an exit to its local cleanup, an age switch to
     * the new session, an unadopted replacement back to the old session with a successor proof.
     */
    internal fun completePendingRevoke(attempt: PendingRevokeAttempt): Boolean = synchronized(this) {
        // Any write since the attempt was taken has cleared this.attempt, so a stale attempt
        // returns false here.
        if (attempt !== this.attempt) return false
        val state = current() ?: return false
        if (state.generation != attempt.generation || state.pendingOperation != attempt.operation) return false
        // One new generation serves whichever record follows.
        val generation = nextGeneration()
        when (attempt.operation) {
            // Tracing a setup with two tokens: revoking A moves B into the main slot, still in
            // SETUP_REVOKE. Revoking B then writes the SETUP_LOCAL_CLEANUP tombstone, which
            // completePendingExitCleanup ends.
            PendingMinorSessionOperation.SETUP_REVOKE -> write(
                state.replacementEnvelopeBase64?.let {
                    PersistedMinorSessionState(generation, false, it, PendingMinorSessionOperation.SETUP_REVOKE)
                } ?: tombstone(generation, PendingMinorSessionOperation.SETUP_LOCAL_CLEANUP),
            )
            // The exit leaves a tombstone that waits for the guardian's cleanup authorization.
            PendingMinorSessionOperation.EXIT_REVOKE ->
                write(tombstone(generation, PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP))
            // The new session becomes the only stored session and is published Active; a missing
            // or unreadable replacement returns false without writing.
            PendingMinorSessionOperation.AGE_SWITCH_REVOKE -> {
                val envelope = state.replacementEnvelopeBase64 ?: return false
                val next = open(envelope) ?: return false
                write(PersistedMinorSessionState(generation, false, envelope)) && provider.publishActive(next, generation)
            }
            // The old session stays: it is rewritten without the replacement and published again
            // under the new generation.
            PendingMinorSessionOperation.UNADOPTED_REPLACEMENT_REVOKE -> {
                val envelope = state.envelopeBase64 ?: return false
                val kept = open(envelope) ?: return false
                if (!write(PersistedMinorSessionState(generation, false, envelope)) ||
                    !provider.publishActive(kept, generation)
                ) {
                    return false
                }
                // The proof links the key published when the switch started to the kept session's
                // key under the new generation. With no predecessor in memory, there is no proof.
                successorProof = switchPredecessor?.let { predecessor ->
                    SessionSuccessorProof(
                        predecessor,
                        SessionMutationKey(generation, MinorSessionProvider.tokenDigest(kept.token)),
                    )
                }
                switchPredecessor = null
                true
            }
            else -> false
        }
    }

    /** The proof left by the last unadopted-replacement revoke, handed out once. */
    fun consumeRestoredSuccessorProof(): SessionSuccessorProof? = synchronized(this) {
        // Returns the proof and clears it, so a second call gets null.
        successorProof.also { successorProof = null }
    }

    /** The guardian authorized the settings cleanup of an exit: from here it needs no PIN. */
    fun authorizePendingExitCleanup(): Boolean = synchronized(this) {
        // Allowed only from EXIT_LOCAL_CLEANUP; the record stays a tombstone, now marked
        // EXIT_SETTINGS_CLEANUP.
        if (current()?.pendingOperation != PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP) return false
        write(tombstone(nextGeneration(), PendingMinorSessionOperation.EXIT_SETTINGS_CLEANUP))
    }

    /** Ends a setup or exit cleanup once the local settings are reset. */
    fun completePendingExitCleanup(): Boolean = synchronized(this) {
        // A bare EXIT_LOCAL_CLEANUP is refused until authorizePendingExitCleanup has moved it on;
        // success leaves a plain tombstone.
        when (current()?.pendingOperation) {
            PendingMinorSessionOperation.SETUP_LOCAL_CLEANUP,
            PendingMinorSessionOperation.EXIT_SETTINGS_CLEANUP,
                -> write(tombstone(nextGeneration(), null))
            else -> false
        }
    }

    private fun replaceFromAgeSwitchBootstrap(
        session: MinorSessionSnapshot,
        nowElapsedMs: Long,
        operation: PendingMinorSessionOperation,
    ): PendingMinorSessionOperation? = synchronized(this) {
        val state = current() ?: return null
        // A retry with the same new token, after the record has already moved on, returns the
        // operation without writing.
        if (state.pendingOperation == operation && open(state.replacementEnvelopeBase64)?.token == session.token) {
            return operation
        }
        // Otherwise only a pending age-switch bootstrap may be replaced.
        if (state.pendingOperation != PendingMinorSessionOperation.AGE_SWITCH_BOOTSTRAP) return null
        val replacement = sealSession(session.copy(observedElapsedRealtimeMillis = nowElapsedMs)) ?: return null
        // The bootstrap envelope is cleared, so isCurrentPendingBootstrap refuses any further
        // create for this switch.
        val written = write(
            state.copy(
                generation = nextGeneration(),
                pendingOperation = operation,
                replacementEnvelopeBase64 = replacement,
                bootstrapEnvelopeBase64 = null,
            ),
        )
        if (written) operation else null
    }

    private fun saveActive(session: MinorSessionSnapshot): Boolean {
        // Sealing comes first; if it fails, nothing is written and no generation is used.
        val envelope = sealSession(session) ?: return false
        val generation = nextGeneration()
        // Published only after the write succeeded; false if either step fails.
        return write(PersistedMinorSessionState(generation, tombstone = false, envelopeBase64 = envelope)) &&
            provider.publishActive(session, generation)
    }

    private fun invalidateLocked(): SessionInvalidationResult {
        val state = current()
        // Taken even when nothing is written, because it is also the generation of the Locked
        // identity.
        val generation = nextGeneration()
        val pending = state?.pendingOperation
        // A pending setup bootstrap holds no token, so it is overwritten like an active session;
        // every other pending operation keeps its record.
        val keepsRecord = pending != null && pending != PendingMinorSessionOperation.SETUP_BOOTSTRAP
        // A real ended record (generation not negative, a tombstone, no operation) needs no new
        // write.
        val alreadyEnded = state != null && state.generation >= 0L && state.tombstone && pending == null
        // For example, EXIT_LOCAL_CLEANUP is already a tombstone, so this is true with nothing
        // written; EXIT_REVOKE keeps its envelope, so this is false and the key is left alone.
        var tombstonePersisted = alreadyEnded || (keepsRecord && state?.tombstone == true)
        var keyInvalidated = false
        if (!keepsRecord && !alreadyEnded) {
            tombstonePersisted = write(tombstone(generation, null))
            // The record on disk may still hold a readable envelope; dropping the key makes it
            // undecryptable.
            if (!tombstonePersisted) keyInvalidated = cipher.invalidateKey()
        }
        // Locked is published whether or not the tombstone was written.
        if (provider.snapshot().identity !is MinorIdentitySnapshot.Locked) provider.publishLocked(generation)
        return SessionInvalidationResult(applied = true, tombstonePersisted = tombstonePersisted, keyInvalidated = keyInvalidated)
    }

    private fun tombstone(generation: Long, operation: PendingMinorSessionOperation?) =
        PersistedMinorSessionState(generation, tombstone = true, envelopeBase64 = null, pendingOperation = operation)

    private fun current(): PersistedMinorSessionState? {
        if (!loaded) {
            // Read once; later calls return the cached record.
            record = try {
                persistence.read()
            } catch (_: RuntimeException) {
                // An unreadable record counts as an ended one.
                PersistedMinorSessionState(generation = -1L, tombstone = true, envelopeBase64 = null)
            }
            loaded = true
        }
        return record
    }

    private fun write(state: PersistedMinorSessionState): Boolean {
        val written = try {
            // A thrown RuntimeException counts as a failed write, the same as a false return.
            persistence.write(state)
        } catch (_: RuntimeException) {
            false
        }
        // The in-memory record changes only after persistence accepted the write, so memory never
        // runs ahead of storage.
        if (written) {
            record = state
            // Clearing the attempt invalidates every revoke tag handed out before this write.
            attempt = null
            // The caches keep only the envelopes the new record still names.
            opened.keys.retainAll(setOfNotNull(state.envelopeBase64, state.replacementEnvelopeBase64))
            openedRequests.keys.retainAll(setOfNotNull(state.bootstrapEnvelopeBase64))
            // Bumping the revision re-emits states for this record change.
            revision.value += 1
        }
        return written
    }

    /**
     * The larger of the stored and published generations goes in, with a missing record counting
     * as 0, so the result is measured against both.
     */
    private fun nextGeneration(): Long =
        MinorSessionProvider.nextGeneration(maxOf(current()?.generation ?: 0L, provider.snapshot().generation))

    /** Server time projected to [elapsedRealtimeMillis] is still before the expiry. */
    private fun MinorSessionSnapshot.liveAt(elapsedRealtimeMillis: Long): Boolean {
        // An elapsed time earlier than the observation, as after a reboot resets elapsed realtime,
        // counts as expired.
        if (elapsedRealtimeMillis < observedElapsedRealtimeMillis) return false
        return try {
            // For example, server time T observed at 5000 ms, with now at 65000 ms, projects to T
            // + 60000, which must still be before expiresAt.
            val serverNow = Math.addExact(
                serverTime.toEpochMilli(),
                Math.subtractExact(elapsedRealtimeMillis, observedElapsedRealtimeMillis),
            )
            serverNow < expiresAt.toEpochMilli()
        } catch (_: ArithmeticException) {
            false
        }
    }

    /**
     * Every call makes a new random operationId; retries must reuse the stored request instead.
     */
    private fun newRequest(ageBandWire: Int, policyVersion: String) = CreateMinorSessionRequest(
        operationId = UUID.randomUUID().toString(),
        ageBand = ageBandWire,
        policyVersion = policyVersion,
        // The guardian consents to the rules of the policy version shown on the setup page.
        consentVersion = policyVersion,
        guardianConfirmed = true,
    )

    private fun sealSession(session: MinorSessionSnapshot): String? {
        val bytes = ByteArrayOutputStream()
        // After the layout byte come the band, the observed time, then expiry and server time each
        // as seconds plus nanos, then the policy and the token. open() reads exactly this order,
        // so any change needs a new SESSION_LAYOUT.
        DataOutputStream(bytes).use { out ->
            out.writeByte(SESSION_LAYOUT.toInt())
            out.writeInt(session.ageBandWire)
            out.writeLong(session.observedElapsedRealtimeMillis)
            out.writeLong(session.expiresAt.epochSecond)
            out.writeInt(session.expiresAt.nano)
            out.writeLong(session.serverTime.epochSecond)
            out.writeInt(session.serverTime.nano)
            out.writeUTF(session.policyVersion)
            out.writeUTF(session.token)
        }
        // The new envelope is cached with its session, so opening it again skips the cipher.
        return seal(bytes.toByteArray())?.also { opened[it] = session }
    }

    private fun open(envelope: String?): MinorSessionSnapshot? {
        envelope ?: return null
        // A cached envelope returns without decrypting.
        opened[envelope]?.let { return it }
        val plain = unseal(envelope) ?: return null
        return try {
            // Any first byte other than SESSION_LAYOUT gives null.
            DataInputStream(ByteArrayInputStream(plain)).use { input ->
                if (input.readByte() != SESSION_LAYOUT) return null
                val session = MinorSessionSnapshot(
                    ageBandWire = input.readInt(),
                    observedElapsedRealtimeMillis = input.readLong(),
                    expiresAt = Instant.ofEpochSecond(input.readLong(), input.readInt().toLong()),
                    serverTime = Instant.ofEpochSecond(input.readLong(), input.readInt().toLong()),
                    policyVersion = input.readUTF(),
                    token = input.readUTF(),
                )
                // Bytes left after the token mean another layout, so the envelope is rejected.
                if (input.read() != -1) return null
                session
            }
        } catch (_: Exception) {
            null
        } finally {
            // The plaintext is zeroed on every path, the early returns included.
            plain.fill(0)
        }?.also { opened[envelope] = it }
    }

    /**
     * The request is stored as JSON from MinorJson's Gson and cached under its new envelope.
     */
    private fun sealRequest(request: CreateMinorSessionRequest): String? =
        seal(MinorJson.gson().toJson(request).toByteArray(Charsets.UTF_8))?.also { openedRequests[it] = request }

    private fun openRequest(envelope: String?): CreateMinorSessionRequest? {
        envelope ?: return null
        openedRequests[envelope]?.let { return it }
        val plain = unseal(envelope) ?: return null
        return try {
            // Any parse failure gives null, and a failure is never cached.
            MinorJson.gson().fromJson(String(plain, Charsets.UTF_8), CreateMinorSessionRequest::class.java)
        } catch (_: Exception) {
            null
        } finally {
            plain.fill(0)
        }?.also { openedRequests[envelope] = it }
    }

    private fun seal(plain: ByteArray): String? = try {
        // Any cipher or encoding failure gives null; the plaintext is zeroed either way.
        Base64Codec.encode(cipher.encrypt(plain))
    } catch (_: Exception) {
        null
    } finally {
        plain.fill(0)
    }

    private fun unseal(envelope: String): ByteArray? = try {
        // MAX_ENVELOPE_CHARS is passed to the decoder as its limit; any decode or decrypt failure
        // gives null.
        cipher.decrypt(Base64Codec.decode(envelope, MAX_ENVELOPE_CHARS))
    } catch (_: Exception) {
        null
    }

    private companion object {
        /**
         * Compared with the stored session's policy version in restoreOnce; a different one
         * invalidates the session at restore.
         */
        const val POLICY_VERSION = "2026-07-20"
        /**
         * First byte of every sealed session; open() rejects any other value.
         */
        const val SESSION_LAYOUT: Byte = 1
        const val MAX_ENVELOPE_CHARS = 5_616
    }
}
