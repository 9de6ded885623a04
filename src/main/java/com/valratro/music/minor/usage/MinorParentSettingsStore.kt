/*
 * Applies guardian-approved changes to a minor's stored settings: the daily limit, extra minutes
 * for one day and a night exemption for one day. Each public method checks its own input and then
 * calls update, which applies the change only through guardianPinStore.updateStorageIfReceiptValid
 * with the caller's receipt. The change is applied only when the stored state is active for the
 * trusted date, and grants for other dates are cleared first. After a change is applied, the
 * receipt is cleared if it is still current.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.data.GuardianPinReceipt
import com.valratro.music.minor.data.GuardianPinStore
import com.valratro.music.minor.data.MinorCoreStorage
import com.valratro.music.minor.data.MinorStoredState
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import java.time.DateTimeException
import java.time.LocalDate
import java.util.concurrent.CancellationException

class MinorParentSettingsStore(
    private val storage: MinorCoreStorage,
    private val guardianPinStore: GuardianPinStore,
) : MinorParentSettingsMutator {
    /**
     * Accepts 15 to 240 minutes in steps of 15. For example, 45 passes, while 50 (remainder 5) and
     * 255 fail and return false without touching storage.
     */
    override suspend fun changeDailyLimit(
        receipt: GuardianPinReceipt,
        trustedDate: LocalDate,
        minutes: Int,
    ): Boolean = if (minutes in MIN_DAILY_MINUTES..MAX_DAILY_MINUTES &&
        minutes % DAILY_STEP_MINUTES == 0
    ) {
        update(receipt, trustedDate) { it.copy(dailyLimitMinutes = minutes) }
    } else {
        false
    }

    /**
     * Replaces any grant for the same day rather than adding to it: granting 30 after 15 leaves
     * 30. Values outside 15, 30 and 60 return false.
     */
    override suspend fun grantExtraMinutes(
        receipt: GuardianPinReceipt,
        trustedDate: LocalDate,
        minutes: Int,
    ): Boolean = if (minutes in EXTRA_MINUTES) {
        update(receipt, trustedDate) {
            it.copy(
                extraMinutesToday = minutes,
                extraMinutesDateIso = trustedDate.toString(),
            )
        }
    } else {
        false
    }

    /**
     * Takes no amount to check, so every call goes straight to update, which still requires an
     * active state and a valid receipt.
     */
    override suspend fun grantNightExemption(
        receipt: GuardianPinReceipt,
        trustedDate: LocalDate,
    ): Boolean = update(receipt, trustedDate) {
        it.copy(nightExemptionDateIso = trustedDate.toString())
    }

    /**
     * Returns true only when the store reports success and the mutation was actually reached.
     */
    private suspend fun update(
        receipt: GuardianPinReceipt,
        trustedDate: LocalDate,
        mutation: (MinorStoredState) -> MinorStoredState,
    ): Boolean {
        // Set only inside the lambda, so a call whose state was inactive and came back unchanged
        // is reported as false even if the store succeeded.
        var mutated = false
        val updated = try {
            guardianPinStore.updateStorageIfReceiptValid(receipt, storage) { current ->
                if (!isActiveStateForDate(current, trustedDate)) {
                    // The state is handed back as it was and mutated stays false.
                    return@updateStorageIfReceiptValid current
                }
                // Grants dated other than the trusted date are dropped before the change is applied.
                val retainedNightDate = current.nightExemptionDateIso
                    ?.takeIf { it == trustedDate.toString() }
                // An extra-minutes grant dated for another day drops to 0 with a null date. For
                // example, 30 minutes granted yesterday becomes 0 before the new mutation runs.
                val preservedExtraMinutes = current.extraMinutesToday
                    .takeIf { current.extraMinutesDateIso == trustedDate.toString() }
                    ?: 0
                val preservedExtraDate = current.extraMinutesDateIso
                    ?.takeIf { it == trustedDate.toString() }
                val rolledOver = current.copy(
                    nightExemptionDateIso = retainedNightDate,
                    extraMinutesToday = preservedExtraMinutes,
                    extraMinutesDateIso = preservedExtraDate,
                )
                mutated = true
                mutation(rolledOver)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        // The receipt is kept when nothing was applied, so a rejected or inactive attempt does not
        // use it up.
        if (updated && mutated) {
            guardianPinStore.clearReceiptIfCurrent(receipt)
        }
        return updated && mutated
    }

    /**
     * Every condition must hold. A null age band is checked as wire 0, extra minutes may also be
     * 0, the usage date must equal the trusted date, and each non-null date string must be
     * canonical.
     */
    private fun isActiveStateForDate(
        state: MinorStoredState,
        trustedDate: LocalDate,
    ): Boolean = state.firstPromptSeen &&
        state.enabled &&
        state.pinEnvelopeBase64 != null &&
        MinorAgeBand.fromSingleWireOrNull(state.ageBandWire ?: 0) != null &&
        state.policyVersion == MinorSettings.POLICY_VERSION &&
        state.dailyLimitMinutes in MIN_DAILY_MINUTES..MAX_DAILY_MINUTES &&
        state.dailyLimitMinutes % DAILY_STEP_MINUTES == 0 &&
        state.extraMinutesToday in (EXTRA_MINUTES + 0) &&
        state.currentUsageDateIso == trustedDate.toString() &&
        listOf(
            state.currentUsageDateIso,
            state.extraMinutesDateIso,
            state.nightExemptionDateIso,
        ).filterNotNull().all { it.isCanonicalDate() }

    /**
     * Parses and reformats the string, so text that parses but formats differently, such as a date
     * without zero padding, fails.
     */
    private fun String.isCanonicalDate(): Boolean = try {
        LocalDate.parse(this).toString() == this
    } catch (e: DateTimeException) {
        false
    }

    companion object {
        const val MIN_DAILY_MINUTES = 15
        const val MAX_DAILY_MINUTES = 240
        const val DAILY_STEP_MINUTES = 15
        /**
         * Only these three amounts can be granted. Stored state may also hold 0, meaning no grant.
         */
        val EXTRA_MINUTES = setOf(15, 30, 60)
    }
}
