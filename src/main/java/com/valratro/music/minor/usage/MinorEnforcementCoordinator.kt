/*
 * Derives a minor-mode enforcement state from the aligned mode projection, the session identity, a
 * trusted clock and a usage tracker, and drives the playback command gate and player from it.
 * Refresh signals and a one-second ticker run refreshLocked and tickNow under one mutex: these
 * bind the tracker to the current session key, then evaluateCurrent picks a state and
 * setAndEnforce closes or opens the gate and pauses playback. Identity mutations, parent setting
 * changes and session transitions close the gate first and record pending state
 * (pendingIdentityMutation, pendingSettingsCommit, transitionSeal). The gate reopens only after a
 * later refresh confirms that state against the projection. start() must run once for the periodic
 * work to begin.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.data.GuardianPinReceipt
import com.valratro.music.minor.data.GuardianPinStore
import com.valratro.music.minor.data.MinorModeProjection
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.data.PinVerification
import com.valratro.music.minor.model.MinorAccessDecision
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.SessionMutationKey
import com.valratro.music.minor.network.SessionSuccessorProof
import com.valratro.music.minor.network.VersionedMinorIdentity
import com.valratro.music.minor.policy.MinorPolicyEngine
import com.valratro.music.minor.policy.TrustedClock
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The optional registerBeforeSessionMutation hook is handed onBeforeSessionMutation so the
 * identity owner can call it before switching sessions; refreshSignals defaults to modeStates, so
 * each mode state emission triggers a refresh.
 */
class MinorEnforcementCoordinator(
    private val modeStates: StateFlow<MinorModeState>,
    private val modeProjection: () -> MinorModeProjection,
    private val refreshSignals: Flow<*> = modeStates,
    private val currentIdentity: () -> VersionedMinorIdentity,
    private val trustedClock: TrustedClock,
    private val usageTracker: MinorUsageTracker,
    private val guardianPinStore: GuardianPinStore,
    private val parentSettings: MinorParentSettingsMutator,
    private val playback: MinorPlaybackController,
    private val playbackCommandGate: MinorPlaybackCommandGate,
    private val scope: CoroutineScope,
    private val elapsedRealtimeMillis: () -> Long,
    registerBeforeSessionMutation: (((VersionedMinorIdentity) -> Unit) -> Unit)? = null,
    ) {
    /**
     * A parent setting change awaiting confirmation: refreshLocked keeps the gate latched until
     * the projected settings under this same key produce this fingerprint.
     */
    private data class PendingSettingsCommit(
        val sessionKey: SessionMutationKey,
        val fingerprint: MinorSettingsFingerprint,
    )

    private companion object {
        /**
         * The ticker waits this many milliseconds between tickNow calls.
         */
        @Deprecated("1s decision tick")
        const val TICK_MILLIS = 1_000L
        /**
         * Trusted instants are turned into dates and wall-clock times in this zone before they are
         * compared with the usage day or passed to the policy engine.
         */
        val SHANGHAI: ZoneId = ZoneId.of("Asia/Shanghai")
    }

    /**
     * Makes start() launch its collectors at most once.
     */
    private val started = AtomicBoolean(false)
    internal val mutex = Mutex()
    /**
     * Starts as Evaluating, so nothing counts as allowed before the first refresh.
     */
    private val mutableState = MutableStateFlow<MinorEnforcementState>(MinorEnforcementState.Evaluating)
    /**
     * Set by onBeforeSessionMutation; alignedProjectionOrNull yields null until the current
     * identity equals it, and only then clears it.
     */
    private val pendingIdentityMutation = AtomicReference<VersionedMinorIdentity?>(null)
    /**
     * The session key the tracker was restored or rebound for; evaluateCurrent reports
     * TIME_UNAVAILABLE whenever the current key differs.
     */
    private var boundSessionKey: SessionMutationKey? = null
    /**
     * Last reported foreground and playing flags, set before any locking so concurrent evaluations
     * already count them; refreshLocked replays them into the tracker after binding a new session.
     */
    @Volatile private var desiredAppForeground = false
    @Volatile private var desiredPlaying = false
    private var pendingSettingsCommit: PendingSettingsCommit? = null
    /**
     * Once true, evaluateCurrent always returns PLAYBACK_CONTROL_FAILURE; nothing in this class
     * sets it back to false.
     */
    @Volatile internal var playbackControlFailed = false
    /**
     * Whether playback was running when a rest reminder paused it, so acknowledgeRestReminder can
     * resume it.
     */
    internal var resumeAfterReminder = false
    /**
     * While set, refreshLocked holds the sealed session in Evaluating and setAndEnforce never
     * reopens the gate.
     */
    private var transitionSeal: MinorUsageTransitionSeal? = null
    private var transitionSuccessorProof: SessionSuccessorProof? = null
    val state: StateFlow<MinorEnforcementState> = mutableState.asStateFlow()

    /**
     * The gate's authoritative validator accepts only Allowed or Inactive, the same test
     * runIfPlaybackAllowed applies.
     */
    init {
        playbackCommandGate.bindIdentityReader(currentIdentity)
        playbackCommandGate.bindAuthoritativeValidator {
            evaluateCurrent().let { it == MinorEnforcementState.Allowed || it == MinorEnforcementState.Inactive }
        }
        registerBeforeSessionMutation?.invoke(::onBeforeSessionMutation)
        // Each playback result is recorded in its own coroutine, so the listener never waits for
        // the mutex.
        playback.setResultListener { result -> scope.launch { recordPlaybackResult(result) } }
    }

    /**
     * Runs synchronously, outside the mutex, before the identity changes: it records the next
     * identity, closes the gate and pauses at once, then queues a re-evaluation under the mutex.
     * If a refresh already bound the new session (the current identity equals nextIdentity and the
     * bound key is the current key), that binding is kept.
     */
    internal fun onBeforeSessionMutation(nextIdentity: VersionedMinorIdentity) {
        pendingIdentityMutation.set(nextIdentity)
        playbackCommandGate.close(MinorGateLatch.IDENTITY_MUTATION)
        if (playbackCommandGate.isPlaybackControlFatal()) {
            onFatalPlaybackControlFailure()
        } else {
            mutableState.value = MinorEnforcementState.Blocked(MinorBlockedReason.SESSION_INVALID)
            val pause = playback.pauseStopAndClear()
            // A failed pause makes every later evaluation report PLAYBACK_CONTROL_FAILURE.
            if (pause.status.isFailure()) playbackControlFailed = true
        }
        scope.launch {
            mutex.withLock {
                // A rebind to the new session that ran first (a refresh under the mutex) is kept.
                if (boundSessionKey != null && currentIdentity() == nextIdentity && boundSessionKey == currentSessionKey()) return@withLock
                // Unbinding and invalidating the clock force the next refresh to restore the
                // tracker for the new key rather than reuse the old binding.
                boundSessionKey = null
                trustedClock.invalidate()
                setAndEnforce(evaluateCurrent())
            }
        }
    }

    fun start() {
        if (!started.compareAndSet(false, true)) return
        // Every emission runs a full refresh under the mutex.
        scope.launch { refreshSignals.collect { refreshNow() } }
        scope.launch {
            // Runs until the scope is cancelled; each tick waits for the mutex like any other
            // update.
            while (isActive) {
                delay(TICK_MILLIS)
                tickNow()
            }
        }
    }

    /**
     * Sets the state directly, without the mutex or setAndEnforce, so no pause is attempted here;
     * the gate's fatal latch and the flag keep every later evaluation blocked.
     */
    fun onFatalPlaybackControlFailure() {
        playbackControlFailed = true
        playbackCommandGate.closePlaybackControlFatal()
        mutableState.value = MinorEnforcementState.Blocked(MinorBlockedReason.PLAYBACK_CONTROL_FAILURE)
    }

    suspend fun refreshNow() {
        mutex.withLock {
            refreshLocked()
        }
    }

    /**
     * Checks in order: no aligned projection blocks as SESSION_INVALID, a non-Active mode falls
     * back to a full refresh, and a key that is not the bound one blocks as TIME_UNAVAILABLE
     * without ticking, so usage only accrues for the bound session.
     */
    suspend fun tickNow() {
        mutex.withLock {
            val projection = alignedProjectionOrNull()?.mode
            if (projection == null) {
                setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.SESSION_INVALID))
                return
            }
            if (projection !is MinorModeState.Active) {
                refreshLocked()
                return
            }
            if (currentSessionKey() == null || currentSessionKey() != boundSessionKey) {
                setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.TIME_UNAVAILABLE))
                return
            }
            // Ticking before evaluating lets the decision include the elapsed second.
            usageTracker.tick()
            setAndEnforce(evaluateCurrent())
        }
    }

    /**
     * Running an empty action through the gate means a refusal enforces the refusing state,
     * pausing playback when the service comes up.
     */
    fun onServiceCreated() {
        runIfPlaybackAllowed { }
    }

    /**
     * Closes the gate and enforces Evaluating, which pauses, stops and clears playback without
     * waiting for the mutex.
     */
    fun hardStopForProtection() {
        playbackCommandGate.close(MinorGateLatch.IDENTITY_MUTATION)
        setAndEnforce(MinorEnforcementState.Evaluating)
    }

    fun onAppForegroundChanged(foreground: Boolean) {
        desiredAppForeground = foreground
        scope.launch {
            mutex.withLock {
                val projection = alignedProjectionOrNull()?.mode
                // The tracker is only told about foreground changes while an Active session is
                // bound; otherwise the flag waits in desiredAppForeground for the next binding.
                if (projection is MinorModeState.Active && boundSessionKey != null) {
                    usageTracker.setAppForeground(foreground)
                }
                setAndEnforce(evaluateCurrent())
            }
        }
    }

    fun onPlaybackChanged(isPlaying: Boolean) {
        desiredPlaying = isPlaying
        // A playing report only counts while playback is currently allowed.
        if (isPlaying && !runIfPlaybackAllowed { }) {
            // A refused playing report is dropped; runIfPlaybackAllowed has already enforced the
            // state that refused it.
            desiredPlaying = false
            return
        }
        scope.launch {
            mutex.withLock {
                val projection = alignedProjectionOrNull()?.mode
                if (projection is MinorModeState.Active && boundSessionKey != null) {
                    usageTracker.setPlaying(isPlaying)
                }
                setAndEnforce(evaluateCurrent())
            }
        }
    }

    /**
     * The gate calls validate and, when it passes, the action; validate captures the refusing
     * decision so the same state is enforced afterwards. Returns whether the action ran.
     */
    fun runIfPlaybackAllowed(action: () -> Unit): Boolean {
        var refusedState: MinorEnforcementState? = null
        val executed = playbackCommandGate.runIfAllowed(
            validate = {
                val decision = evaluateCurrent()
                val allowed = decision == MinorEnforcementState.Allowed || decision == MinorEnforcementState.Inactive
                if (!allowed) refusedState = decision
                allowed
            },
            action = action,
        )
        if (!executed) {
            // When validate recorded no decision, the state is re-evaluated; with a settings
            // commit pending, the current state is reapplied instead so the gate keeps its
            // PARENT_MUTATION latch.
            setAndEnforce(refusedState ?: if (pendingSettingsCommit == null) evaluateCurrent() else mutableState.value)
        }
        return executed
    }

    /**
     * Only valid while the evaluation is RestReminder. The PIN is verified against elapsed
     * realtime, then its receipt lets the tracker clear the reminder. A wrong PIN re-enforces the
     * reminder, keeping playback paused.
     */
    suspend fun acknowledgeRestReminder(pin: CharArray): Boolean {
        mutex.withLock {
            if (evaluateCurrent() != MinorEnforcementState.RestReminder) {
                pin.fill('\u0000')
                return false
            }
            val elapsed = elapsedRealtimeMillis()
            if (guardianPinStore.verify(pin, elapsed) != PinVerification.Verified) {
                setAndEnforce(MinorEnforcementState.RestReminder)
                return false
            }
            // With no receipt after a verified PIN, false is returned without enforcing anything.
            val receipt = guardianPinStore.receipt() ?: return false
            // Read before acknowledging, because enforcing a Blocked or Evaluating state resets
            // resumeAfterReminder to false.
            val shouldResume = resumeAfterReminder
            if (!usageTracker.acknowledgeRestReminder(receipt, guardianPinStore)) {
                setAndEnforce(MinorEnforcementState.RestReminder)
                return false
            }
            val decision = evaluateCurrent()
            setAndEnforce(decision)
            // Playback resumes only when it was running at the reminder and the new decision is
            // Allowed, and still goes through the gate.
            if (decision == MinorEnforcementState.Allowed && shouldResume) {
                runIfPlaybackAllowed { playback.resumeAfterReminder() }
            }
            return decision == MinorEnforcementState.Allowed
        }
    }

    /**
     * Idempotent per seal: an existing seal is returned only when it carries the expected age band
     * and session key, otherwise null. A new seal needs an aligned mode, a matching age band when
     * Active, and the expected key both bound and current. A key mismatch blocks as
     * SESSION_INVALID, although the gate was already closed at the start.
     */
    suspend fun sealForTransition(
        expectedAgeBand: MinorAgeBand,
        expectedSessionKey: SessionMutationKey,
    ): MinorUsageTransitionSeal? = mutex.withLock {
        transitionSeal?.let { seal ->
            return@withLock seal.takeIf {
                it.ageBandWire == expectedAgeBand.wireValue && it.sessionKey == expectedSessionKey
            }
        }
        playbackCommandGate.close(MinorGateLatch.IDENTITY_MUTATION)
        val projection = alignedProjectionOrNull() ?: return@withLock null
        val mode = projection.mode ?: return@withLock null
        val activeAgeBand = (mode as? MinorModeState.Active)?.settings?.ageBand
        // A non-Active mode has no age band, so the band check is skipped and sealing goes ahead
        // on the session check alone.
        if (activeAgeBand != null && activeAgeBand != expectedAgeBand) return@withLock null
        if (boundSessionKey != expectedSessionKey || currentSessionKey() != expectedSessionKey) {
            setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.SESSION_INVALID))
            return@withLock null
        }
        // Enforcing Evaluating pauses and clears playback before the tracker seals its usage at
        // the current elapsed time.
        setAndEnforce(MinorEnforcementState.Evaluating)
        val seal = usageTracker.sealForTransitionAt(
            elapsedRealtimeMillis = elapsedRealtimeMillis(),
            expectedAgeBandWire = expectedAgeBand.wireValue,
            expectedSessionKey = expectedSessionKey,
        )
        // A tracker that cannot seal yields STORAGE_FAILURE and leaves no seal recorded.
        if (seal == null) {
            setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.STORAGE_FAILURE))
            return@withLock null
        }
        transitionSeal = seal
        // After sealing, the session is unbound and the clock invalidated, so refreshLocked holds
        // this key in Evaluating until the seal is cleared.
        boundSessionKey = null
        trustedClock.invalidate()
        setAndEnforce(MinorEnforcementState.Evaluating)
        seal
    }

    /**
     * Accepted only for the recorded seal, and only while the session is unchanged or a successor
     * proof links the sealed key to the current key. The proof comes from the argument or one
     * saved by an earlier attempt. Example: sealed key A, current key B, proof A→B passes; proof
     * A→C is ignored and the call returns false.
     */
    suspend fun abortTransition(
        expectedSeal: MinorUsageTransitionSeal,
        successorProof: SessionSuccessorProof? = null,
    ): Boolean = mutex.withLock {
        val current = currentSessionKey()
        val verifiedSuccessor = (successorProof ?: transitionSuccessorProof)?.takeIf {
            it.predecessor == expectedSeal.sessionKey && it.successor == current
        }
        if (transitionSeal != expectedSeal ||
            (current != expectedSeal.sessionKey && verifiedSuccessor == null)
        ) {
            return@withLock false
        }
        // Keeping a verified proof lets a retry succeed after a failed re-arm without the caller
        // passing it again.
        verifiedSuccessor?.let { transitionSuccessorProof = it }
        usageTracker.deactivate()
        transitionSeal = null
        boundSessionKey = null
        trustedClock.invalidate()
        // The refresh rebinds the current session from scratch because the seal, binding and clock
        // were all cleared just above.
        refreshLocked()
        // Success requires that the refresh bound exactly the current key and left the tracker
        // Ready; only then is the saved proof discarded.
        if (boundSessionKey == current &&
            usageTracker.state.value is MinorUsageTrackerState.Ready
        ) {
            transitionSuccessorProof = null
            true
        } else {
            // The successor could not be re-armed: keep the seal and block playback.
            usageTracker.deactivate()
            boundSessionKey = null
            trustedClock.invalidate()
            transitionSeal = expectedSeal
            playbackCommandGate.close(MinorGateLatch.IDENTITY_MUTATION)
            setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.STORAGE_FAILURE))
            false
        }
    }

    /**
     * The expected lambda describes the settings as they should look once committed, so
     * refreshLocked can tell when the change has landed.
     */
    suspend fun changeDailyLimit(receipt: GuardianPinReceipt, minutes: Int): Boolean =
        mutateParentSetting(
            receipt = receipt,
            expected = { settings, _ -> settings.copy(dailyLimitMinutes = minutes) },
            mutation = { parentSettings.changeDailyLimit(receipt, it, minutes) },
        )

    /**
     * The expected settings replace extraMinutesToday with minutes and stamp the trusted date;
     * they do not add to an earlier grant.
     */
    suspend fun grantExtraMinutes(receipt: GuardianPinReceipt, minutes: Int): Boolean =
        mutateParentSetting(
            receipt = receipt,
            expected = { settings, today -> settings.copy(extraMinutesToday = minutes, extraMinutesDate = today) },
            mutation = { parentSettings.grantExtraMinutes(receipt, it, minutes) },
        )

    suspend fun grantNightExemption(receipt: GuardianPinReceipt): Boolean =
        mutateParentSetting(
            receipt = receipt,
            expected = { settings, today -> settings.copy(nightExemptionDate = today) },
            mutation = { parentSettings.grantNightExemption(receipt, it) },
        )

    /**
     * Needs a trusted date, an aligned Active mode and the current key bound. The fingerprint of
     * the expected settings is recorded and latched into the gate before the mutation runs, so
     * playback stays shut until refreshLocked sees matching settings under the same key. A failed
     * mutation clears the pending commit and re-evaluates; a successful one stays pending until
     * that refresh. The mutation runs while the mutex is held.
     */
    private suspend fun mutateParentSetting(
        receipt: GuardianPinReceipt,
        expected: (MinorSettings, LocalDate) -> MinorSettings,
        mutation: suspend (LocalDate) -> Boolean,
    ): Boolean = mutex.withLock {
        val trustedToday = trustedDateOrNull() ?: return@withLock false
        val active = alignedProjectionOrNull()?.mode as? MinorModeState.Active ?: return@withLock false
        val key = currentSessionKey()
        if (key != boundSessionKey || key == null) return@withLock false
        val fingerprint = MinorSettingsFingerprint.from(expected(active.settings, trustedToday))
        pendingSettingsCommit = PendingSettingsCommit(key, fingerprint)
        playbackCommandGate.close(MinorGateLatch.PARENT_MUTATION, fingerprint)
        setAndEnforce(MinorEnforcementState.Evaluating)
        val committed = mutation(trustedToday)
        if (!committed) {
            pendingSettingsCommit = null
            setAndEnforce(evaluateCurrent())
        }
        committed
    }

    /**
     * Brings the binding in line with the projection: non-Active modes unbind and deactivate, and
     * Active ones bind the tracker to the current key, restoring or rebinding usage.
     */
    private suspend fun refreshLocked() {
        val projection = alignedProjectionOrNull()
        if (projection == null) {
            boundSessionKey = null
            trustedClock.invalidate()
            setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.SESSION_INVALID))
            return
        }
        when (projection.mode) {
            MinorModeState.Disabled,
            -> {
                // Usage sealed earlier is persisted before deactivating; if that fails, playback
                // stays blocked and the binding and seal are left as they are.
                if (usageTracker.hasPendingSeal()) {
                    val sealed = usageTracker.persistAndDeactivateAt(elapsedRealtimeMillis())
                    if (!sealed) {
                        setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.STORAGE_FAILURE))
                        return
                    }
                }
                boundSessionKey = null
                transitionSeal = null
                transitionSuccessorProof = null
                trustedClock.invalidate()
                usageTracker.deactivate()
                setAndEnforce(MinorEnforcementState.Inactive)
                return
            }
            // These modes deactivate the tracker without persisting anything.
            MinorModeState.PromptRequired,
            is MinorModeState.SetupBootstrapPending,
            -> {
                boundSessionKey = null
                trustedClock.invalidate()
                usageTracker.deactivate()
                setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.MODE_LOCKED))
                return
            }
            is MinorModeState.Locked -> {
                // Persistence is always attempted; STORAGE_FAILURE is reported only when it failed
                // and a seal is still pending, otherwise MODE_LOCKED.
                val sealed = usageTracker.persistAndDeactivateAt(elapsedRealtimeMillis())
                boundSessionKey = null
                trustedClock.invalidate()
                setAndEnforce(
                    MinorEnforcementState.Blocked(
                        if (!sealed && usageTracker.hasPendingSeal()) MinorBlockedReason.STORAGE_FAILURE
                        else MinorBlockedReason.MODE_LOCKED
                    ),
                )
                return
            }
            is MinorModeState.Active -> Unit
        }
        val mode = projection.mode as MinorModeState.Active
        val key = currentSessionKey()
        if (key == null) {
            setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.SESSION_INVALID))
            return
        }
        // A seal for this key, or for a key with the same token digest, keeps playback in
        // Evaluating; a seal for another session means the session moved on, so the seal and proof
        // are dropped.
        transitionSeal?.let { seal ->
            if (seal.sessionKey == key || seal.sessionKey.tokenDigest == key.tokenDigest) {
                playbackCommandGate.close(MinorGateLatch.IDENTITY_MUTATION)
                setAndEnforce(MinorEnforcementState.Evaluating)
                return
            }
            transitionSeal = null
            transitionSuccessorProof = null
        }
        val acceptedAgeBand = mode.settings.ageBand
        // Persistence is bound to the accepted age band and key on every Active refresh; with no
        // age band the tracker cannot be bound, so STORAGE_FAILURE.
        if (acceptedAgeBand == null ||
            !usageTracker.bindPersistenceIdentity(
                ageBandWire = acceptedAgeBand.wireValue,
                sessionKey = key,
            )
        ) {
            setAndEnforce(MinorEnforcementState.Blocked(MinorBlockedReason.STORAGE_FAILURE))
            return
        }
        // A pending setting change holds the gate until the projected settings under the same key
        // produce the expected fingerprint; then it is cleared.
        pendingSettingsCommit?.let { pending ->
            if (pending.sessionKey != key || pending.fingerprint != MinorSettingsFingerprint.from(mode.settings)) {
                playbackCommandGate.close(MinorGateLatch.PARENT_MUTATION, pending.fingerprint)
                setAndEnforce(MinorEnforcementState.Evaluating)
                return
            }
            pendingSettingsCommit = null
        }
        // Already bound to this key: only re-evaluate, without restoring or replaying flags.
        if (key == boundSessionKey) {
            setAndEnforce(evaluateCurrent())
            return
        }
        // A tracker already Ready only needs the new trusted clock; otherwise usage is restored
        // from storage. The clock is anchored on the server time and elapsed realtime observed
        // with the mode.
        val alreadyRestoredSameSession = usageTracker.state.value is MinorUsageTrackerState.Ready
        boundSessionKey = key
        trustedClock.update(mode.serverTimeAtObservation, mode.elapsedRealtimeAtObservation)
        val restored = if (alreadyRestoredSameSession) usageTracker.rebindTrustedClock() else usageTracker.restore()
        if (!restored) {
            setAndEnforce(evaluateCurrent())
            return
        }
        // The stored foreground and playing flags are replayed after binding; any failing step
        // stops early and the evaluation reports the tracker's resulting state.
        if (!usageTracker.setAppForeground(desiredAppForeground)) {
            setAndEnforce(evaluateCurrent())
            return
        }
        if (!usageTracker.setPlaying(desiredPlaying)) {
            setAndEnforce(evaluateCurrent())
            return
        }
        setAndEnforce(evaluateCurrent())
    }

    /**
     * Checks in order: playback control failure, no aligned projection, mode, bound key, trusted
     * clock sample, session expiry, tracker state, usage date, then the policy engine. Calling
     * alignedProjectionOrNull can clear pendingIdentityMutation as a side effect.
     */
    private fun evaluateCurrent(): MinorEnforcementState {
        if (playbackCommandGate.isPlaybackControlFatal() || playbackControlFailed) {
            return MinorEnforcementState.Blocked(MinorBlockedReason.PLAYBACK_CONTROL_FAILURE)
        }
        val projection = alignedProjectionOrNull()
        val mode = projection?.mode
            ?: return MinorEnforcementState.Blocked(MinorBlockedReason.SESSION_INVALID)
        when (mode) {
            MinorModeState.Disabled -> return MinorEnforcementState.Inactive
            MinorModeState.PromptRequired,
            is MinorModeState.SetupBootstrapPending,
            -> return MinorEnforcementState.Blocked(MinorBlockedReason.MODE_LOCKED)
            is MinorModeState.Locked -> return MinorEnforcementState.Blocked(MinorBlockedReason.MODE_LOCKED)
            is MinorModeState.Active -> Unit
        }
        val key = currentSessionKey()
        if (key == null || key != boundSessionKey) {
            return MinorEnforcementState.Blocked(MinorBlockedReason.TIME_UNAVAILABLE)
        }
        val trustedInstant = trustedClock.sample()
            ?: return MinorEnforcementState.Blocked(MinorBlockedReason.TIME_UNAVAILABLE)
        // A trusted instant at or past the session expiry blocks as SESSION_INVALID even when
        // usage would allow playback.
        if (trustedInstant.instant >= mode.sessionExpiresAt) {
            return MinorEnforcementState.Blocked(MinorBlockedReason.SESSION_INVALID)
        }
        return when (val trackerState = usageTracker.state.value) {
            is MinorUsageTrackerState.Ready -> {
                // Foreground or playing counts as extra active time in the projection even before
                // the tracker has recorded it.
                val usage = usageTracker.projectedCurrent(
                    sample = trustedInstant,
                    additionalActive = desiredAppForeground || desiredPlaying,
                ) ?: return MinorEnforcementState.Blocked(MinorBlockedReason.TIME_UNAVAILABLE)
                val trustedDate = trustedInstant.instant.atZone(SHANGHAI).toLocalDate()
                // Usage from another day blocks until the tracker reports today's date; for
                // example, usage dated the previous day while the trusted Shanghai time is
                // 00:00:05 gives TIME_UNAVAILABLE.
                if (usage.date != trustedDate) {
                    return MinorEnforcementState.Blocked(MinorBlockedReason.TIME_UNAVAILABLE)
                }
                val trustedTime = trustedInstant.instant.atZone(SHANGHAI)
                when (
                    MinorPolicyEngine.evaluate(
                        settings = mode.settings,
                        usage = usage,
                        nowShanghai = trustedTime,
                    )
                ) {
                    MinorAccessDecision.Allowed -> MinorEnforcementState.Allowed
                    MinorAccessDecision.RestReminder -> MinorEnforcementState.RestReminder
                    MinorAccessDecision.DailyLimitReached -> MinorEnforcementState.Blocked(MinorBlockedReason.DAILY_LIMIT_REACHED)
                    MinorAccessDecision.NightBlocked -> MinorEnforcementState.Blocked(MinorBlockedReason.NIGHT_BLOCKED)
                    MinorAccessDecision.Locked -> MinorEnforcementState.Blocked(MinorBlockedReason.MODE_LOCKED)
                }
            }
            is MinorUsageTrackerState.Invalid ->
                MinorEnforcementState.Blocked(
                    if (trackerState.reason == MinorUsageTrackerState.Invalid.Reason.PERSISTENCE_FAILURE) {
                        MinorBlockedReason.STORAGE_FAILURE
                    } else {
                        MinorBlockedReason.TIME_UNAVAILABLE
                    },
                )
            // An uninitialized tracker leaves the decision as Evaluating, which still keeps the
            // gate closed.
            MinorUsageTrackerState.Uninitialized -> MinorEnforcementState.Evaluating
        }
    }

    /**
     * Uses trustedClock.now() rather than sample(); null when the mode is not Active, the current
     * key is not bound, no trusted time exists or the session has expired.
     */
    private fun trustedDateOrNull(): LocalDate? {
        val active = alignedProjectionOrNull()?.mode as? MinorModeState.Active ?: return null
        if (currentSessionKey() == null || currentSessionKey() != boundSessionKey) return null
        val instant = trustedClock.now() ?: return null
        if (instant >= active.sessionExpiresAt) return null
        return instant.atZone(SHANGHAI).toLocalDate()
    }

    /**
     * Synchronized because it is called both under the mutex and from unlocked paths such as
     * runIfPlaybackAllowed and hardStopForProtection. A fatal gate short-circuits everything into
     * PLAYBACK_CONTROL_FAILURE.
     */
    @Synchronized
    internal fun setAndEnforce(next: MinorEnforcementState) {
        if (playbackCommandGate.isPlaybackControlFatal()) {
            playbackControlFailed = true
            resumeAfterReminder = false
            mutableState.value = MinorEnforcementState.Blocked(MinorBlockedReason.PLAYBACK_CONTROL_FAILURE)
            return
        }
        val previous = mutableState.value
        when {
            next == MinorEnforcementState.RestReminder -> {
                playbackCommandGate.close(MinorGateLatch.POLICY_BLOCK)
                val pause = playback.pauseForReminder()
                if (pause.status.isFailure()) playbackControlFailed = true
                val observedPlaying = pause.shouldResume
                // The resume flag stays set across repeated reminder enforcements: if the first
                // pause saw playback running and the next one reports nothing to resume because it
                // is already paused, true is kept.
                resumeAfterReminder = if (previous == MinorEnforcementState.RestReminder) {
                    resumeAfterReminder || observedPlaying
                } else {
                    observedPlaying
                }
            }
            next is MinorEnforcementState.Blocked || next == MinorEnforcementState.Evaluating -> {
                // Latch precedence: a pending settings commit, then a playback control failure,
                // then a plain policy block.
                val latch = when {
                    // A pending settings commit outranks a playback control fault.
                    pendingSettingsCommit != null -> MinorGateLatch.PARENT_MUTATION
                    playbackControlFailed -> MinorGateLatch.PLAYBACK_CONTROL
                    else -> MinorGateLatch.POLICY_BLOCK
                }
                playbackCommandGate.close(latch, pendingSettingsCommit?.fingerprint)
                resumeAfterReminder = false
                if (playback.pauseStopAndClear().status.isFailure()) playbackControlFailed = true
            }
            next == MinorEnforcementState.Allowed -> Unit
            next == MinorEnforcementState.Inactive -> Unit
        }
        mutableState.value = next
        // The gate reopens only with no control failure, no pending commit and no transition seal.
        // Allowed opens the minor gate for the bound key and current settings fingerprint, and
        // Inactive opens the adult gate; if opening fails, the gate is closed with the
        // IDENTITY_MUTATION latch.
        if (!playbackControlFailed && pendingSettingsCommit == null && transitionSeal == null) {
            when (next) {
                MinorEnforcementState.Allowed -> {
                    val settings = (alignedProjectionOrNull()?.mode as? MinorModeState.Active)?.settings
                    val key = boundSessionKey
                    if (settings == null || key == null ||
                        !playbackCommandGate.openMinor(key, MinorSettingsFingerprint.from(settings))
                    ) {
                        playbackCommandGate.close(MinorGateLatch.IDENTITY_MUTATION)
                    }
                }
                MinorEnforcementState.Inactive -> {
                    if (!playbackCommandGate.openAdult()) playbackCommandGate.close(MinorGateLatch.IDENTITY_MUTATION)
                }
                is MinorEnforcementState.Blocked, MinorEnforcementState.Evaluating,
                MinorEnforcementState.RestReminder -> Unit
            }
        }
    }

    /**
     * Both FAILED and FATAL dispatch statuses count as failed playback control.
     */
    private fun MinorPlaybackDispatchStatus.isFailure(): Boolean =
        this == MinorPlaybackDispatchStatus.FAILED || this == MinorPlaybackDispatchStatus.FATAL

    /**
     * Returns the projection only when it and the identity agree and stay stable across a second
     * read: a pending identity mutation must equal the identity read here before it is cleared,
     * and any change between reads yields null.
     */
    private fun alignedProjectionOrNull(): MinorModeProjection? {
        val projection = modeProjection()
        val identity = currentIdentity()
        if (projection.identity != identity || !projection.matchesIdentitySnapshot()) return null
        // A pending identity mutation must match the identity read above before it is cleared.
        while (true) {
            val pending = pendingIdentityMutation.get() ?: break
            if (pending != identity) return null
            if (pendingIdentityMutation.compareAndSet(pending, null)) break
        }
        // Re-sample so the identity and projection cannot have changed meanwhile.
        if (pendingIdentityMutation.get() != null ||
            currentIdentity() != identity
        ) {
            return null
        }
        // A second read must equal the first, so a projection that changed while the pending
        // mutation was being cleared is rejected.
        val settled = modeProjection()
        if (settled != projection ||
            settled.identity != identity || !settled.matchesIdentitySnapshot()
        ) {
            return null
        }
        return settled
    }

    /**
     * Each mode must match a kind of identity snapshot: Disabled and PromptRequired need Adult,
     * SetupBootstrapPending needs Locked, and Active needs an Active snapshot with a mutation key.
     * Locked accepts any identity that is present.
     */
    private fun MinorModeProjection.matchesIdentitySnapshot(): Boolean = when (mode) {
        MinorModeState.Disabled,
        MinorModeState.PromptRequired,
        -> identity?.identity is MinorIdentitySnapshot.Adult
        is MinorModeState.SetupBootstrapPending ->
            identity?.identity is MinorIdentitySnapshot.Locked
        is MinorModeState.Active ->
            identity?.identity is MinorIdentitySnapshot.Active && identity?.mutationKey() != null
        is MinorModeState.Locked ->
            identity != null
    }

    /**
     * Read fresh on every call, so two calls in one check can see different identities.
     */
    private fun currentSessionKey(): SessionMutationKey? {
        return currentIdentity().mutationKey()
    }
}
