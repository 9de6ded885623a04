/*
 * Polls the app through Host, advancing its clock in 200 ms steps, and builds the consent and
 * minor-mode setup flows on that loop.
 */
package com.valratro.music

import java.time.Duration
import org.junit.Assert.assertTrue
import starthost.Host

/** Steps the start tests share: letting the app run until something shows, the first run's consent. */
internal object StartSteps {
    private val step = Duration.ofMillis(200)

    /** Runs the app until [condition] holds, for at most [limit] of its time; true if it does. */
    fun until(limit: Duration = Duration.ofSeconds(30), condition: () -> Boolean): Boolean {
        // The condition is tested before each step: with the 30 s default that is at most 150
        // advances and 151 checks, and no advance at all if it already holds.
        var left = limit
        while (!condition()) {
            if (left <= Duration.ZERO) return false
            Host.advance(step)
            left -= step
        }
        return true
    }

    /** Runs the app until [text] shows. */
    fun shows(text: String): Boolean = until { text in Host.texts() }

    /** Agrees to the user agreement, then to the privacy policy, each in its dialog on the splash. */
    fun agree() {
        repeat(2) {
            assertTrue(Host.texts().toString(), shows("同意"))
            // The top window is noted before the click, so each round ends only when that dialog
            // has gone.
            val dialog = Host.windows().last()
            assertTrue(Host.click("同意"))
            assertTrue(until { dialog !in Host.windows() })
        }
    }

    /** From the first-run prompt: minor mode for a 10-year-old with the guardian PIN 246810. */
    fun enableMinorMode() {
        assertTrue(Host.texts().toString(), shows("开启未成年人模式"))
        assertTrue(Host.click("开启未成年人模式"))
        // Retried under until, since the setup page may not be showing yet when typing starts.
        assertTrue(until { Host.type("minor_age", "10") })
        Host.type("minor_pin", "246810")
        Host.type("minor_pin_confirm", "246810")
        Host.tap("minor_policy")
        Host.tap("minor_guardian")
        Host.tap("minor_setup_submit")
        assertTrue(Host.texts().toString(), shows("未成年人音乐"))
    }
}
