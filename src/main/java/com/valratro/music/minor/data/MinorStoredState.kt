/*
 * Holds the minor-mode state as one immutable value: protection and prompt flags, age band and
 * daily limit, the PIN envelope with its retry and lock counters, daily usage totals with
 * elapsed-time bookkeeping, a server time anchor, a session token with expiry, and an ordered
 * favorites list.
 */
package com.valratro.music.minor.data

import com.valratro.music.minor.model.MinorSettings

/**
 * Every field has a default, so MinorStoredState() gives a starting state: disabled, a 60-minute
 * daily limit, MinorSettings.POLICY_VERSION, zero counters, null optional values and empty lists.
 * Because all properties are val, updates must go through copy.
 */
data class MinorStoredState(
    val systemProtectionRequired: Boolean? = null,
    val firstPromptSeen: Boolean = false,
    val enabled: Boolean = false,
    val ageBandWire: Int? = null,
    val dailyLimitMinutes: Int = 60,
    val policyVersion: String = MinorSettings.POLICY_VERSION,
    val nightExemptionDateIso: String? = null,
    val extraMinutesToday: Int = 0,
    val extraMinutesDateIso: String? = null,
    val pinEnvelopeBase64: String? = null,
    val pinGeneration: Long = 0L,
    val pinRetryCount: Int = 0,
    val pinFailureBlock: Int = 0,
    val pinLastElapsedMillis: Long = 0L,
    val pinLockDeadlineElapsedMillis: Long = 0L,
    val pinLockDelayMillis: Long = 0L,
    val dailyUsage: List<StoredDailyUsage> = emptyList(),
    val currentUsageDateIso: String? = null,
    val currentDailySeconds: Long = 0L,
    val currentContinuousSeconds: Long = 0L,
    val reminderAcknowledged: Boolean = false,
    val usageLastElapsedMillis: Long? = null,
    val usageLastTrustedEpochMillis: Long? = null,
    val usageDailyRemainderMillis: Long = 0L,
    val usageContinuousRemainderMillis: Long = 0L,
    val usageInactiveMillis: Long = 0L,
    val usageEpoch: Long = 0L,
    val usageSessionGeneration: Long? = null,
    val usageSessionDigest: String? = null,
    val serverTimeAnchorEpochMillis: Long? = null,
    val serverAnchorElapsedMillis: Long? = null,
    val minorSessionToken: String? = null,
    val minorSessionExpiryEpochMillis: Long? = null,
    val legacyPlaintextSessionFound: Boolean = false,
    val favoritesOrdered: List<String> = emptyList(),
)
