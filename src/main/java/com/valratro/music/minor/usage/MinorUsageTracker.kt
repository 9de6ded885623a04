/*
 * Counts a minor's daily and continuous usage time by Asia/Shanghai calendar date, keeps a
 * seven-date history and persists it to MinorCoreStorage. Every suspend entry point runs under one
 * mutex: it samples TrustedClock, moves the anchor pair of elapsed-realtime and trusted epoch
 * milliseconds forward through accountTo, may write to storage, and calls publishReady.
 * publishReady pushes a Ready state and an immutable ProjectionSnapshot. projectedCurrent reads
 * only that snapshot, so it needs no lock. restore must succeed before live updates do anything.
 * Writes are applied only while the stored epoch, age band and session key still match what
 * restore read, and failures publish an Invalid state with a reason.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.data.GuardianPinReceipt
import com.valratro.music.minor.data.GuardianPinStore
import com.valratro.music.minor.data.MinorCoreStorage
import com.valratro.music.minor.data.MinorStoredState
import com.valratro.music.minor.data.StoredDailyUsage
import com.valratro.music.minor.model.MinorUsage
import com.valratro.music.minor.network.SessionMutationKey
import com.valratro.music.minor.policy.TrustedClock
import com.valratro.music.minor.policy.TrustedTimeSample
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MinorUsageTracker(
    internal val storage: MinorCoreStorage,
    private val trustedClock: TrustedClock,
) {
    companion object {
        /**
         * Number of dates kept in the history, ending at the current date.
         */
        private const val HISTORY_DAYS = 7
        /**
         * Continuous usage needed before a rest reminder can be acknowledged: 1,800 s.
         */
        private const val REST_REMINDER_SECONDS = 30L * 60L
        /**
         * Inactivity of this length, 300,000 ms, breaks a continuous session and clears its
         * acknowledgement.
         */
        private const val BREAK_MILLIS = 5L * 60L * 1_000L
        /**
         * accountTo writes to storage on its own once this much elapsed time has been accounted
         * since the last write.
         */
        private const val FLUSH_INTERVAL_MILLIS = 15_000L
        private const val MILLIS_PER_SECOND = 1_000L
        /**
         * Largest elapsed step, 24 h, that normal accounting and projection accept; re-anchoring
         * is exempt from it.
         */
        private const val MAX_ACCOUNT_INTERVAL_MILLIS = 86_400_000L
        /**
         * Upper bound for stored second counters; any value up to it, times 1,000, still fits in a
         * Long.
         */
        private const val MAX_SAFE_COUNTER_SECONDS = Long.MAX_VALUE / 1_000L - 1L
        private val SHANGHAI: ZoneId = ZoneId.of("Asia/Shanghai")
        /**
         * Stored session digests must be exactly 64 lowercase hex characters.
         */
        private val SESSION_DIGEST = Regex("[0-9a-f]{64}")
    }

    /**
     * Serializes every suspend operation; the mutable fields below are written only while it is
     * held.
     */
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow<MinorUsageTrackerState>(MinorUsageTrackerState.Uninitialized)
    val state: StateFlow<MinorUsageTrackerState> = mutableState.asStateFlow()
    /**
     * Immutable copy of the accounting state for projectedCurrent, which reads it without the
     * mutex; null before the first publish and after invalidate or clearLiveState.
     */
    private val projection = AtomicReference<ProjectionSnapshot?>(null)
    /**
     * Whole seconds per Shanghai date, pruned by retainWindow to the seven dates ending at the
     * current one; insertion order is not date order.
     */
    private val dailySeconds = LinkedHashMap<LocalDate, Long>()

    private var currentDate: LocalDate? = null
    private var continuousSeconds = 0L
    private var reminderAcknowledged = false
    /**
     * Sub-second parts not yet counted, always below 1,000 ms, carried so that fractions add up
     * across calls.
     */
    private var dailyRemainderMillis = 0L
    private var continuousRemainderMillis = 0L
    /**
     * Inactive time since the last active interval, capped at BREAK_MILLIS.
     */
    private var inactiveMillis = 0L
    /**
     * Anchor pair from the last accounting step: an elapsed-realtime reading and the trusted epoch
     * at that reading; both null or both set.
     */
    private var lastElapsedMillis: Long? = null
    private var lastTrustedEpochMillis: Long? = null
    private var millisSinceFlush = 0L
    private var appForeground = false
    private var playing = false
    /**
     * Gate for accounting and persist; set by restore and cleared by invalidate and
     * clearLiveState.
     */
    private var restored = false
    /**
     * Values read from storage by restore; each write first checks that the stored record still
     * carries them and is refused if it does not.
     */
    private var expectedUsageEpoch: Long? = null
    private var expectedAgeBandWire: Int? = null
    private var expectedStoredSessionKey: SessionMutationKey? = null
    /**
     * Age band given to bindPersistenceIdentity; restore rejects stored state with a different
     * one.
     */
    private var configuredAgeBandWire: Int? = null
    /**
     * Session key stamped into storage by the next successful write.
     */
    private var targetSessionKey: SessionMutationKey? = null
    /**
     * Set once the final accounting before deactivation is done but not yet stored; volatile so
     * hasPendingSeal can read it without the mutex.
     */
    @Volatile
    private var pendingSeal: Boolean = false

    fun hasPendingSeal(): Boolean = pendingSeal

    /**
     * Records the age band and session key for later writes. Before restore, any positive band is
     * accepted and checked by restore. After restore, the band must equal the stored one. For
     * example, with a stored band of 2, binding 3 returns false and leaves both fields unchanged.
     */
    suspend fun bindPersistenceIdentity(
        ageBandWire: Int,
        sessionKey: SessionMutationKey,
    ): Boolean = mutex.withLock {
        if (ageBandWire <= 0 ||
            restored && (expectedAgeBandWire == null || expectedAgeBandWire != ageBandWire)
        ) return@withLock false
        configuredAgeBandWire = ageBandWire
        targetSessionKey = sessionKey
        true
    }

    /**
     * Reads storage, validates it, anchors the clock and writes the result back. The expected
     * epoch, age band and session key are recorded before load, so the closing persist compares
     * against the record just read.
     */
    suspend fun restore(): Boolean = mutex.withLock {
        val trustedNow = trustedClock.sample()
            ?: return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.TIME_UNAVAILABLE)
        val now = trustedNow.instant
        val elapsedNow = trustedNow.elapsedRealtimeMillis
        if (elapsedNow < 0L) {
            return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.ELAPSED_ROLLBACK)
        }
        val stored = try {
            storage.snapshot()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.PERSISTENCE_FAILURE)
        }
        // Null when the generation or digest is absent or malformed; the pair check below turns
        // that into CORRUPT_STATE if a generation was stored.
        val earlySessionKey = stored.storedUsageSessionKey()
        if (stored.usageEpoch < 0L) {
            return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
        }
        val configuredAge = configuredAgeBandWire
        if (configuredAge != null && stored.ageBandWire != configuredAge) {
            return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
        }
        // Generation and digest must be stored together, and a stored pair must also parse as a
        // valid key.
        if ((stored.usageSessionGeneration == null) != (stored.usageSessionDigest == null) ||
            stored.usageSessionGeneration != null && earlySessionKey == null
        ) return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
        expectedUsageEpoch = stored.usageEpoch
        expectedAgeBandWire = stored.ageBandWire
        expectedStoredSessionKey = earlySessionKey
        if (!load(stored, now)) {
            return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
        }
        val storedElapsed = stored.usageLastElapsedMillis
        val storedTrusted = stored.usageLastTrustedEpochMillis
        // The stored anchor pair follows the same all-or-nothing rule.
        if ((storedElapsed == null) != (storedTrusted == null)) {
            return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
        }
        if (storedElapsed != null && storedTrusted != null) {
            if (storedElapsed < 0L || storedTrusted < 0L) {
                return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
            }
        }
        // Without a stored anchor, the current sample becomes the anchor, so the first accounting
        // step covers zero milliseconds.
        lastElapsedMillis = storedElapsed ?: elapsedNow
        lastTrustedEpochMillis = storedTrusted ?: now.toEpochMilli()
        restored = true
        appForeground = false
        playing = false
        millisSinceFlush = 0L
        // The tracker starts inactive, so time since the stored anchor counts as inactivity; if
        // the current elapsed reading is below the stored one, accountTo ends in ELAPSED_ROLLBACK.
        if (!accountTo(now, elapsedNow, active = false, reanchoring = true, autoFlush = false)) return@withLock false
        // Writing back replaces the stored anchor with the new one and stamps targetSessionKey.
        if (!persist()) return@withLock false
        publishReady()
        true
    }

    /**
     * Re-anchors to a fresh trusted sample while running and accounts the gap with the current
     * activity; unlike tick, it tolerates the trusted clock being ahead of the elapsed-based
     * estimate.
     */
    suspend fun rebindTrustedClock(): Boolean = mutex.withLock {
        if (!restored || mutableState.value is MinorUsageTrackerState.Invalid) return@withLock false
        val trustedNow = trustedClock.sample()
            ?: return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.TIME_UNAVAILABLE)
        val now = trustedNow.instant
        val elapsedNow = trustedNow.elapsedRealtimeMillis
        if (elapsedNow < 0L) {
            return@withLock invalidate(MinorUsageTrackerState.Invalid.Reason.ELAPSED_ROLLBACK)
        }
        if (!accountTo(now, elapsedNow, appForeground || playing, reanchoring = true, autoFlush = false)) {
            return@withLock false
        }
        if (!persist()) return@withLock false
        publishReady()
        true
    }

    /**
     * Drops all in-memory state without writing and returns to Uninitialized; the bound age band
     * and session key are cleared too.
     */
    suspend fun deactivate() {
        mutex.withLock { clearLiveState() }
    }

    suspend fun persistAndDeactivateAt(elapsedRealtimeMillis: Long): Boolean = mutex.withLock {
        persistAndDeactivateLocked(elapsedRealtimeMillis)
    }

    /**
     * Final write before a transition; returns null unless restore ran and the given age band and
     * session key equal the bound ones. The seal carries the usage epoch read by restore.
     */
    suspend fun sealForTransitionAt(
        elapsedRealtimeMillis: Long,
        expectedAgeBandWire: Int,
        expectedSessionKey: SessionMutationKey,
    ): MinorUsageTransitionSeal? = mutex.withLock {
        val epoch = this.expectedUsageEpoch ?: return@withLock null
        if (this.expectedAgeBandWire != expectedAgeBandWire || targetSessionKey != expectedSessionKey) {
            return@withLock null
        }
        if (!persistAndDeactivateLocked(elapsedRealtimeMillis)) return@withLock null
        MinorUsageTransitionSeal(epoch, expectedAgeBandWire, expectedSessionKey)
    }

    /**
     * Works in two phases: the first call accounts up to the given elapsed reading and sets
     * pendingSeal, then the write follows. If the write fails, pendingSeal stays set, so a later
     * call skips straight to retrying the write without accounting again.
     */
    private suspend fun persistAndDeactivateLocked(elapsedRealtimeMillis: Long): Boolean {
        if (!pendingSeal) {
            if (!restored || mutableState.value is MinorUsageTrackerState.Invalid) return false
            // Derive the trusted time at the given elapsed reading from the last anchor.
            val anchorElapsed = lastElapsedMillis
            val anchorTrusted = lastTrustedEpochMillis
            // Example: anchor elapsed 10,000 and anchor trusted 50,000 with a reading of 12,500
            // gives 52,500. A reading below the anchor, or an overflow, yields null.
            val observedTrusted = if (anchorElapsed != null && anchorTrusted != null) {
                try {
                    if (elapsedRealtimeMillis < anchorElapsed) null
                    else Instant.ofEpochMilli(Math.addExact(anchorTrusted, Math.subtractExact(elapsedRealtimeMillis, anchorElapsed)))
                } catch (_: ArithmeticException) {
                    null
                }
            } else null
            if (observedTrusted == null) {
                return invalidate(MinorUsageTrackerState.Invalid.Reason.ELAPSED_ROLLBACK)
            }
            // Because observedTrusted is derived from the anchor, the exact-match check in
            // accountTo holds by construction, but a step over 24 h still invalidates.
            if (!accountTo(
                    now = observedTrusted,
                    elapsed = elapsedRealtimeMillis,
                    active = appForeground || playing,
                    reanchoring = false,
                    autoFlush = false,
                )
            ) {
                return false
            }
            // Clearing activity here makes the published snapshot report inactive while the seal
            // is pending.
            appForeground = false
            playing = false
            pendingSeal = true
            publishReady()
        }
        val sealed = persistPendingSeal()
        if (sealed) clearLiveState()
        return sealed
    }

    /**
     * Performs the same compare-and-set write as persist, but does not require restored. On an
     * exception it only publishes Invalid and leaves restored, the projection and pendingSeal as
     * they are, so the retry branch can run.
     */
    private suspend fun persistPendingSeal(): Boolean {
        check(pendingSeal)
        var updated = false
        try {
            storage.update { stored ->
                val next = stored.encodedStateIfExpected()
                if (next == null) stored else {
                    updated = true
                    next
                }
            }
            if (!updated) return invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
            persistenceApplied()
            millisSinceFlush = 0L
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            mutableState.value = MinorUsageTrackerState.Invalid(
                MinorUsageTrackerState.Invalid.Reason.PERSISTENCE_FAILURE
            )
            return false
        }
    }

    /**
     * Resets every field to its initial value, including pendingSeal and the bound identity, and
     * publishes Uninitialized.
     */
    private fun clearLiveState() {
        dailySeconds.clear()
        currentDate = null
        continuousSeconds = 0L
        reminderAcknowledged = false
        dailyRemainderMillis = 0L
        continuousRemainderMillis = 0L
        inactiveMillis = 0L
        lastElapsedMillis = null
        lastTrustedEpochMillis = null
        millisSinceFlush = 0L
        appForeground = false
        playing = false
        restored = false
        pendingSeal = false
        expectedUsageEpoch = null
        expectedAgeBandWire = null
        expectedStoredSessionKey = null
        targetSessionKey = null
        configuredAgeBandWire = null
        projection.set(null)
        mutableState.value = MinorUsageTrackerState.Uninitialized
    }

    /**
     * Lock-free estimate of current usage from a fresh trusted sample; null when no sample is
     * available.
     */
    fun projectedCurrent(additionalActive: Boolean = false): MinorUsage? {
        val sample = trustedClock.sample() ?: return null
        return projectedCurrent(sample, additionalActive)
    }

    /**
     * Extends the last published snapshot to the sample's time without changing any state. It
     * returns null on any disagreement between the sample and the snapshot's anchor, even 1 ms. It
     * also returns null on elapsed regressions, steps over 24 h, overflow and date errors.
     * additionalActive projects as if activity had run since the anchor.
     */
    fun projectedCurrent(
        sample: TrustedTimeSample,
        additionalActive: Boolean = false,
    ): MinorUsage? {
        val snapshot = projection.get() ?: return null
        val now = sample.instant
        val elapsedNow = sample.elapsedRealtimeMillis
        if (elapsedNow < snapshot.lastElapsedMillis || elapsedNow < 0L) return null
        return try {
            val elapsedDelta = Math.subtractExact(elapsedNow, snapshot.lastElapsedMillis)
            if (elapsedDelta > MAX_ACCOUNT_INTERVAL_MILLIS) return null
            val expectedEpoch = Math.addExact(snapshot.lastTrustedEpochMillis, elapsedDelta)
            if (now.toEpochMilli() != expectedEpoch) return null
            val date = now.atZone(SHANGHAI).toLocalDate()
            val sameDate = date == snapshot.currentDate
            val projectedActive = snapshot.active || additionalActive
            var daily = snapshot.dailySeconds[date] ?: 0L
            if (projectedActive) {
                // Only the part of the gap on the sample's date counts. Example: anchor at
                // 23:59:00 and sample at 00:01:30 the next day give sameDate false and old at
                // midnight, so 90,000 ms add 90 s and the old remainder is dropped.
                val startOfDate = date.atStartOfDay(SHANGHAI).toInstant().toEpochMilli()
                val old = Math.max(snapshot.lastTrustedEpochMillis, startOfDate)
                val activeElapsed = Math.subtractExact(expectedEpoch, old)
                val priorRemainder = if (!sameDate) 0L else snapshot.dailyRemainderMillis
                daily = Math.addExact(daily, Math.addExact(priorRemainder, activeElapsed) / MILLIS_PER_SECOND)
            }
            val continuous: Long
            val acknowledged: Boolean
            if (projectedActive) {
                // Continuous time spans midnight, so the whole gap counts. Example: 1,799 s with a
                // 600 ms remainder plus 500 ms gives 1,800 s.
                continuous = Math.addExact(snapshot.continuousSeconds, Math.addExact(snapshot.continuousRemainderMillis, elapsedDelta) / MILLIS_PER_SECOND)
                acknowledged = sameDate && snapshot.reminderAcknowledged
            } else {
                // An inactive projection breaks the session once stored plus new inactivity
                // reaches 300,000 ms.
                val accumulatedInactive = Math.addExact(snapshot.inactiveMillis, elapsedDelta)
                val broken = accumulatedInactive >= BREAK_MILLIS
                continuous = if (broken) 0L else snapshot.continuousSeconds
                acknowledged = sameDate && snapshot.reminderAcknowledged && !broken
            }
            MinorUsage(date, daily, continuous, acknowledged)
        } catch (_: ArithmeticException) {
            null
        } catch (_: DateTimeException) {
            null
        }
    }

    /**
     * Accounts up to now under the old activity before switching, so the previous interval is
     * attributed to it. A true-to-false change is written at once; other changes wait for the
     * periodic write in accountTo.
     */
    suspend fun setAppForeground(value: Boolean): Boolean = mutex.withLock {
        if (!accountCurrent()) return@withLock false
        val resettingBreak = appForeground && !value
        appForeground = value
        if (resettingBreak && !persist()) return@withLock false
        publishReady()
        true
    }

    /**
     * Follows the same pattern as setAppForeground, for playback.
     */
    suspend fun setPlaying(value: Boolean): Boolean = mutex.withLock {
        if (!accountCurrent()) return@withLock false
        val resettingBreak = playing && !value
        playing = value
        if (resettingBreak && !persist()) return@withLock false
        publishReady()
        true
    }

    /**
     * Advances accounting and republishes; storage is written only after 15 s have accumulated
     * since the last write.
     */
    suspend fun tick(): Boolean = mutex.withLock {
        if (!accountCurrent()) return@withLock false
        publishReady()
        true
    }

    /**
     * Accounts, then writes unconditionally, and publishes only if the write succeeded.
     */
    suspend fun flush(): Boolean = mutex.withLock {
        if (!accountCurrent()) return@withLock false
        persist().also { if (it) publishReady() }
    }

    /**
     * Requires at least 1,800 s of continuous use after accounting; the receipt is cleared from
     * guardianPinStore only after the acknowledgement is committed.
     */
    suspend fun acknowledgeRestReminder(
        receipt: GuardianPinReceipt,
        guardianPinStore: GuardianPinStore,
    ): Boolean = mutex.withLock {
        if (!accountCurrent() || continuousSeconds < REST_REMINDER_SECONDS) return@withLock false
        // The receipt is checked and retired inside the storage transaction.
        val result = persistAcknowledgement(AcknowledgeRestReminderResult(guardianPinStore, receipt, this)::invoke)
        result.also {
            if (it) guardianPinStore.clearReceiptIfCurrent(receipt)
        }
    }

    /**
     * Variant where the caller supplies the authorization check; an exception during the update
     * yields false without invalidating.
     */
    internal suspend fun acknowledgeRestReminder(authorization: () -> Boolean): Boolean = mutex.withLock {
        if (!accountCurrent() || continuousSeconds < REST_REMINDER_SECONDS) return@withLock false
        persistAcknowledgement { transform ->
            var applied = false
            try {
                // The authorization is evaluated inside the storage transaction.
                storage.update { state ->
                    if (authorization()) {
                        val next = transform(state)
                        applied = true
                        next
                    } else state
                }
                // applied becomes true when authorization passes even if the transform found an
                // identity mismatch; persistAcknowledgement tells those cases apart with its own
                // flag.
                applied
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Runs commit with a transform that encodes the acknowledged state. The in-memory
     * acknowledgement, the expected session key and the projection change only when commit
     * succeeded and the identity check matched. A mismatch returns false without invalidating,
     * unlike persist.
     */
    private suspend fun persistAcknowledgement(
        commit: suspend (transform: (MinorStoredState) -> MinorStoredState) -> Boolean,
    ): Boolean {
        var updated = false
        val committed = commit { current ->
            val next = current.encodedStateIfExpected(reminderAcknowledgedValue = true)
            if (next == null) current else {
                updated = true
                next
            }
        }
        if (committed && updated) {
            persistenceApplied()
            reminderAcknowledged = true
            millisSinceFlush = 0L
            publishReady()
            return true
        }
        return false
    }

    /**
     * Validates the stored record against today's Shanghai date and copies it into memory,
     * returning false on the first invalid field.
     */
    private fun load(stored: MinorStoredState, now: Instant): Boolean {
        val today = now.atZone(SHANGHAI).toLocalDate()
        val loadedDate = stored.currentUsageDateIso?.parseCanonicalDate() ?: today
        if (loadedDate > today) return false
        if (stored.currentDailySeconds < 0L || stored.currentDailySeconds > MAX_SAFE_COUNTER_SECONDS) return false
        if (stored.currentContinuousSeconds < 0L || stored.currentContinuousSeconds > MAX_SAFE_COUNTER_SECONDS) return false
        // Remainders must be below one second and inactivity no more than the break length, the
        // same ranges the accounting code produces.
        if (stored.usageDailyRemainderMillis !in 0L until MILLIS_PER_SECOND) return false
        if (stored.usageContinuousRemainderMillis !in 0L until MILLIS_PER_SECOND) return false
        if (stored.usageInactiveMillis !in 0L..BREAK_MILLIS) return false
        dailySeconds.clear()
        val seenDates = HashSet<LocalDate>()
        for (entry in stored.dailyUsage) {
            val date = entry.dateIso.parseCanonicalDate() ?: return false
            // Duplicate dates are rejected rather than merged.
            if (!seenDates.add(date)) return false
            if (entry.dailySeconds < 0L || entry.dailySeconds > MAX_SAFE_COUNTER_SECONDS ||
                date > today
            ) return false
            dailySeconds[date] = entry.dailySeconds
        }
        // The current counter wins over any history entry for the same date.
        dailySeconds[loadedDate] = stored.currentDailySeconds
        currentDate = today
        // On the same date everything resumes as stored. On a later date, continuous time and
        // inactivity carry over, the daily remainder and acknowledgement reset, and today gets a
        // zero entry.
        if (loadedDate == today) {
            continuousSeconds = stored.currentContinuousSeconds
            reminderAcknowledged = stored.reminderAcknowledged
            dailyRemainderMillis = stored.usageDailyRemainderMillis
            continuousRemainderMillis = stored.usageContinuousRemainderMillis
            inactiveMillis = stored.usageInactiveMillis
        } else {
            continuousSeconds = stored.currentContinuousSeconds
            reminderAcknowledged = false
            dailyRemainderMillis = 0L
            continuousRemainderMillis = stored.usageContinuousRemainderMillis
            inactiveMillis = stored.usageInactiveMillis
            dailySeconds.putIfAbsent(today, 0L)
        }
        // Drops history older than six days before today and fills gaps with zero.
        retainWindow(today)
        return true
    }

    /**
     * Shared entry for live updates: refuses to work unless restored and valid, then accounts to a
     * fresh sample, with activity meaning foreground or playing.
     */
    private suspend fun accountCurrent(): Boolean {
        if (!restored || mutableState.value is MinorUsageTrackerState.Invalid) return false
        val trustedNow = trustedClock.sample()
            ?: return invalidate(MinorUsageTrackerState.Invalid.Reason.TIME_UNAVAILABLE)
        val now = trustedNow.instant
        val elapsedNow = trustedNow.elapsedRealtimeMillis
        if (elapsedNow < 0L) {
            return invalidate(MinorUsageTrackerState.Invalid.Reason.ELAPSED_ROLLBACK)
        }
        return accountTo(now, elapsedNow, appForeground || playing)
    }

    /**
     * Moves the anchor to (now, elapsed) and attributes the interval as active or inactive.
     * Normally the trusted time must have moved exactly as far as elapsed realtime, and by at most
     * 24 h. With reanchoring the trusted time may be further ahead, and only the last elapsedDelta
     * milliseconds before now are counted. It invalidates and returns false on any violation.
     */
    private suspend fun accountTo(
        now: Instant,
        elapsed: Long,
        active: Boolean,
        reanchoring: Boolean = false,
        autoFlush: Boolean = true,
    ): Boolean {
        // A missing anchor defaults to this sample, giving a zero step.
        val previousElapsed = lastElapsedMillis ?: elapsed
        val previousEpoch = lastTrustedEpochMillis ?: now.toEpochMilli()
        try {
            val currentEpoch = now.toEpochMilli()
            if (elapsed < previousElapsed || currentEpoch < previousEpoch) {
                return invalidate(MinorUsageTrackerState.Invalid.Reason.ELAPSED_ROLLBACK)
            }
            val elapsedDelta = Math.subtractExact(elapsed, previousElapsed)
            val expectedEpoch = Math.addExact(previousEpoch, elapsedDelta)
            // When re-anchoring, the trusted clock may run ahead of the elapsed-based estimate.
            if (reanchoring && currentEpoch < expectedEpoch ||
                !reanchoring && (currentEpoch != expectedEpoch || elapsedDelta > MAX_ACCOUNT_INTERVAL_MILLIS)
            ) return invalidate(MinorUsageTrackerState.Invalid.Reason.TIME_UNAVAILABLE)
            // Example: previous epoch 100,000, elapsed step 5,000 and trusted now 130,000 give an
            // active interval of 125,000 to 130,000, so 5 s count and the other 25 s do not.
            val accountEpoch = if (reanchoring) Math.subtractExact(currentEpoch, elapsedDelta) else previousEpoch

            if (active) {
                addActiveInterval(accountEpoch, currentEpoch)
            } else {
                addInactiveInterval(elapsedDelta, now)
            }
            // The anchor moves only after the interval has been attributed, so an exception above
            // leaves the previous anchor in place.
            millisSinceFlush = Math.addExact(millisSinceFlush, elapsedDelta)
            lastElapsedMillis = elapsed
            lastTrustedEpochMillis = currentEpoch
            // Automatic writes happen only on this default path; restore, rebind and sealing pass
            // autoFlush=false.
            return if (autoFlush && millisSinceFlush >= FLUSH_INTERVAL_MILLIS) persist() else true
        } catch (_: ArithmeticException) {
            return invalidate(MinorUsageTrackerState.Invalid.Reason.OVERFLOW)
        } catch (_: DateTimeException) {
            return invalidate(MinorUsageTrackerState.Invalid.Reason.OVERFLOW)
        }
    }

    /**
     * Splits the interval at Shanghai midnights so each date gets its own share. Example: 23:59:30
     * to 00:00:45 adds 30 s to the first date and 45 s to the next, while continuous time gains
     * all 75 s. Any active call, even a zero-length one, clears accumulated inactivity.
     */
    private fun addActiveInterval(startEpochMillis: Long, endEpochMillis: Long) {
        var cursor = startEpochMillis
        while (cursor < endEpochMillis) {
            val date = Instant.ofEpochMilli(cursor).atZone(SHANGHAI).toLocalDate()
            val nextBoundary = date.plusDays(1).atStartOfDay(SHANGHAI).toInstant().toEpochMilli()
            val chunkEnd = minOf(endEpochMillis, nextBoundary)
            if (currentDate != date) beginDate(date)
            addDailyMillis(Math.subtractExact(chunkEnd, cursor))
            addContinuousMillis(Math.subtractExact(chunkEnd, cursor))
            cursor = chunkEnd
        }
        // Covers an interval that ends exactly at midnight, or an empty one, where the loop did
        // not begin the final date.
        val finalDate = Instant.ofEpochMilli(endEpochMillis).atZone(SHANGHAI).toLocalDate()
        if (currentDate != finalDate) beginDate(finalDate)
        inactiveMillis = 0L
        retainWindow(finalDate)
    }

    /**
     * Counts the whole step as inactive on the end date. Example: 240,000 ms plus 90,000 ms caps
     * at 300,000, which breaks the session and clears continuous time and the acknowledgement.
     */
    private fun addInactiveInterval(deltaMillis: Long, now: Instant) {
        val today = now.atZone(SHANGHAI).toLocalDate()
        if (currentDate != today) beginDate(today)
        inactiveMillis = minOf(BREAK_MILLIS, Math.addExact(inactiveMillis, deltaMillis))
        if (inactiveMillis >= BREAK_MILLIS) {
            continuousSeconds = 0L
            continuousRemainderMillis = 0L
            reminderAcknowledged = false
        }
        retainWindow(today)
    }

    /**
     * putIfAbsent keeps any existing count for the date; the daily remainder and acknowledgement
     * reset, but continuous time does not.
     */
    private fun beginDate(date: LocalDate) {
        currentDate = date
        dailySeconds.putIfAbsent(date, 0L)
        dailyRemainderMillis = 0L
        reminderAcknowledged = false
    }

    /**
     * Carries sub-second parts. Example: a remainder of 700 plus 650 ms adds 1 s and leaves a
     * remainder of 350.
     */
    private fun addDailyMillis(millis: Long) {
        val date = checkNotNull(currentDate)
        val total = Math.addExact(dailyRemainderMillis, millis)
        val seconds = total / MILLIS_PER_SECOND
        dailyRemainderMillis = total % MILLIS_PER_SECOND
        dailySeconds[date] = Math.addExact(dailySeconds[date] ?: 0L, seconds)
    }

    private fun addContinuousMillis(millis: Long) {
        val total = Math.addExact(continuousRemainderMillis, millis)
        continuousSeconds = Math.addExact(continuousSeconds, total / MILLIS_PER_SECOND)
        continuousRemainderMillis = total % MILLIS_PER_SECOND
    }

    /**
     * Writes the in-memory state inside storage.update only if the record still matches the
     * expected epoch, age band and session key. A mismatch invalidates with CORRUPT_STATE, and an
     * exception invalidates with PERSISTENCE_FAILURE.
     */
    private suspend fun persist(): Boolean {
        if (!restored) return false
        var updated = false
        try {
            storage.update { stored ->
                val next = stored.encodedStateIfExpected()
                if (next == null) stored else {
                    updated = true
                    next
                }
            }
            if (!updated) return invalidate(MinorUsageTrackerState.Invalid.Reason.CORRUPT_STATE)
            persistenceApplied()
            millisSinceFlush = 0L
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return invalidate(MinorUsageTrackerState.Invalid.Reason.PERSISTENCE_FAILURE)
        }
    }

    /**
     * Builds the record to store, or returns null when the stored identity differs from what this
     * tracker expects; history and current counters come from the seven-date window ending at
     * currentDate.
     */
    private fun MinorStoredState.encodedStateIfExpected(
        reminderAcknowledgedValue: Boolean = reminderAcknowledged,
    ): MinorStoredState? {
        if (usageEpoch != expectedUsageEpoch ||
            ageBandWire != expectedAgeBandWire ||
            storedUsageSessionKey() != expectedStoredSessionKey
        ) return null
        val today = checkNotNull(currentDate)
        return copy(
            dailyUsage = retainedEntries(today).map { (date, seconds) ->
                StoredDailyUsage(date.toString(), seconds)
            },
            currentUsageDateIso = today.toString(),
            currentDailySeconds = dailySeconds[today] ?: 0L,
            currentContinuousSeconds = continuousSeconds,
            reminderAcknowledged = reminderAcknowledgedValue,
            usageLastElapsedMillis = lastElapsedMillis,
            usageLastTrustedEpochMillis = lastTrustedEpochMillis,
            usageDailyRemainderMillis = dailyRemainderMillis,
            usageContinuousRemainderMillis = continuousRemainderMillis,
            usageInactiveMillis = inactiveMillis,
            usageSessionGeneration = targetSessionKey?.generation,
            usageSessionDigest = targetSessionKey?.tokenDigest,
        )
    }

    /**
     * After a write the stored session key is targetSessionKey, so later checks must expect it.
     */
    private fun persistenceApplied() {
        expectedStoredSessionKey = targetSessionKey
    }

    /**
     * Null if either half is missing, the generation is negative, or the digest is not 64
     * lowercase hex characters.
     */
    private fun MinorStoredState.storedUsageSessionKey(): SessionMutationKey? {
        val generation = usageSessionGeneration ?: return null
        val digest = usageSessionDigest ?: return null
        return if (generation >= 0L && digest.matches(SESSION_DIGEST)) {
            SessionMutationKey(generation, digest)
        } else null
    }

    /**
     * Publishes a sorted seven-entry history in which only the current date carries continuous
     * time and acknowledgement, and stores a matching snapshot for projectedCurrent; it does
     * nothing before a current date exists.
     */
    private fun publishReady() {
        val today = currentDate ?: return
        val summaries = retainedEntries(today).map { (date, seconds) ->
            MinorUsage(
                date = date,
                dailySeconds = seconds,
                continuousSeconds = if (date == today) continuousSeconds else 0L,
                reminderAcknowledged = date == today && reminderAcknowledged,
            )
        }
        // Copied so the lock-free reader never sees later changes to dailySeconds.
        val windowDailySeconds = Collections.unmodifiableMap(LinkedHashMap(dailySeconds))
        projection.set(
            ProjectionSnapshot(
                dailySeconds = windowDailySeconds,
                currentDate = today,
                continuousSeconds = continuousSeconds,
                reminderAcknowledged = reminderAcknowledged,
                dailyRemainderMillis = dailyRemainderMillis,
                continuousRemainderMillis = continuousRemainderMillis,
                inactiveMillis = inactiveMillis,
                lastElapsedMillis = checkNotNull(lastElapsedMillis),
                lastTrustedEpochMillis = checkNotNull(lastTrustedEpochMillis),
                active = appForeground || playing,
            )
        )
        // retainedEntries always includes today as the latest date, so last() is the current
        // summary.
        mutableState.value = MinorUsageTrackerState.Ready(
            current = summaries.last(),
            history = Collections.unmodifiableList(ArrayList(summaries)),
        )
    }

    /**
     * Example with HISTORY_DAYS 7: keeps today and the six dates before it, removes anything
     * outside that range, including future dates, and adds zero entries for gaps, leaving exactly
     * seven keys.
     */
    private fun retainWindow(today: LocalDate) {
        val firstDate = today.minusDays((HISTORY_DAYS - 1).toLong())
        dailySeconds.keys.removeAll { it < firstDate || it > today }
        for (offset in HISTORY_DAYS - 1 downTo 0) {
            dailySeconds.putIfAbsent(today.minusDays(offset.toLong()), 0L)
        }
    }

    /**
     * Sorting is needed because gap dates filled by retainWindow are appended after newer dates in
     * insertion order.
     */
    private fun retainedEntries(today: LocalDate): List<Map.Entry<LocalDate, Long>> {
        retainWindow(today)
        return dailySeconds.entries.sortedBy { it.key }
    }

    /**
     * Returns false so callers can return its result directly; clearing restored and the
     * projection stops accounting and projection until the next restore.
     */
    private fun invalidate(reason: MinorUsageTrackerState.Invalid.Reason): Boolean {
        restored = false
        projection.set(null)
        mutableState.value = MinorUsageTrackerState.Invalid(reason)
        return false
    }

    /**
     * Accepts only strings equal to the parsed date's own ISO form; anything else gives null.
     */
    private fun String.parseCanonicalDate(): LocalDate? = try {
        LocalDate.parse(this).takeIf { it.toString() == this }
    } catch (_: DateTimeException) {
        null
    }

    /**
     * Immutable copy of the accounting fields; active records whether foreground or playback was
     * on at publish time.
     */
    private data class ProjectionSnapshot(
        val dailySeconds: Map<LocalDate, Long>,
        val currentDate: LocalDate,
        val continuousSeconds: Long,
        val reminderAcknowledged: Boolean,
        val dailyRemainderMillis: Long,
        val continuousRemainderMillis: Long,
        val inactiveMillis: Long,
        val lastElapsedMillis: Long,
        val lastTrustedEpochMillis: Long,
        val active: Boolean,
    )
}
