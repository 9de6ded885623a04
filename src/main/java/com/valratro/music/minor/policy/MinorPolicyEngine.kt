/*
 * Decides whether a minor may play now, judging settings and usage in Shanghai time. evaluate
 * returns the first decision that applies, in this order: disabled, malformed or stale-day input
 * locks, then night curfew, then daily limit, then rest reminder, else allowed.
 */
package com.valratro.music.minor.policy

import com.valratro.music.minor.model.MinorAccessDecision
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.model.MinorUsage
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

object MinorPolicyEngine {
    private val shanghai: ZoneId = ZoneId.of("Asia/Shanghai")
    private val nightStarts: LocalTime = LocalTime.of(22, 0)
    private val nightEnds: LocalTime = LocalTime.of(6, 0)

    fun evaluate(
        settings: MinorSettings,
        usage: MinorUsage,
        nowShanghai: ZonedDateTime,
    ): MinorAccessDecision {
        // Date and curfew checks use Shanghai's day and clock whatever zone is passed in; 15:30
        // UTC becomes 23:30, which is inside curfew.
        val shanghaiTime = nowShanghai.withZoneSameInstant(shanghai)
        // Extra minutes count only on their granted date and add nothing on other days.
        val extra =
            if (settings.extraMinutesDate == shanghaiTime.toLocalDate()) {
                settings.extraMinutesToday.toLong()
            } else {
                0L
            }
        val effectiveLimitMinutes = settings.dailyLimitMinutes + extra

        if (!settings.enabled || settings.ageBand == null || settings.policyVersion != MinorSettings.POLICY_VERSION) {
            return MinorAccessDecision.Locked
        }
        // The limit must be a multiple of 15 from 15 to 240: 45 passes, 50 locks.
        if (
            settings.dailyLimitMinutes !in MIN_DAILY_MINUTES..MAX_DAILY_MINUTES ||
            settings.dailyLimitMinutes % DAILY_STEP_MINUTES != 0
        ) {
            return MinorAccessDecision.Locked
        }
        if (settings.extraMinutesToday !in ALLOWED_EXTRA_MINUTES) {
            return MinorAccessDecision.Locked
        }
        if (settings.extraMinutesToday > 0 && settings.extraMinutesDate == null) {
            return MinorAccessDecision.Locked
        }
        // Usage from another day, or with negative counters, locks.
        if (usage.date != shanghaiTime.toLocalDate() || usage.dailySeconds < 0 || usage.continuousSeconds < 0) {
            return MinorAccessDecision.Locked
        }

        val localTime = shanghaiTime.toLocalTime()
        // Curfew wraps midnight, hence the OR: it runs from 22:00 up to but not including 06:00.
        val inNightCurfew = localTime >= nightStarts || localTime < nightEnds
        if (inNightCurfew && settings.nightExemptionDate != shanghaiTime.toLocalDate()) {
            return MinorAccessDecision.NightBlocked
        }

        // The comparison is in seconds: 60 minutes plus 15 extra gives 4500.
        if (usage.dailySeconds >= effectiveLimitMinutes * 60) {
            return MinorAccessDecision.DailyLimitReached
        }
        // This is checked after the limit, so a spent day reports the limit instead.
        if (usage.continuousSeconds >= REST_REMINDER_SECONDS && !usage.reminderAcknowledged) {
            return MinorAccessDecision.RestReminder
        }
        return MinorAccessDecision.Allowed
    }

    private const val REST_REMINDER_SECONDS: Long = 30 * 60
    private const val DAILY_STEP_MINUTES: Int = 15
    private const val MIN_DAILY_MINUTES: Int = 15
    private const val MAX_DAILY_MINUTES: Int = 240
    private val ALLOWED_EXTRA_MINUTES: Set<Int> = setOf(0, 15, 30, 60)
}
