/*
 * Starts MainActivity as on a fresh install and follows the first run past consent. Without
 * restrictions, the minor-mode prompt offers both choices. With an app restriction set, the user
 * is sent into setup with no way to skip it.
 */
package com.valratro.music.app

import android.content.RestrictionsManager
import android.os.Bundle
import com.valratro.music.AppTest
import com.valratro.music.MainActivity
import com.valratro.music.StartSteps
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import starthost.Host

/** The app as it starts on a device: App and MainActivity against the replacement server. */
class AppStartTest : AppTest() {
    @Test
    fun firstRunAsksForConsentThenOffersMinorMode() {
        Host.launch(MainActivity::class.java)
        // The user agreement, then the privacy policy.
        StartSteps.agree()
        // The splash hands over to the startup routing; a first run gets the minor-mode prompt.
        assertTrue(Host.texts().toString(), StartSteps.shows("开启未成年人模式"))
        assertTrue(Host.texts().toString(), "暂不开启" in Host.texts())
        assertTrue(Host.click("开启未成年人模式"))
        // Any text containing PIN counts as the setup page having opened.
        assertTrue(Host.texts().toString(), StartSteps.until { Host.texts().any { it.contains("PIN") } })
    }

    @Test
    fun systemRestrictionsSendTheFirstRunStraightToMinorSetup() {
        val application = RuntimeEnvironment.getApplication()
        // Set before launch through Robolectric's RestrictionsManager shadow, so force_minor_mode
        // is in place on the first start.
        shadowOf(application.getSystemService(RestrictionsManager::class.java))
            .setApplicationRestrictions(Bundle().apply { putBoolean("force_minor_mode", true) })
        Host.launch(MainActivity::class.java)
        StartSteps.agree()
        assertTrue(Host.texts().toString(), StartSteps.shows("设置未成年人模式"))
        // The prompt's skip button must not show.
        assertFalse(Host.texts().toString(), "暂不开启" in Host.texts())
    }
}
