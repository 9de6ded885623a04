/*
 * Persists the minor-mode state as a flat set of typed preference keys and converts it to and from
 * MinorStoredState. Every read path, whether the data flow, snapshot or the result of update, goes
 * through decode, which refuses any store holding a key outside the allowlist. update decodes the
 * current preferences, applies the caller's transform, clears everything and re-encodes the result
 * inside one DataStore edit, so the whole state is replaced together. Lists are packed into
 * newline-joined strings, and nullable fields are stored only when present.
 */
package com.valratro.music.minor.data

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class MinorSettingsStore(context: Context) : MinorCoreStorage {
    /**
     * Uses the application context, so the store does not depend on the lifetime of the context
     * passed in.
     */
    private val store = context.applicationContext.minorModeDataStore

    /**
     * Each emission is decoded on its way out; if decode throws on an unapproved key, the
     * exception ends the flow for its collector.
     */
    override val data: Flow<MinorStoredState> = store.data.map { it.decode() }

    // Read under the store's write lock: a read beside a write can fall between the removal of the
    // old file and the move of the new one into place (DataStore's move is not atomic) and see an
    // empty store. An update that changes nothing writes nothing.
    override suspend fun snapshot(): MinorStoredState = store.updateData { it }.decode()

    /**
     * Returns the state as written, decoded from the preferences the edit commits. If transform or
     * decode throws, the exception leaves update and the edit is not written.
     */
    override suspend fun update(
        transform: (MinorStoredState) -> MinorStoredState,
    ): MinorStoredState = store.edit { preferences ->
        val next = transform(preferences.decode())
        // Clearing first makes the stored keys exactly those that encode writes. A field set to
        // null loses its key, and the legacy session keys, which encode never writes, are dropped
        // by the first update that runs.
        preferences.clear()
        preferences.encode(next)
    }.decode()

    /**
     * Missing keys fall back to defaults: false for flags, zero for counters and millis, 60 for
     * the daily limit, and the MinorStoredState constructor default for the policy version, while
     * nullable fields stay null. legacyPlaintextSessionFound is true when any of the four legacy
     * session key names is present; those names pass the allowlist, so such a store stays
     * readable.
     */
    private fun Preferences.decode(): MinorStoredState {
        // Any key outside the allowlist means the store was written by something else; refuse to read it.
        val unexpected = asMap().keys.any { it.name !in AllowedKeyNames }
        // check throws IllegalStateException, which reaches every caller of data, snapshot and
        // update.
        check(!unexpected) { "minor_mode contains an unapproved preference key" }
        return MinorStoredState(
            systemProtectionRequired = this[SystemProtectionRequired],
            firstPromptSeen = this[FirstPromptSeen] ?: false,
            enabled = this[Enabled] ?: false,
            ageBandWire = this[AgeBand],
            dailyLimitMinutes = this[DailyLimitMinutes] ?: 60,
            policyVersion = this[PolicyVersion] ?: MinorStoredState().policyVersion,
            nightExemptionDateIso = this[NightExemptionDate],
            extraMinutesToday = this[ExtraMinutesToday] ?: 0,
            extraMinutesDateIso = this[ExtraMinutesDate],
            pinEnvelopeBase64 = this[PinEnvelopeBase64],
            pinGeneration = this[PinGeneration] ?: 0L,
            pinRetryCount = this[PinRetryCount] ?: 0,
            pinFailureBlock = this[PinFailureBlock] ?: 0,
            pinLastElapsedMillis = this[PinLastElapsedMillis] ?: 0L,
            pinLockDeadlineElapsedMillis = this[PinLockDeadlineElapsedMillis] ?: 0L,
            pinLockDelayMillis = this[PinLockDelayMillis] ?: 0L,
            dailyUsage = decodeDailyUsage(this[DailyUsageOrdered]),
            currentUsageDateIso = this[CurrentUsageDate],
            currentDailySeconds = this[CurrentDailySeconds] ?: 0L,
            currentContinuousSeconds = this[CurrentContinuousSeconds] ?: 0L,
            reminderAcknowledged = this[ReminderAcknowledged] ?: false,
            usageLastElapsedMillis = this[UsageLastElapsedMillis],
            usageLastTrustedEpochMillis = this[UsageLastTrustedEpochMillis],
            usageDailyRemainderMillis = this[UsageDailyRemainderMillis] ?: 0L,
            usageContinuousRemainderMillis = this[UsageContinuousRemainderMillis] ?: 0L,
            usageInactiveMillis = this[UsageInactiveMillis] ?: 0L,
            usageEpoch = this[UsageEpoch] ?: 0L,
            usageSessionGeneration = this[UsageSessionGeneration],
            usageSessionDigest = this[UsageSessionDigest],
            legacyPlaintextSessionFound = asMap().keys.any { it.name in LegacySessionKeyNames },
            favoritesOrdered = decodeOrderedLines(this[FavoritesOrdered]),
        )
    }

    /**
     * Writes every field, but skips nullable ones that are null rather than storing a marker.
     * After the clear in update, those keys are therefore absent, and decode reads them back as
     * null. Any new field needs a key here, in decode and in AllowedKeyNames, or decode will
     * reject the store.
     */
    private fun MutablePreferences.encode(state: MinorStoredState) {
        state.systemProtectionRequired?.let { this[SystemProtectionRequired] = it }
        this[FirstPromptSeen] = state.firstPromptSeen
        this[Enabled] = state.enabled
        state.ageBandWire?.let { this[AgeBand] = it }
        this[DailyLimitMinutes] = state.dailyLimitMinutes
        this[PolicyVersion] = state.policyVersion
        state.nightExemptionDateIso?.let { this[NightExemptionDate] = it }
        this[ExtraMinutesToday] = state.extraMinutesToday
        state.extraMinutesDateIso?.let { this[ExtraMinutesDate] = it }
        state.pinEnvelopeBase64?.let { this[PinEnvelopeBase64] = it }
        this[PinGeneration] = state.pinGeneration
        this[PinRetryCount] = state.pinRetryCount
        this[PinFailureBlock] = state.pinFailureBlock
        this[PinLastElapsedMillis] = state.pinLastElapsedMillis
        this[PinLockDeadlineElapsedMillis] = state.pinLockDeadlineElapsedMillis
        this[PinLockDelayMillis] = state.pinLockDelayMillis
        // Each entry becomes one line of the form dateIso,dailySeconds, with lines joined by
        // newlines. An empty list is stored as an empty string, which decodeDailyUsage reads back
        // as an empty list.
        this[DailyUsageOrdered] = state.dailyUsage.joinToString("\n") { "${it.dateIso},${it.dailySeconds}" }
        state.currentUsageDateIso?.let { this[CurrentUsageDate] = it }
        this[CurrentDailySeconds] = state.currentDailySeconds
        this[CurrentContinuousSeconds] = state.currentContinuousSeconds
        this[ReminderAcknowledged] = state.reminderAcknowledged
        state.usageLastElapsedMillis?.let { this[UsageLastElapsedMillis] = it }
        state.usageLastTrustedEpochMillis?.let { this[UsageLastTrustedEpochMillis] = it }
        this[UsageDailyRemainderMillis] = state.usageDailyRemainderMillis
        this[UsageContinuousRemainderMillis] = state.usageContinuousRemainderMillis
        this[UsageInactiveMillis] = state.usageInactiveMillis
        this[UsageEpoch] = state.usageEpoch
        state.usageSessionGeneration?.let { this[UsageSessionGeneration] = it }
        state.usageSessionDigest?.let { this[UsageSessionDigest] = it }
        this[FavoritesOrdered] = state.favoritesOrdered.joinToString("\n")
    }

    /**
     * Splits each line on the first comma only, so everything after that comma is parsed as the
     * seconds. Malformed lines are kept with -1 rather than dropped: "d,120" gives (d, 120), "d,x"
     * gives (d, -1), and "d" with no comma gives (d, -1) with the whole line as the date.
     */
    private fun decodeDailyUsage(encoded: String?): List<StoredDailyUsage> = encoded?.takeIf { it.isNotEmpty() }
        ?.split('\n')
        ?.map { line ->
            val parts = line.split(',', limit = 2)
            if (parts.size != 2) StoredDailyUsage(line, -1L)
            else StoredDailyUsage(parts[0], parts[1].toLongOrNull() ?: -1L)
        }
        .orEmpty()

    /**
     * Null and empty both decode to an empty list; otherwise each newline-separated line is one
     * entry, in stored order.
     */
    private fun decodeOrderedLines(encoded: String?): List<String> = encoded?.takeIf { it.isNotEmpty() }
        ?.split('\n')
        .orEmpty()

    /**
     * The string names are what is stored on disk. Renaming one leaves existing values under the
     * old name, which then falls outside the allowlist and makes decode throw.
     */
    private companion object {
        val SystemProtectionRequired = booleanPreferencesKey("system_protection_required")
        val FirstPromptSeen = booleanPreferencesKey("first_prompt_seen")
        val Enabled = booleanPreferencesKey("enabled")
        val AgeBand = intPreferencesKey("age_band")
        val DailyLimitMinutes = intPreferencesKey("daily_limit_minutes")
        val PolicyVersion = stringPreferencesKey("policy_version")
        val NightExemptionDate = stringPreferencesKey("night_exemption_date")
        val ExtraMinutesToday = intPreferencesKey("extra_minutes_today")
        val ExtraMinutesDate = stringPreferencesKey("extra_minutes_date")
        val PinEnvelopeBase64 = stringPreferencesKey("pin_envelope_base64")
        val PinGeneration = longPreferencesKey("pin_generation")
        val PinRetryCount = intPreferencesKey("pin_retry_count")
        val PinFailureBlock = intPreferencesKey("pin_failure_block")
        val PinLastElapsedMillis = longPreferencesKey("pin_last_elapsed_realtime_millis")
        val PinLockDeadlineElapsedMillis =
            longPreferencesKey("pin_lock_deadline_elapsed_realtime_millis")
        val PinLockDelayMillis = longPreferencesKey("pin_lock_delay_millis")
        val DailyUsageOrdered = stringPreferencesKey("daily_usage_ordered")
        val CurrentUsageDate = stringPreferencesKey("current_usage_date")
        val CurrentDailySeconds = longPreferencesKey("current_daily_seconds")
        val CurrentContinuousSeconds = longPreferencesKey("current_continuous_seconds")
        val ReminderAcknowledged = booleanPreferencesKey("reminder_acknowledged")
        val UsageLastElapsedMillis = longPreferencesKey("usage_last_elapsed_realtime_millis")
        val UsageLastTrustedEpochMillis = longPreferencesKey("usage_last_trusted_epoch_millis")
        val UsageDailyRemainderMillis = longPreferencesKey("usage_daily_remainder_millis")
        val UsageContinuousRemainderMillis = longPreferencesKey("usage_continuous_remainder_millis")
        val UsageInactiveMillis = longPreferencesKey("usage_inactive_millis")
        val UsageEpoch = longPreferencesKey("usage_epoch")
        val UsageSessionGeneration = longPreferencesKey("usage_session_generation")
        val UsageSessionDigest = stringPreferencesKey("usage_session_digest")
        // These four keys are never read into fields or written by encode; they appear only in the
        // allowlist and in LegacySessionKeyNames.
        val ServerTimeAnchorEpochMillis = longPreferencesKey("server_time_anchor_epoch_millis")
        val ServerAnchorElapsedMillis = longPreferencesKey("server_anchor_elapsed_realtime_millis")
        val MinorSessionToken = stringPreferencesKey("minor_session_token")
        val MinorSessionExpiryEpochMillis = longPreferencesKey("minor_session_expiry_epoch_millis")
        val FavoritesOrdered = stringPreferencesKey("favorites_ordered")

        // Keys are compared by name only. The set includes the legacy session keys, so a store
        // that still holds them is decoded instead of rejected.
        val AllowedKeyNames = setOf(
            SystemProtectionRequired,
            FirstPromptSeen,
            Enabled,
            AgeBand,
            DailyLimitMinutes,
            PolicyVersion,
            NightExemptionDate,
            ExtraMinutesToday,
            ExtraMinutesDate,
            PinEnvelopeBase64,
            PinGeneration,
            PinRetryCount,
            PinFailureBlock,
            PinLastElapsedMillis,
            PinLockDeadlineElapsedMillis,
            PinLockDelayMillis,
            DailyUsageOrdered,
            CurrentUsageDate,
            CurrentDailySeconds,
            CurrentContinuousSeconds,
            ReminderAcknowledged,
            ServerTimeAnchorEpochMillis,
            UsageLastElapsedMillis,
            UsageLastTrustedEpochMillis,
            UsageDailyRemainderMillis,
            UsageContinuousRemainderMillis,
            UsageInactiveMillis,
            UsageEpoch,
            UsageSessionGeneration,
            UsageSessionDigest,
            ServerAnchorElapsedMillis,
            MinorSessionToken,
            MinorSessionExpiryEpochMillis,
            FavoritesOrdered,
        ).mapTo(HashSet()) { it.name }

        // The presence of any of these names sets legacyPlaintextSessionFound in decode.
        val LegacySessionKeyNames = setOf(
            ServerTimeAnchorEpochMillis.name,
            ServerAnchorElapsedMillis.name,
            MinorSessionToken.name,
            MinorSessionExpiryEpochMillis.name,
        )
    }
}
