/*
 * Builds the app's root screen as three nested composable lambdas: the theme wraps a full-size
 * surface, which holds a scaffold with a bottom navigation bar above the navigation host. One
 * remembered nav controller is shared by the bar, which navigates and highlights items, and by
 * AppNavigation, which renders the destinations. The current back-stack entry is observed as
 * state, so every navigation recomposes the bar with the new destination.
 */
package com.valratro.music

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.valratro.music.route.AppNavigation
import com.valratro.music.route.navigatorLaunchSingleTop
import com.valratro.music.ui.theme.MusicTheme
import com.valratro.music.ui.theme.customColorTheme

object `ComposableSingletons$MainActivityKt` {

    /**
     * Outermost entry lambda; it only applies MusicTheme so that customColorTheme lookups below
     * resolve inside the theme.
     */
    internal val `lambda$-1335569210`: @Composable () -> Unit = {
        MusicTheme(content = `lambda$1884569080`)
    }

    internal val `lambda$1884569080`: @Composable () -> Unit = {
        Surface(modifier = Modifier.fillMaxSize(), content = `lambda$1796708148`)
    }

    /**
     * The controller is remembered here, so the bar and the nav host use the same instance.
     * showBottomBar survives configuration changes but is recomputed on each bar composition: a
     * destination route of "HOME" gives true, while any route outside the four listed hides the
     * bar.
     */
    internal val `lambda$1796708148`: @Composable () -> Unit = {
        val controller = rememberNavController()
        val entry by controller.currentBackStackEntryAsState()
        val destination = entry?.destination
        var showBottomBar by rememberSaveable { mutableStateOf(true) }
        val routes = listOf(
            HomeRoute(route = "HOME", title = "\u9996\u9875", painter = painterResource(R.drawable.ic_home)),
            HomeRoute(route = "CLASSIFICATION", title = "\u5206\u7c7b", painter = painterResource(R.drawable.ic_classification)),
            HomeRoute(route = "COLLECTION", title = "\u6536\u85cf", painter = painterResource(R.drawable.ic_favorite)),
            HomeRoute(route = "MINE", title = "\u6211\u7684", painter = painterResource(R.drawable.ic_account))
        )
        Scaffold(
            modifier = Modifier.navigationBarsPadding(),
            bottomBar = {
                // The bottom bar is only shown on the top-level home routes
                showBottomBar = routes.map { it.route }.any { it == destination?.route }
                if (showBottomBar) {
                    // Drawn only when the current route is one of the tab routes, so inner screens
                    // get the full height.
                    BottomNavigation(backgroundColor = customColorTheme.current.whiteAndBlack) {
                        // The destructuring drops the first component of each HomeRoute and binds
                        // the rest as route, title and icon.
                        for ((_, route, title, icon) in routes) {
                            // The whole destination hierarchy is checked, so a screen in a nested
                            // graph under a tab still highlights that tab; a null destination
                            // gives false.
                            val selected = destination?.hierarchy?.any { it.route == route } == true
                            // The same color goes to both the icon tint and the label text: full
                            // opacity when selected, 40% alpha otherwise, matching the item's own
                            // content colors.
                            val color = if (selected) {
                                customColorTheme.current.blackAndWhite
                            } else {
                                customColorTheme.current.blackAndWhite.copy(alpha = 0.4f)
                            }
                            // A click sends this item's route to the shared controller through
                            // navigatorLaunchSingleTop.
                            BottomNavigationItem(
                                modifier = Modifier.wrapContentSize(),
                                unselectedContentColor = customColorTheme.current.blackAndWhite.copy(alpha = 0.4f),
                                selectedContentColor = customColorTheme.current.blackAndWhite,
                                selected = selected,
                                onClick = { controller.navigatorLaunchSingleTop(route) },
                                icon = {
                                    Image(
                                        painter = icon!!,
                                        contentDescription = null,
                                        // Items without a label get a larger icon
                                        modifier = Modifier.size(if (title != "") 20.dp else 35.dp),
                                        colorFilter = ColorFilter.tint(color)
                                    )
                                },
                                label = {
                                    Text(
                                        text = title,
                                        color = color,
                                        style = TextStyle(fontSize = 10.sp)
                                    )
                                }
                            )
                        }
                    }
                }
            }
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Transparent)
            ) {
                // The nav host gets the same controller, so routes chosen in the bar show here,
                // and its destination changes reach the bar through currentBackStackEntryAsState.
                AppNavigation(Modifier.fillMaxSize(), controller)
            }
        }
    }
}
