/*
 * Hands MainActivity a route through MainActivity.EXTRA_REQUESTED_ROUTE in three ways: on a first
 * launch, on a later launch, and as a new intent to a running activity in minor mode. Each test
 * checks which page the app ends on.
 */
package com.valratro.music

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import starthost.Host

/** A route asked for from outside (intent extra): opened after a launch's splash, refused in minor mode. */
class ExternalRouteTest : AppTest() {
    private fun route(route: String) =
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(MainActivity.EXTRA_REQUESTED_ROUTE, route)

    @Test
    fun routeRequestedAtLaunchOpensAfterTheSplash() {
        // Even with a route requested, the first run must pass both consent dialogs before the
        // route opens.
        Host.launch(MainActivity::class.java, route("MINOR_POLICY"))
        StartSteps.agree()
        assertTrue(Host.texts().toString(), StartSteps.shows("未成年人保护规则"))
    }

    @Test
    fun routeRequestedOnALaterLaunchOpensAfterItsSplash() {
        val first = Host.launch(MainActivity::class.java)
        StartSteps.agree()
        assertTrue(Host.texts().toString(), StartSteps.shows("暂不开启"))
        assertTrue(Host.click("暂不开启"))
        assertTrue(Host.texts().toString(), StartSteps.shows("登录"))
        first.pause().stop().destroy()

        // No agree step here: the consent from the first launch is still stored.
        Host.launch(MainActivity::class.java, route("MINOR_POLICY"))
        assertTrue(Host.texts().toString(), StartSteps.shows("未成年人保护规则"))
    }

    @Test
    fun adultRouteRequestedInMinorModeEndsOnTheBlockedPage() {
        val activity = Host.launch(MainActivity::class.java)
        StartSteps.agree()
        StartSteps.enableMinorMode()

        // Delivered to the running activity; SCENE must end on the locked page and show none of
        // its own labels.
        activity.newIntent(route("SCENE"))
        assertTrue(Host.texts().toString(), StartSteps.shows("未成年人模式已锁定"))
        assertTrue("场景标签" !in Host.texts())
    }
}
