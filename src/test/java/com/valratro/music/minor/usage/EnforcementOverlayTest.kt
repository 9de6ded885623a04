/*
 * Launches MainActivity, agrees and enables minor mode, then moves the device clock to reach the
 * rest reminder, the daily limit and the night stop. Before a jump, `moveInto` sends the app to
 * the background, so the skipped time is not counted as usage. It then checks through reflection
 * that the usage tracker has seen each change of foreground state.
 */
package com.valratro.music.minor.usage

import com.valratro.music.AppTest
import com.valratro.music.MainActivity
import com.valratro.music.StartSteps
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import starthost.Host

/**
 * Minor mode's enforcement over the app: the rest reminder after 30 minutes of use that only the
 * guardian's PIN lifts, then the daily limit (60 minutes at ages 8-11), and the 22:00-06:00 stop.
 */
class EnforcementOverlayTest : AppTest() {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            // Sessions of a day, so the clock can be moved on to any hour of it.
            System.setProperty("stub.server.minorSessionMinutes", "1440")
            Host.startServer()
        }
    }

    /**
     * The allowed hours are checked against the Shanghai day.
     */
    private val shanghai = ZoneId.of("Asia/Shanghai")
    private lateinit var activity: ActivityController<*>

    @Before
    fun minorModeOn() {
        activity = Host.launch(MainActivity::class.java)
        StartSteps.agree()
        StartSteps.enableMinorMode()
        // The usage clock must count the app as in the foreground before any test moves time.
        assertTrue(StartSteps.until { countedInForeground() })
    }

    /**
     * Whether minor mode's usage clock counts the app as in the foreground: MainActivity reports
     * it to the enforcement, which passes it on to the clock in the background.
     */
    private fun countedInForeground(): Boolean {
        // Reads a private field by reflection; it throws if the field is not declared on the
        // object's own class.
        fun field(target: Any, name: String): Any = target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)
        return field(field((activity.get() as MainActivity).minorEnforcement, "usageTracker"), "appForeground") == true
    }

    /** Time passing without anything done, as when the device sits in the hand: the clock jumps. */
    private fun jump(time: Duration) {
        // Moves the system clock at once; the two seconds of host time then let the app see the
        // jump.
        ShadowSystemClock.advanceBy(time)
        Host.advance(Duration.ofSeconds(2))
    }

    /**
     * Unless the Shanghai day is already between [time] and [until], the app goes to the
     * background and the device sits until the next [time] (at most a day on; the app's time is
     * the server's, carried on by the elapsed clock).
     */
    private fun moveInto(time: LocalTime, until: LocalTime) {
        val now = Instant.now().atZone(shanghai)
        val clock = now.toLocalTime()
        // When `time` is after `until`, the window wraps midnight. For 22:05-05:30, the times
        // 23:00 and 03:00 are inside and 12:00 is outside.
        val inside = if (time < until) clock >= time && clock < until else clock >= time || clock < until
        if (inside) return
        var target = now.with(time)
        // `with(time)` keeps today's date, so a time already past moves to the next day. At 23:00,
        // a target of 22:05 becomes tomorrow's 22:05.
        if (!target.isAfter(now)) target = target.plusDays(1)
        // The app goes to the background before the jump, so the skipped hours are not counted as
        // use.
        activity.pause().stop()
        assertTrue(StartSteps.until { !countedInForeground() })
        jump(Duration.between(now, target))
        activity.start().resume()
        assertTrue(StartSteps.until { countedInForeground() })
    }

    @Test
    fun restReminderNeedsTheGuardianThenTheDailyLimitStops() {
        // Starting by 20:30, the 61 minutes jumped below end by 21:31, before the 22:00 stop.
        moveInto(LocalTime.of(7, 0), LocalTime.of(20, 30))
        assertTrue(Host.texts().toString(), StartSteps.until { "服务已停止" !in Host.texts() })
        // 31 minutes passes the 30-minute rest point.
        jump(Duration.ofMinutes(31))
        assertTrue(Host.texts().toString(), StartSteps.shows("休息提醒"))
        assertTrue(Host.type("minor_rest_guardian_pin", "246810"))
        Host.advance(Duration.ofMillis(500))
        assertTrue(Host.click("继续使用"))
        assertTrue(Host.texts().toString(), StartSteps.until { "休息提醒" !in Host.texts() })

        // 31 + 30 = 61 minutes passes the 60-minute limit for ages 8-11.
        jump(Duration.ofMinutes(30))
        assertTrue(Host.texts().toString(), StartSteps.shows("今日使用时长已达到家长设置的上限。"))
    }

    @Test
    fun nightStopsTheService() {
        // Any time from 22:05 to 05:30 lies inside the night stop.
        moveInto(LocalTime.of(22, 5), LocalTime.of(5, 30))
        assertTrue(Host.texts().toString(), StartSteps.shows("每日22:00至次日06:00默认停止服务。"))
    }
}
