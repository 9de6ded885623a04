/*
 * Guards adult destinations in the navigation graph. adultRoute registers the route as usual, and
 * each time its entry composes it asks isAdultRouteRefused using the current allowed flag and
 * minor-mode state; on refusal it navigates to minorDestinationForAdultRoute instead of drawing
 * the page. Both inputs are lambdas, so they are read when the entry composes, not when the graph
 * is built.
 */
package com.valratro.music.route

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.system.MinorSystemSignal
import com.valratro.music.minor.ui.MinorRoutes
import com.valratro.music.minor.ui.destinationFor
import com.valratro.music.minor.ui.isAdultSensitiveRoute

/**
 * Registers an adult page. While adult use is not allowed, in minor mode or for an adult-only
 * route, the page is not shown: the entry is replaced by the minor destination for the route
 * (setup, the minor home or the blocked page).
 */
fun NavGraphBuilder.adultRoute(
    route: String,
    isAdultCallbackAllowed: () -> Boolean,
    navController: NavController,
    state: () -> MinorModeState,
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
) {
    composable(route) { entry ->
        if (isAdultRouteRefused(route, isAdultCallbackAllowed(), state())) {
            // Keyed on the entry, so the redirect runs once for that entry and not on every
            // recomposition; nothing of the page is drawn meanwhile.
            LaunchedEffect(entry) {
                navController.navigate(minorDestinationForAdultRoute(route, state())) {
                    // Removing the refused entry, itself included, keeps Back from returning to
                    // it.
                    popUpTo(entry.destination.id) { inclusive = true }
                }
            }
        } else {
            content(entry)
        }
    }
}

/**
 * When adult use is allowed, nothing is refused. Otherwise the only route still shown is a
 * non-sensitive one while the state is Disabled.
 */
fun isAdultRouteRefused(route: String, adultAllowed: Boolean, state: MinorModeState): Boolean =
    !adultAllowed && (isAdultSensitiveRoute(route) || state !is MinorModeState.Disabled)

/**
 * Where an adult route goes when adult use is refused: never back to an adult route. Before the
 * first choice the prompt decides; otherwise the route is mapped as under required protection.
 */
fun minorDestinationForAdultRoute(route: String, state: MinorModeState): String =
    if (state == MinorModeState.PromptRequired) {
        MinorRoutes.PROMPT
    } else {
        destinationFor(
            requestedRoute = route,
            state = state,
            systemSignal = MinorSystemSignal.ProtectionRequired,
            preferHomeForAdultHome = true,
        )
    }
