/*
 * Checks the pure policy evaluation for a minor's access: curfew, daily limit with dated extra
 * minutes, the rest reminder, and locking on invalid settings or stale usage. Every call goes
 * through one helper, with defaults of a 60-minute limit, zero usage today and 10:00 local time in
 * a fixed zone; each case overrides one input.
 */
package com.valratro.music.minor.policy

import com.valratro.music.minor.model.MinorAccessDecision
import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import com.valratro.music.minor.model.MinorUsage
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class MinorPolicyEngineTest {
    private val shanghai = ZoneId.of("Asia/Shanghai")
    private val today = LocalDate.of(2026, 12, 14)
    /**
     * The first age band with a 60-minute daily limit is the baseline that each case varies.
     */
    private val settings = MinorSettings(enabled = true, ageBand = MinorAgeBand.values().first(), dailyLimitMinutes = 60)

    /**
     * Builds a time on the fixed day in the fixed zone; the minute defaults to 0.
     */
    private fun at(hour: Int, minute: Int = 0) = ZonedDateTime.of(today.atTime(hour, minute), shanghai)

    private fun decide(s: MinorSettings = settings, u: MinorUsage = MinorUsage(today), now: ZonedDateTime = at(10)) =
        MinorPolicyEngine.evaluate(s, u, now)

    @Test
    fun curfewWrapsMidnightAndHonoursTodaysExemption() {
        // The curfew runs from 22:00 to 06:00 across midnight: 22:00 and 05:59 are blocked, 06:00
        // is allowed.
        assertEquals(MinorAccessDecision.NightBlocked, decide(now = at(22)))
        assertEquals(MinorAccessDecision.NightBlocked, decide(now = at(5, 59)))
        assertEquals(MinorAccessDecision.Allowed, decide(now = at(6)))
        // A night exemption dated today lets 23:00 through.
        assertEquals(MinorAccessDecision.Allowed, decide(s = settings.copy(nightExemptionDate = today), now = at(23)))
        // The same wall-clock instant given in UTC is 22:30 in Shanghai.
        assertEquals(MinorAccessDecision.NightBlocked, decide(now = at(22, 30).withZoneSameInstant(ZoneId.of("UTC"))))
    }

    @Test
    fun dailyLimitCountsTodaysExtraMinutesOnly() {
        // 3_600 seconds is exactly the 60-minute limit, so the limit counts as reached at
        // equality.
        val used = MinorUsage(today, dailySeconds = 60 * 60)
        assertEquals(MinorAccessDecision.DailyLimitReached, decide(u = used))
        // Extra minutes dated today raise the budget to 60 + 30 = 90 minutes, above the 60 used.
        assertEquals(MinorAccessDecision.Allowed, decide(s = settings.copy(extraMinutesToday = 30, extraMinutesDate = today), u = used))
        // Extra minutes dated yesterday are ignored, so the budget falls back to 60.
        assertEquals(
            MinorAccessDecision.DailyLimitReached,
            decide(s = settings.copy(extraMinutesToday = 30, extraMinutesDate = today.minusDays(1)), u = used)
        )
    }

    @Test
    fun restReminderAfterThirtyMinutesUntilAcknowledged() {
        // 29 × 60 seconds is below the 30-minute mark, so no reminder yet.
        assertEquals(MinorAccessDecision.Allowed, decide(u = MinorUsage(today, 600, 29 * 60)))
        // At 30 × 60 = 1_800 seconds the reminder is due.
        assertEquals(MinorAccessDecision.RestReminder, decide(u = MinorUsage(today, 1800, 30 * 60)))
        assertEquals(MinorAccessDecision.Allowed, decide(u = MinorUsage(today, 1800, 30 * 60, reminderAcknowledged = true)))
    }

    @Test
    fun invalidSettingsOrStaleUsageLock() {
        // Only certain limit values are accepted: 50 locks while 45 is allowed.
        assertEquals(MinorAccessDecision.Locked, decide(s = settings.copy(dailyLimitMinutes = 50)))
        assertEquals(MinorAccessDecision.Allowed, decide(s = settings.copy(dailyLimitMinutes = 45)))
        assertEquals(MinorAccessDecision.Locked, decide(s = settings.copy(policyVersion = "")))
        // Extra minutes with no date attached are treated as invalid and lock.
        assertEquals(MinorAccessDecision.Locked, decide(s = settings.copy(extraMinutesToday = 15)))
        // Usage recorded for an earlier day locks rather than being counted as today's.
        assertEquals(MinorAccessDecision.Locked, decide(u = MinorUsage(today.minusDays(1))))
    }
}
