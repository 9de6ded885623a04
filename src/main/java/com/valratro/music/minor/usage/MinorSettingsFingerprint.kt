package com.valratro.music.minor.usage

import com.valratro.music.minor.model.MinorSettings

/**
 * Scalar copy of [MinorSettings], with dates kept as ISO strings.
 *
 * @property enabled Whether enforcement is turned on.
 * @property ageBandWire Age-band wire value, if selected.
 * @property dailyLimitMinutes Daily limit in minutes.
 * @property policyVersion Policy version.
 * @property nightExemptionDateIso Night-limit exemption date, if any.
 * @property extraMinutesToday Extra playback minutes for [extraMinutesDateIso].
 * @property extraMinutesDateIso Date represented by [extraMinutesToday].
 */
data class MinorSettingsFingerprint(
    val enabled: Boolean,
    val ageBandWire: Int?,
    val dailyLimitMinutes: Int,
    val policyVersion: String,
    val nightExemptionDateIso: String?,
    val extraMinutesToday: Int,
    val extraMinutesDateIso: String?,
) {
    /**
     * Dates are held as ISO-8601 strings from LocalDate.toString, so two fingerprints are equal
     * only when every scalar, including both dates, matches exactly.
     */
    companion object {
        /**
         * A null age band or null date becomes null here; extra minutes are copied as they are,
         * even when extraMinutesDateIso is null.
         */
        fun from(settings: MinorSettings): MinorSettingsFingerprint =
            MinorSettingsFingerprint(
                enabled = settings.enabled,
                ageBandWire = settings.ageBand?.wireValue,
                dailyLimitMinutes = settings.dailyLimitMinutes,
                policyVersion = settings.policyVersion,
                nightExemptionDateIso = settings.nightExemptionDate?.toString(),
                extraMinutesToday = settings.extraMinutesToday,
                extraMinutesDateIso = settings.extraMinutesDate?.toString(),
            )
    }
}
