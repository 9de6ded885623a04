/*
 * Turns the persisted minor-mode settings, plus an optional encrypted session identity, into one
 * MinorModeState, and runs the guarded transitions that change them: bootstrap, enable, disable,
 * rollback, age switch and exit cleanup. Every change to storage or to the session store flows
 * into parsedProjection, which reparses under transitionMutex, so projection never reflects a
 * transition that is still running under that mutex. parse applies its checks in a fixed order,
 * and any failure goes through locked(), which clears the guardian receipt and invalidates the
 * secure session once until a valid state resets durableInvalidationAttempted. Session time is a
 * server anchor plus elapsed-realtime deltas, computed with exact arithmetic so that overflow or a
 * backwards clock yields a lock. Without an encrypted store, plaintext anchor and token fields in
 * storage act as the session.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.model.MinorAccessDecision
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.model.MinorUsage
import com.valratro.music.minor.network.MinorBootstrapRequestTag
import com.valratro.music.minor.network.MinorIdentitySnapshot
import com.valratro.music.minor.network.MinorSessionSnapshot
import com.valratro.music.minor.network.VersionedMinorIdentity
import com.valratro.music.minor.policy.MinorPolicyEngine
import com.valratro.music.minor.usage.MinorUsageTransitionSeal
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * elapsedRealtimeMillis is read as a millisecond counter that should not run backwards; a reading
 * below a stored observation is treated as invalid everywhere. A null encryptedSessionStore
 * selects the plaintext-anchor path in parse, enable and clearExpiredSession.
 */
class MinorModeRepository(
    private val storage: MinorCoreStorage,
    private val guardianPinStore: GuardianPinStore,
    private val elapsedRealtimeMillis: () -> Long,
    scope: CoroutineScope,
    private val encryptedSessionStore: EncryptedMinorSessionStore? = null,
) {
    /**
     * Serializes the transitions that use it with the projection parse; kotlinx Mutex is not
     * reentrant, so code already holding it must not wait on a reparse that needs it.
     */
    private val transitionMutex = Mutex()
    /**
     * True once locked() has invalidated the secure session; parse clears it whenever it reaches
     * PromptRequired, Disabled or Active, which arms the next invalidation.
     */
    private val durableInvalidationAttempted = AtomicBoolean(false)
    /**
     * combine ignores both emitted values and reads fresh snapshots inside parseStableProjection,
     * so either source changing triggers a full reparse. On the plaintext path mapLatest cancels a
     * parse still in progress when newer storage arrives, and the identity is null.
     */
    private val parsedProjection: Flow<MinorModeProjection> = encryptedSessionStore?.let { sessionStore ->
        combine(storage.data, sessionStore.states) { _, _ ->
            transitionMutex.withLock { parseStableProjection(sessionStore) }
        }
    } ?: storage.data.mapLatest { stored -> MinorModeProjection(parse(stored, null), null) }

    /**
     * Any exception from the parse chain becomes a single DATASTORE_READ_ERROR lock; catch ends
     * the upstream, so the StateFlow then keeps that value. Before the first parse finishes, the
     * value is LOADING with the session snapshot taken at construction.
     */
    val projection: StateFlow<MinorModeProjection> = parsedProjection
        .catch {
            emit(
                MinorModeProjection(
                    locked(MinorModeState.Locked.Reason.DATASTORE_READ_ERROR),
                    encryptedSessionStore?.snapshot(),
                ),
            )
        }
        .stateIn(
            scope,
            SharingStarted.Eagerly,
            MinorModeProjection(
                MinorModeState.Locked(MinorModeState.Locked.Reason.LOADING),
                encryptedSessionStore?.snapshot(),
            ),
        )

    /**
     * Exposes only the mode part, starting from its own LOADING value, for callers that do not
     * need the identity snapshot.
     */
    val state: StateFlow<MinorModeState> = projection.map { it.mode }
        .stateIn(
            scope,
            SharingStarted.Eagerly,
            MinorModeState.Locked(MinorModeState.Locked.Reason.LOADING),
        )

    /**
     * Not under the mutex; with otherwise default storage the reparse then sees only
     * firstPromptSeen set and moves from PromptRequired to Disabled.
     */
    suspend fun markPromptSeen() {
        storage.update { it.copy(firstPromptSeen = true) }
    }

    /**
     * Starts the setup bootstrap through the encrypted session store. Returns
     * null when setup cannot start from the current state.
     */
    suspend fun beginBootstrap(ageBand: MinorAgeBand): MinorBootstrapRequestTag? = transitionMutex.withLock {
        // A setup bootstrap already pending in the store is issued again whatever the projection
        // shows, since a pending operation can make parse report a lock rather than
        // SetupBootstrapPending.
        val sessionStore = encryptedSessionStore
        if (sessionStore?.pendingOperation() == PendingMinorSessionOperation.SETUP_BOOTSTRAP) {
            sessionStore.beginBootstrap(ageBand.wireValue, POLICY_VERSION)
        } else {
            // Otherwise a bootstrap may start only from prompt, disabled or bootstrap-pending
            // modes; without a session store the safe call yields null.
            when (projection.value.mode) {
                is MinorModeState.PromptRequired,
                is MinorModeState.Disabled,
                is MinorModeState.SetupBootstrapPending,
                    -> sessionStore?.beginBootstrap(ageBand.wireValue, POLICY_VERSION)
                else -> null
            }
        }
    }

    /**
     * Starts the setup bootstrap for [MinorAgeBand.AGE_8_11] and returns true
     * when a request tag was issued.
     */
    suspend fun beginBootstrap(): Boolean = beginBootstrap(MinorAgeBand.AGE_8_11) != null

    /**
     * Returns an incomplete setup to the prompt state. A pending setup revoke is
     * kept, and a pending bootstrap too when [preserveBootstrap] is set; any other
     * session is invalidated.
     */
    suspend fun rollbackIncompleteSetup(preserveBootstrap: Boolean = false) {
        // Runs under the mutex so the reparse triggered by the storage write sees the finished
        // rollback.
        transitionMutex.withLock {
            // The guardian receipt is dropped first, so an earlier PIN check cannot authorize
            // anything after the rollback.
            guardianPinStore.clearReceipt()
            val sessionStore = encryptedSessionStore
            val pendingOperation = sessionStore?.pendingOperation()
            val revokePending = pendingOperation == PendingMinorSessionOperation.SETUP_REVOKE
            // A pending bootstrap survives only when the caller asks for it; a pending setup
            // revoke always survives.
            val bootstrapPending = preserveBootstrap &&
                pendingOperation == PendingMinorSessionOperation.SETUP_BOOTSTRAP

            // Invalidates only when no pending operation has to keep its session.
            if (!revokePending && !bootstrapPending) {
                sessionStore?.invalidate()
            }
            // Rewrites storage to defaults, keeping only systemProtectionRequired and marking the
            // prompt seen, which parse maps to Disabled.
            val stored = storage.update {
                MinorStoredState(
                    systemProtectionRequired = it.systemProtectionRequired,
                    firstPromptSeen = true,
                )
            }
            // Reads the value just written, so adult resume depends on the preserved protection
            // flag and on the store, and never happens while a pending operation is kept.
            if (!revokePending && !bootstrapPending && adultResumeAllowed(stored)) {
                sessionStore?.resumeAdult()
            }
        }
    }

    /**
     * Installs the default settings of the pending age switch in one storage
     * update and starts a new usage epoch. When [transitionSeal] is given, it
     * must match the stored usage boundary.
     */
    suspend fun preparePendingAgeSwitch(
        ageBand: MinorAgeBand,
        transitionSeal: MinorUsageTransitionSeal?,
    ) {
        transitionMutex.withLock {
            // Requires the encrypted store, a pending age-switch revoke and a matching replacement
            // band; a failed check throws before storage is touched.
            val sessionStore = checkNotNull(encryptedSessionStore)
            check(sessionStore.pendingOperation() == PendingMinorSessionOperation.AGE_SWITCH_REVOKE)
            check(sessionStore.pendingReplacementAgeBandWire() == ageBand.wireValue)

            // These checks run against the current stored value inside the update, and the seal
            // checks run only when a seal is given.
            storage.update { current ->
                check(current.enabled && current.pinEnvelopeBase64 != null)

                // Ties the reset to the exact usage epoch, band and session key that the seal
                // recorded, so the switch applies only while the stored usage boundary matches.
                if (transitionSeal != null) {
                    check(current.usageEpoch == transitionSeal.usageEpoch)
                    check(current.ageBandWire == transitionSeal.ageBandWire)
                    check(current.usageSessionGeneration == transitionSeal.sessionKey.generation)
                    check(current.usageSessionDigest == transitionSeal.sessionKey.tokenDigest)
                }

                // Installs the band's default daily limit and wipes extras, history, counters and
                // usage-session binding, but keeps the current usage date. The epoch goes up by
                // one, and addExact throws at Long.MAX_VALUE rather than wrapping.
                current.copy(
                    firstPromptSeen = true,
                    enabled = true,
                    ageBandWire = ageBand.wireValue,
                    dailyLimitMinutes = ageBand.defaultDailyMinutes,
                    policyVersion = POLICY_VERSION,
                    nightExemptionDateIso = null,
                    extraMinutesToday = 0,
                    extraMinutesDateIso = null,
                    dailyUsage = emptyList(),
                    currentUsageDateIso = current.currentUsageDateIso,
                    currentDailySeconds = 0L,
                    currentContinuousSeconds = 0L,
                    reminderAcknowledged = false,
                    usageSessionGeneration = null,
                    usageSessionDigest = null,
                    usageLastElapsedMillis = null,
                    usageLastTrustedEpochMillis = null,
                    usageDailyRemainderMillis = 0L,
                    usageContinuousRemainderMillis = 0L,
                    usageInactiveMillis = 0L,
                    usageEpoch = Math.addExact(current.usageEpoch, 1L),
                )
            }
        }
    }

    /**
     * Completes a pending exit cleanup after the server revoke. EXIT_LOCAL_CLEANUP
     * needs a valid guardian PIN receipt. Returns false when nothing was completed.
     */
    suspend fun completeExitAfterRevoke(
        receipt: GuardianPinReceipt? = null,
    ): Boolean = transitionMutex.withLock {
        // Without an encrypted store there is no pending cleanup, so nothing completes.
        val sessionStore = encryptedSessionStore ?: return@withLock false
        when (sessionStore.pendingOperation()) {
            // Setup and settings-exit cleanups proceed without a PIN receipt.
            PendingMinorSessionOperation.SETUP_LOCAL_CLEANUP,
            PendingMinorSessionOperation.EXIT_SETTINGS_CLEANUP,
            -> Unit
            // A local exit cleanup needs a receipt; the store authorizes the cleanup only through
            // commitIfReceiptValid, and a false result stops here.
            PendingMinorSessionOperation.EXIT_LOCAL_CLEANUP -> {
                receipt ?: return@withLock false
                if (!guardianPinStore.commitIfReceiptValid(receipt) {
                        sessionStore.authorizePendingExitCleanup()
                    }
                ) {
                    return@withLock false
                }
            }
            else -> return@withLock false
        }
        // Storage goes back to defaults before the store completes its cleanup, so a false result
        // from completePendingExitCleanup comes after storage was already reset.
        val stored = storage.update {
            MinorStoredState(
                systemProtectionRequired = it.systemProtectionRequired,
                firstPromptSeen = true,
            )
        }
        // The receipt was used to authorize the cleanup, so it is cleared before completion.
        guardianPinStore.clearReceipt()
        if (!sessionStore.completePendingExitCleanup()) {
            return@withLock false
        }
        // Resumes adult mode only once the cleanup has completed and protection is not required.
        if (adultResumeAllowed(stored)) sessionStore.resumeAdult()
        true
    }

    /**
     * Validates settings and session, then writes the session to the secure store (or checks a
     * pending setup revoke), then writes storage; any failure clears the receipt and rethrows.
     */
    suspend fun enable(settings: MinorSettings, session: MinorSession) {
        transitionMutex.withLock {
            require(validSettings(settings) && settings.enabled) { "Invalid minor settings" }
            require(validSessionInput(session)) { "Invalid minor session" }
            check(guardianPinStore.hasPin()) { "A valid guardian PIN is required" }
            // This reading becomes the elapsed half of the session anchor, paired with the
            // session's server time.
            val observed = elapsedRealtimeMillis()
            require(observed >= 0L) { "Invalid elapsed realtime" }
            val sessionStore = encryptedSessionStore
            // A pending setup revoke means the store already holds the session, so no new snapshot
            // is saved.
            val revokePending = sessionStore
                ?.pendingOperation() == PendingMinorSessionOperation.SETUP_REVOKE
            if (sessionStore != null) {
                if (revokePending) {
                    // A pending setup revoke already holds the session; only its age band is checked.
                    check(
                        sessionStore.pendingCurrentAgeBandWire() ==
                            settings.ageBand!!.wireValue,
                    ) { "Pending setup session band mismatch" }
                } else if (!sessionStore.save(
                        MinorSessionSnapshot(
                            token = session.token,
                            expiresAt = session.expiresAt,
                            serverTime = session.serverTime,
                            policyVersion = session.policyVersion,
                            ageBandWire = settings.ageBand!!.wireValue,
                        ),
                        observed,
                    )
                ) {
                    throw IllegalStateException("Unable to persist minor session")
                }
            }
            try {
                // Session fields go into plaintext storage only when there is no secure store;
                // with one, each takeIf yields null. An existing usage date is kept, otherwise it
                // comes from server time in the fixed zone; for example, 17:00 UTC falls on the
                // next day there.
                storage.update { stored ->
                    stored.copy(
                        firstPromptSeen = true,
                        enabled = true,
                        ageBandWire = settings.ageBand!!.wireValue,
                        dailyLimitMinutes = settings.dailyLimitMinutes,
                        policyVersion = settings.policyVersion,
                        nightExemptionDateIso = settings.nightExemptionDate?.toString(),
                        extraMinutesToday = settings.extraMinutesToday,
                        extraMinutesDateIso = settings.extraMinutesDate?.toString(),
                        currentUsageDateIso = stored.currentUsageDateIso
                            ?: session.serverTime.atZone(SHANGHAI_ZONE).toLocalDate().toString(),
                        serverTimeAnchorEpochMillis = session.serverTime
                            .toEpochMilli().takeIf { sessionStore == null },
                        serverAnchorElapsedMillis = observed.takeIf { sessionStore == null },
                        minorSessionToken = session.token.takeIf { sessionStore == null },
                        minorSessionExpiryEpochMillis = session.expiresAt
                            .toEpochMilli().takeIf { sessionStore == null },
                    )
                }
                // The pending setup is committed only after settings are durable, so a storage
                // failure leaves the revoke pending instead of committed.
                if (revokePending) {
                    check(sessionStore!!.completePendingSetupCommit()) {
                        "Unable to commit pending setup session"
                    }
                }
            } catch (error: Throwable) {
                // runCatching keeps an invalidation failure from replacing the original error,
                // which is rethrown.
                guardianPinStore.clearReceipt()
                // A pending setup revoke keeps its session.
                if (!revokePending) runCatching { sessionStore?.invalidate() }
                throw error
            }
        }
    }

    /**
     * Not under transitionMutex; any result other than Verified is returned unchanged, with
     * nothing written.
     */
    suspend fun disableAfterPin(pin: CharArray): PinVerification {
        val verification = guardianPinStore.verify(pin, elapsedRealtimeMillis())
        if (verification != PinVerification.Verified) return verification
        guardianPinStore.clearReceipt()
        // Settings stay stored with enabled cleared, so parse reaches its disabled branch; the
        // plaintext session fields are dropped.
        storage.update {
            it.copy(
                enabled = false,
                serverTimeAnchorEpochMillis = null,
                serverAnchorElapsedMillis = null,
                minorSessionToken = null,
                minorSessionExpiryEpochMillis = null,
            )
        }
        // The secure session ends too, so re-enabling needs a new session.
        encryptedSessionStore?.invalidate()
        // Reads storage again after the update to decide on adult resume from the stored
        // protection flag.
        val current = storage.snapshot()
        if (adultResumeAllowed(current)) encryptedSessionStore?.resumeAdult()
        return verification
    }

    /** Removes the session when it is missing, expired or its clock anchor is unusable. */
    suspend fun clearExpiredSession() {
        // The receipt is cleared even when no session turns out to be expired.
        guardianPinStore.clearReceipt()
        val now = elapsedRealtimeMillis()
        // Secure path: a missing identity, a non-active identity or a negative clock invalidates
        // at once.
        encryptedSessionStore?.let { sessionStore ->
            val active = sessionStore.snapshot().identity as? MinorIdentitySnapshot.Active
            if (active != null && now >= 0L) {
                val session = active.session
                // Server now is server time plus elapsed since observation; for example, server
                // 1,000,000, observed 5,000 and now 65,000 give 1,060,000. An overflow becomes
                // Long.MAX_VALUE, so it always counts as expired.
                val serverNow = try {
                    Math.addExact(
                        session.serverTime.toEpochMilli(),
                        Math.subtractExact(now, session.observedElapsedRealtimeMillis),
                    )
                } catch (_: ArithmeticException) {
                    Long.MAX_VALUE
                }
                // A clock reading below the observation, for example after a reboot reset the
                // counter, cannot be trusted and invalidates the session.
                if (now < session.observedElapsedRealtimeMillis ||
                    serverNow >= session.expiresAt.toEpochMilli()
                ) {
                    sessionStore.invalidate()
                }
            } else {
                sessionStore.invalidate()
            }
            // The plaintext fields are not examined when a secure store exists.
            return
        }
        // Plaintext path: the session is cleared only when the anchored time is known and the
        // expiry has been reached; with an unusable anchor, storage is returned unchanged.
        storage.update { stored ->
            val serverNow = anchoredServerNowOrNull(stored, now)
            val expiry = stored.minorSessionExpiryEpochMillis
            if (serverNow != null && expiry != null && expiry <= serverNow) {
                stored.copy(
                    serverTimeAnchorEpochMillis = null,
                    serverAnchorElapsedMillis = null,
                    minorSessionToken = null,
                    minorSessionExpiryEpochMillis = null,
                )
            } else {
                stored
            }
        }
    }

    /**
     * Not under the mutex; negative counters are rejected before any write.
     */
    suspend fun recordUsage(usage: MinorUsage) {
        require(usage.dailySeconds >= 0L && usage.continuousSeconds >= 0L) { "Usage cannot be negative" }
        // Rebuilds a date-to-seconds map from history; a corrupt stored entry throws inside the
        // update.
        storage.update { stored ->
            val retained = stored.dailyUsage.associate { entry ->
                val date = parseCanonicalDate(entry.dateIso) ?: error("Stored usage date is corrupt")
                require(entry.dailySeconds >= 0L) { "Stored usage is corrupt" }
                date to entry.dailySeconds
            }.toMutableMap()
            // A second report for the same date replaces that day's seconds and does not add to
            // them.
            retained[usage.date] = usage.dailySeconds
            // Keeps the seven latest dates; with eight distinct days the oldest drops, and a usage
            // older than all seven is left out of history yet still becomes the current counters.
            val newestUsage = retained.entries.sortedBy { it.key }.takeLast(MAX_USAGE_DAYS)
            stored.copy(
                dailyUsage = newestUsage.map { StoredDailyUsage(it.key.toString(), it.value) },
                currentUsageDateIso = usage.date.toString(),
                currentDailySeconds = usage.dailySeconds,
                currentContinuousSeconds = usage.continuousSeconds,
                reminderAcknowledged = usage.reminderAcknowledged,
            )
        }
    }

    /**
     * Only an Active projection can grant access; server time is worked out again from the
     * observation pair parse stored.
     */
    fun accessDecision(now: ZonedDateTime): MinorAccessDecision {
        val active = projection.value.mode as? MinorModeState.Active ?: return MinorAccessDecision.Locked
        val observed = elapsedRealtimeMillis()
        // A clock below the observation point means the elapsed counter was reset, so access is
        // locked.
        if (observed < 0L || observed < active.elapsedRealtimeAtObservation) {
            return MinorAccessDecision.Locked
        }
        val elapsed = exactSubtractOrNull(observed, active.elapsedRealtimeAtObservation)
            ?: return MinorAccessDecision.Locked
        val serverNow = exactAddOrNull(active.serverTimeAtObservation.toEpochMilli(), elapsed)
            ?: return MinorAccessDecision.Locked
        // Expiry is checked against the derived server time before the policy engine is asked.
        if (serverNow >= active.sessionExpiresAt.toEpochMilli()) return MinorAccessDecision.Locked
        // The caller's wall-clock now is used only for the policy rules, not for session validity.
        return MinorPolicyEngine.evaluate(active.settings, active.currentUsage, now)
    }

    /** Parses until the secure identity is unchanged across one parse, a bounded number of times. */
    private suspend fun parseStableProjection(
        sessionStore: EncryptedMinorSessionStore,
    ): MinorModeProjection {
        // Parsing may itself change the store through restore or invalidate, so a parse counts
        // only if the snapshot compares equal before and after it; after four unequal rounds the
        // result is SESSION_INVALID.
        repeat(MAX_PROJECTION_RETRIES) {
            val identityBefore = sessionStore.snapshot()
            val stored = storage.snapshot()
            val parsed = parse(stored, identityBefore)
            if (sessionStore.snapshot() == identityBefore) {
                return MinorModeProjection(parsed, identityBefore)
            }
        }
        return MinorModeProjection(
            locked(MinorModeState.Locked.Reason.SESSION_INVALID),
            sessionStore.snapshot(),
        )
    }

    /**
     * Checks run in order, and the first failure returns; storage writes and store calls here
     * trigger further emissions, which the projection reparses.
     */
    private suspend fun parse(
        stored: MinorStoredState,
        initialIdentity: VersionedMinorIdentity?,
    ): MinorModeState {
        // Replaced when a protected minor identity is restored, so later checks see the restored
        // session.
        var currentIdentity = initialIdentity
        // systemProtectionRequired is excluded so that the comparisons with default state ignore
        // it.
        val normalized = stored.copy(systemProtectionRequired = null)
        // A legacy plaintext session is scrubbed and the mode locks; the write causes a reparse
        // with the flag cleared.
        if (stored.legacyPlaintextSessionFound) {
            storage.update {
                it.copy(
                    serverTimeAnchorEpochMillis = null,
                    serverAnchorElapsedMillis = null,
                    minorSessionToken = null,
                    minorSessionExpiryEpochMillis = null,
                    legacyPlaintextSessionFound = false,
                )
            }
            return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
        }
        // A pending store operation outranks all stored settings.
        pendingModeStateOrNull(stored)?.let { return it }
        // Before the prompt is seen, only fully default storage with no active identity gives
        // PromptRequired. Default storage with an active identity is a session fault; anything
        // else is a settings fault.
        if (!stored.firstPromptSeen) {
            return if (
                normalized == MinorStoredState() &&
                initialIdentity?.identity !is MinorIdentitySnapshot.Active
            ) {
                durableInvalidationAttempted.set(false)
                MinorModeState.PromptRequired
            } else {
                locked(
                    if (normalized == MinorStoredState()) {
                        MinorModeState.Locked.Reason.SESSION_INVALID
                    } else {
                        MinorModeState.Locked.Reason.SETTINGS_INVALID
                    },
                )
            }
        }
        // Only the prompt flag is set: a locked identity is restored with band 0 and pending
        // operations are checked again before reporting Disabled.
        if (normalized == MinorStoredState(firstPromptSeen = true)) {
            encryptedSessionStore?.let { sessionStore ->
                if (initialIdentity?.identity is MinorIdentitySnapshot.Locked) {
                    sessionStore.restoreOnce(0, elapsedRealtimeMillis())
                    pendingModeStateOrNull(stored)?.let { return it }
                }
            }
            durableInvalidationAttempted.set(false)
            if (adultResumeAllowed(stored)) encryptedSessionStore?.resumeAdult()
            guardianPinStore.clearReceipt()
            return MinorModeState.Disabled
        }
        // Retry metadata and the PIN itself must both be readable before settings are trusted.
        if (PinRetryMetadata.fromOrNull(stored) == null) {
            return locked(MinorModeState.Locked.Reason.PIN_MISSING_OR_CORRUPT)
        }
        if (!guardianPinStore.hasPin()) {
            return locked(MinorModeState.Locked.Reason.PIN_MISSING_OR_CORRUPT)
        }
        val ageBandWire = stored.ageBandWire
        // A stored band must decode even when mode is disabled; a null band is checked only when
        // enabled.
        if (ageBandWire != null && MinorAgeBand.fromSingleWireOrNull(ageBandWire) == null) {
            return locked(MinorModeState.Locked.Reason.AGE_BAND_INVALID)
        }
        if (!datesAreCanonical(stored)) {
            return locked(MinorModeState.Locked.Reason.DATE_CORRUPT)
        }
        // History is validated before the enabled check, so corrupt usage locks even a disabled
        // mode.
        val usage = parseUsage(stored) ?: return locked(MinorModeState.Locked.Reason.USAGE_CORRUPT)
        if (!stored.enabled) {
            encryptedSessionStore?.let { sessionStore ->
                if (initialIdentity?.identity is MinorIdentitySnapshot.Locked) {
                    // A disabled but configured mode restores a locked identity with its stored
                    // band, or 0 without one.
                    sessionStore.restoreOnce(ageBandWire ?: 0, elapsedRealtimeMillis())
                    pendingModeStateOrNull(stored)?.let { return it }
                }
            }
            durableInvalidationAttempted.set(false)
            if (adultResumeAllowed(stored)) encryptedSessionStore?.resumeAdult()
            guardianPinStore.clearReceipt()
            return MinorModeState.Disabled
        }
        // Enabled mode requires a band, so a null band locks here.
        val ageBand = ageBandWire?.let { MinorAgeBand.fromSingleWireOrNull(it) }
            ?: return locked(MinorModeState.Locked.Reason.AGE_BAND_INVALID)
        val settings = MinorSettings(
            enabled = true,
            ageBand = ageBand,
            dailyLimitMinutes = stored.dailyLimitMinutes,
            policyVersion = stored.policyVersion,
            nightExemptionDate = stored.nightExemptionDateIso?.let(::parseCanonicalDate),
            extraMinutesToday = stored.extraMinutesToday,
            extraMinutesDate = stored.extraMinutesDateIso?.let(::parseCanonicalDate),
        )
        // The settings must pass the same rules enable() applies, so a value edited in storage
        // locks instead of taking effect.
        if (!validSettings(settings)) return locked(MinorModeState.Locked.Reason.SETTINGS_INVALID)
        val currentDate = stored.currentUsageDateIso?.let(::parseCanonicalDate)
            ?: return locked(MinorModeState.Locked.Reason.DATE_CORRUPT)
        if (stored.currentDailySeconds < 0L || stored.currentContinuousSeconds < 0L) {
            return locked(MinorModeState.Locked.Reason.USAGE_CORRUPT)
        }

        // One clock reading serves both the session check and the observation saved in Active.
        val now = elapsedRealtimeMillis()
        // Secure-store path: it always returns from inside this block, so the plaintext checks
        // below run only without a store.
        encryptedSessionStore?.let { sessionStore ->
            if (
                currentIdentity?.identity is MinorIdentitySnapshot.Locked &&
                sessionStore.isSystemProtectionRequired() &&
                sessionStore.restoreProtectedMinorIfAvailable()
            ) {
                currentIdentity = sessionStore.snapshot()
            }
            if (currentIdentity?.identity is MinorIdentitySnapshot.Locked) {
                // Marked first so that locked() below does not invalidate the restored session again.
                durableInvalidationAttempted.set(true)
                sessionStore.restoreOnce(ageBand.wireValue, now)
            }
            // Only a pending setup revoke whose band matches, and whose commit succeeds, lets
            // parsing continue; any other pending operation locks with TRANSITION_PENDING.
            sessionStore.pendingOperation()?.let {
                if (it != PendingMinorSessionOperation.SETUP_REVOKE) {
                    return MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING)
                }
                if (
                    sessionStore.pendingCurrentAgeBandWire() != ageBand.wireValue ||
                    !sessionStore.completePendingSetupCommit()
                ) {
                    return MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING)
                }
            }
            val sessionSnapshot = sessionStore.snapshot()
            val active = sessionSnapshot.identity as? MinorIdentitySnapshot.Active
                ?: return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
            val session = active.session
            // The session must have been issued for the stored band and policy version.
            if (session.ageBandWire != ageBand.wireValue || session.policyVersion != stored.policyVersion) {
                return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
            }
            // For example, server time 2,000,000, observed 10,000 and now 70,000 give 2,060,000; a
            // clock behind the observation or an overflow gives null.
            val currentServerTime = if (now >= session.observedElapsedRealtimeMillis) {
                exactSubtractOrNull(now, session.observedElapsedRealtimeMillis)
                    ?.let { exactAddOrNull(session.serverTime.toEpochMilli(), it) }
            } else {
                null
            }
            // A blank or oversized token, or expiry at or before derived server now, is invalid.
            if (currentServerTime == null || session.token.isBlank() || session.token.length > MAX_SESSION_TOKEN_CHARS ||
                session.expiresAt.toEpochMilli() <= currentServerTime
            ) {
                return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
            }
            // A valid session rearms one-time invalidation for the next lock.
            durableInvalidationAttempted.set(false)
            // The observation pair is the derived server time and this clock reading, which
            // accessDecision later extends.
            return MinorModeState.Active(
                settings = settings,
                currentUsage = MinorUsage(
                    date = currentDate,
                    dailySeconds = stored.currentDailySeconds,
                    continuousSeconds = stored.currentContinuousSeconds,
                    reminderAcknowledged = stored.reminderAcknowledged,
                ),
                usageHistory = usage.immutable(),
                sessionExpiresAt = session.expiresAt,
                serverTimeAtObservation = Instant.ofEpochMilli(currentServerTime),
                elapsedRealtimeAtObservation = now,
            )
        }

        // Plaintext path: anchor, expiry and token all come from storage, and the expiry must lie
        // after both the anchor and derived now.
        val serverNow = anchoredServerNowOrNull(stored, now)
            ?: return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
        val expiresAtMillis = stored.minorSessionExpiryEpochMillis
            ?: return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
        val anchorMillis = stored.serverTimeAnchorEpochMillis
            ?: return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
        if (
            expiresAtMillis < 0L || expiresAtMillis <= anchorMillis ||
            expiresAtMillis <= serverNow || stored.minorSessionToken.isNullOrBlank() ||
            stored.minorSessionToken.length > MAX_SESSION_TOKEN_CHARS || stored.policyVersion != POLICY_VERSION
        ) {
            return locked(MinorModeState.Locked.Reason.SESSION_INVALID)
        }
        // Reaching a valid plaintext session rearms one-time invalidation as well.
        durableInvalidationAttempted.set(false)

        return MinorModeState.Active(
            settings = settings,
            currentUsage = MinorUsage(
                date = currentDate,
                dailySeconds = stored.currentDailySeconds,
                continuousSeconds = stored.currentContinuousSeconds,
                reminderAcknowledged = stored.reminderAcknowledged,
            ),
            usageHistory = usage.immutable(),
            sessionExpiresAt = Instant.ofEpochMilli(expiresAtMillis),
            serverTimeAtObservation = Instant.ofEpochMilli(serverNow),
            elapsedRealtimeAtObservation = now,
        )
    }

    /**
     * A null stored flag does not allow resume; the flag must be explicitly false and the store
     * must not require protection.
     */
    private fun adultResumeAllowed(stored: MinorStoredState): Boolean =
        stored.systemProtectionRequired == false &&
            encryptedSessionStore?.isSystemProtectionRequired() != true

    /**
     * Maps a pending operation to a mode, or null when parsing should go on.
     */
    private fun pendingModeStateOrNull(stored: MinorStoredState): MinorModeState? {
        val sessionStore = encryptedSessionStore ?: return null
        val operation = sessionStore.pendingOperation() ?: return null
        return when (operation) {
            // A readable pending band becomes SetupBootstrapPending; an unreadable one locks.
            PendingMinorSessionOperation.SETUP_BOOTSTRAP ->
                sessionStore.pendingBootstrapAgeBandWire()
                    ?.let(MinorAgeBand::fromSingleWireOrNull)
                    ?.let(MinorModeState::SetupBootstrapPending)
                    ?: MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING)
            // With settings enabled, a setup revoke is left for the commit step in parse;
            // otherwise it blocks.
            PendingMinorSessionOperation.SETUP_REVOKE ->
                if (stored.enabled) null
                else MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING)
            else -> MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING)
        }
    }

    private fun locked(reason: MinorModeState.Locked.Reason): MinorModeState.Locked {
        // Entering a lock ends the receipt; a re-parse in the same lock (a PIN check writes its retry
        // data) keeps the one the guardian got in it. projection is null only while the constructor runs.
        if (projection?.value?.mode != MinorModeState.Locked(reason)) guardianPinStore.clearReceipt()
        // A pending operation overrides the requested reason and skips invalidation, so the
        // pending session survives.
        encryptedSessionStore?.let { sessionStore ->
            if (sessionStore.pendingOperation() != null) {
                return MinorModeState.Locked(MinorModeState.Locked.Reason.TRANSITION_PENDING)
            }
            // Invalidates the secure session only once until a valid state resets the flag.
            if (durableInvalidationAttempted.compareAndSet(false, true)) sessionStore.invalidate()
        }
        return MinorModeState.Locked(reason)
    }

    /**
     * Returns null on any inconsistency, which parse maps to USAGE_CORRUPT.
     */
    private fun parseUsage(stored: MinorStoredState): List<MinorUsage>? {
        // Generation and digest must both be set or both be absent; the generation must not be
        // negative, and the digest must be 64 lowercase hex characters.
        if (
            stored.usageEpoch < 0L ||
            (stored.usageSessionGeneration == null) != (stored.usageSessionDigest == null) ||
            stored.usageSessionGeneration?.let { it < 0L } == true ||
            stored.usageSessionDigest?.let { SESSION_DIGEST.matches(it) } == false
        ) {
            return null
        }
        // The return inside associate leaves parseUsage at once because associate is inline; for
        // duplicate dates the later entry wins, and only the seven newest dates are kept.
        return stored.dailyUsage
            .associate { entry ->
                val date = parseCanonicalDate(entry.dateIso) ?: return null
                if (entry.dailySeconds < 0L) return null
                date to entry.dailySeconds
            }
            .entries
            .sortedBy { it.key }
            .takeLast(MAX_USAGE_DAYS)
            .map { MinorUsage(date = it.key, dailySeconds = it.value) }
    }

    /**
     * Null dates are allowed; each present one must round-trip exactly.
     */
    private fun datesAreCanonical(stored: MinorStoredState): Boolean = listOf(
        stored.nightExemptionDateIso,
        stored.extraMinutesDateIso,
        stored.currentUsageDateIso,
    ).filterNotNull().all { parseCanonicalDate(it) != null }

    /**
     * The limit must lie in 15..240 and be a multiple of 15, so 45 passes while 50 and 255 fail.
     * Nonzero extra minutes need a date.
     */
    private fun validSettings(settings: MinorSettings): Boolean =
        settings.ageBand != null &&
            settings.policyVersion == POLICY_VERSION &&
            settings.dailyLimitMinutes in MIN_DAILY_MINUTES..MAX_DAILY_MINUTES &&
            settings.dailyLimitMinutes % DAILY_STEP_MINUTES == 0 &&
            settings.extraMinutesToday in ALLOWED_EXTRA_MINUTES &&
            (settings.extraMinutesToday == 0 || settings.extraMinutesDate != null)

    /**
     * The expiry must be strictly after server time and neither instant may be before the epoch.
     */
    private fun validSessionInput(session: MinorSession): Boolean =
        session.token.isNotBlank() && session.token.length <= MAX_SESSION_TOKEN_CHARS &&
            session.policyVersion == POLICY_VERSION && session.serverTime.toEpochMilli() >= 0L &&
            session.expiresAt.toEpochMilli() >= 0L && session.expiresAt.isAfter(session.serverTime)

    /**
     * Returns null for a missing or negative anchor or a clock behind it; for example, anchor
     * 500,000, anchor elapsed 1,000 and elapsed 4,000 give 503,000.
     */
    private fun anchoredServerNowOrNull(stored: MinorStoredState, elapsed: Long): Long? {
        val anchor = stored.serverTimeAnchorEpochMillis ?: return null
        val anchorElapsed = stored.serverAnchorElapsedMillis ?: return null
        if (anchor < 0L || anchorElapsed < 0L || elapsed < 0L || elapsed < anchorElapsed) return null
        val elapsedDelta = exactSubtractOrNull(elapsed, anchorElapsed) ?: return null
        return exactAddOrNull(anchor, elapsedDelta)
    }

    /**
     * Overflow becomes null, which callers treat as an invalid session.
     */
    private fun exactSubtractOrNull(left: Long, right: Long): Long? =
        try {
            Math.subtractExact(left, right)
        } catch (_: ArithmeticException) {
            null
        }

    /**
     * Same overflow-to-null rule for addition.
     */
    private fun exactAddOrNull(left: Long, right: Long): Long? =
        try {
            Math.addExact(left, right)
        } catch (_: ArithmeticException) {
            null
        }

    /** Parses an ISO date and rejects any non-canonical spelling of it. */
    private fun parseCanonicalDate(value: String): LocalDate? =
        try {
            // Comparing toString with the input rejects strings that parse but print differently,
            // so each date has one stored spelling.
            LocalDate.parse(value).takeIf { it.toString() == value }
        } catch (_: DateTimeException) {
            null
        }

    /**
     * Copies first and then wraps, so later changes to the source list do not show through.
     */
    private fun <T> List<T>.immutable(): List<T> =
        Collections.unmodifiableList(ArrayList(this))

    /**
     * Limits shared by validation, parsing and transitions.
     */
    companion object {
        private const val POLICY_VERSION = "2026-07-20"
        private val SHANGHAI_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")
        private const val MIN_DAILY_MINUTES = 15
        private const val MAX_DAILY_MINUTES = 240
        private const val DAILY_STEP_MINUTES = 15
        // Upper bound on stored history days, used by both recordUsage and parseUsage.
        private const val MAX_USAGE_DAYS = 7
        private const val MAX_SESSION_TOKEN_CHARS = 4096
        // Number of parse attempts parseStableProjection makes before giving up with
        // SESSION_INVALID.
        private const val MAX_PROJECTION_RETRIES = 4
        private val ALLOWED_EXTRA_MINUTES = setOf(0, 15, 30, 60)
        // Matches a digest of exactly 64 lowercase hex characters, as parseUsage requires.
        private val SESSION_DIGEST = Regex("[0-9a-f]{64}")
    }
}
