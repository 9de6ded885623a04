package com.valratro.music.minor.usage

import androidhost.AndroidKeyStoreProvider
import com.valratro.music.MainActivity
import com.valratro.music.mediaplayer.service.MusicService
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import starthost.Host

/**
 * Minor mode's enforcement over the app: the rest reminder after 30 minutes of use that only the
 * guardian's PIN lifts, then the daily limit (60 minutes at ages 8-11), and the 22:00-06:00 stop.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class EnforcementOverlayTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun host() {
            AndroidKeyStoreProvider.install()
            Host.startServer()
        }
    }

    private val shanghai = ZoneId.of("Asia/Shanghai")

    @Before
    fun minorModeOn() {
        Host.freshProcess()
        Host.bindMediaSessionService(RuntimeEnvironment.getApplication(), MusicService::class.java)
        Host.launch(MainActivity::class.java)
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.click("同意"))
        Host.advance(Duration.ofSeconds(1))
        assertTrue(Host.click("同意"))
        Host.advance(Duration.ofSeconds(4))
        assertTrue(Host.click("开启未成年人模式"))
        Host.advance(Duration.ofSeconds(1))
        Host.type("minor_age", "10")
        Host.type("minor_pin", "246810")
        Host.type("minor_pin_confirm", "246810")
        Host.tap("minor_policy")
        Host.tap("minor_guardian")
        Host.tap("minor_setup_submit")
        Host.advance(Duration.ofSeconds(3))
    }

    @After
    fun stopService() = Host.stopBoundService()

    /**
     * Moves the clock on to [time] of the Shanghai day unless the day is already between [time]
     * and [until]; the server's time is real time and a minor session lasts 12 hours.
     */
    private fun moveInto(time: LocalTime, until: LocalTime) {
        val now = Instant.now().atZone(shanghai)
        val clock = now.toLocalTime()
        val inside = if (time < until) clock >= time && clock < until else clock >= time || clock < until
        if (inside) return
        var target = now.with(time)
        if (!target.isAfter(now)) target = target.plusDays(1)
        assumeTrue("the next $time is past this minor session", Duration.between(now, target) < Duration.ofHours(11))
        Host.jump(Duration.between(now, target))
    }

    @Test
    fun restReminderNeedsTheGuardianThenTheDailyLimitStops() {
        moveInto(LocalTime.of(7, 0), LocalTime.of(20, 30))
        assertFalse(Host.texts().toString(), "服务已停止" in Host.texts())
        Host.jump(Duration.ofMinutes(31))
        assertTrue(Host.texts().toString(), "休息提醒" in Host.texts())
        assertTrue(Host.type("minor_rest_guardian_pin", "246810"))
        Host.advance(Duration.ofMillis(500))
        assertTrue(Host.click("继续使用"))
        Host.advance(Duration.ofSeconds(3))
        assertFalse(Host.texts().toString(), "休息提醒" in Host.texts())

        Host.jump(Duration.ofMinutes(30))
        assertTrue(Host.texts().toString(), "今日使用时长已达到家长设置的上限。" in Host.texts())
    }

    @Test
    fun nightStopsTheService() {
        moveInto(LocalTime.of(22, 5), LocalTime.of(5, 30))
        assertTrue(Host.texts().toString(), "每日22:00至次日06:00默认停止服务。" in Host.texts())
    }
}
