/*
 * Parent-side settings changes. Each one takes a GuardianPinReceipt and a trusted date, suspends
 * until it finishes and returns a Boolean.
 */
package com.valratro.music.minor.usage

import com.valratro.music.minor.data.GuardianPinReceipt

import java.time.LocalDate

interface MinorParentSettingsMutator {
    suspend fun changeDailyLimit(
        receipt: GuardianPinReceipt,
        trustedDate: LocalDate,
        minutes: Int,
    ): Boolean

    suspend fun grantExtraMinutes(
        receipt: GuardianPinReceipt,
        trustedDate: LocalDate,
        minutes: Int,
    ): Boolean

    /**
     * Unlike the other two, this one takes no minutes value.
     */
    suspend fun grantNightExemption(
        receipt: GuardianPinReceipt,
        trustedDate: LocalDate,
    ): Boolean
}
