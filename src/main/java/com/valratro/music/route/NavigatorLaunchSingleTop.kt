/*
 * Wraps NavController.navigate so every call sets launchSingleTop; the tab helper adds popping to
 * HOME with saved and restored state.
 */
package com.valratro.music.route

import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/** Bottom tabs: one entry per tab above HOME, each tab's state kept and restored. */
fun navigatorLaunchSingleTop(navController: NavHostController, route: String) {
    navController.navigatorLaunchSingleTop(route) {
        popUpTo(Routes.HOME.name) { saveState = true }
        restoreState = true
    }
}

fun NavController.navigatorLaunchSingleTop(route: String, builder: NavOptionsBuilder.() -> Unit = {}) {
    navigate(route) {
        launchSingleTop = true
        // builder runs after launchSingleTop is set, so a caller's options can override it.
        builder()
    }
}
