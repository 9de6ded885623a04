package com.valratro.music.route

import android.content.Context
import androidx.navigation.NavHostController
import com.valratro.music.datastore.get
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.ui.MinorModeViewModel
import com.valratro.music.minor.ui.destinationFor
import kotlinx.coroutines.flow.first

/**
 * Waits for the mode state to leave LOADING, consumes completeStartupNavigation() and replaces
 * the root with the matching destination. Without a startup route or a matching destination it
 * falls back to startupDestination(), based on whether a token is stored.
 */
internal suspend fun startupNavigation(
    minorViewModel: MinorModeViewModel,
    context: Context,
    navController: NavHostController,
) {
    // Suspends until the first state that is not a LOADING lock; any other Locked reason passes,
    // so routing never starts from a placeholder state.
    minorViewModel.modeState.first {
        it !is MinorModeState.Locked ||
            it.reason != MinorModeState.Locked.Reason.LOADING
    }
    // Called only after loading ends, so the route is resolved against a settled state.
    val startupRoute = minorViewModel.completeStartupNavigation()
    val destination =
        startupRoute
            ?.let {
                // A startup route is resolved against the state as it is now, after the wait.
                destinationFor(
                    requestedRoute = it,
                    state = minorViewModel.modeState.value,
                    systemSignal = minorViewModel.systemSignal(),
                )
            }
            ?: minorViewModel.startupDestination(get(context, "TOKEN").isNotEmpty())
    // Popping the whole graph inclusive leaves the destination as the only back stack entry, so
    // Back cannot return to the startup screen.
    navController
        .navigate(destination) {
            launchSingleTop = true
            popUpTo(navController.graph.id) {
                inclusive = true
            }
        }
}
