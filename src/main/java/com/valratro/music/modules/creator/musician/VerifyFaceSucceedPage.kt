/*
 * Shows the verification success screen in a scaffold with an app bar; system back and the bar's
 * navigation button both go to MINE.
 */
package com.valratro.music.modules.creator.musician

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratro.music.route.navigatorLaunchSingleTop
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold

@Composable
fun VerifyFaceSucceedPage(
    navController: NavHostController? = null,
) {
    // Back is always intercepted while this page is shown, so the system back gesture never
    // returns to the previous page.
    BackHandler(enabled = true, onBack = {
        navController?.navigatorLaunchSingleTop("MINE") {
            popUpTo("MINE") {
                // With inclusive, the existing MINE entry is popped as well, not only the entries
                // above it.
                inclusive = true
            }
        }
    })
    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                title = "音乐人入驻",
                showDivider = false,
                onNavigationClick = {
                    navController?.navigatorLaunchSingleTop("MINE") {
                        // Same route and pop rules as the back handler, so both exits behave
                        // alike.
                        popUpTo("MINE") {
                            inclusive = true
                        }
                    }
                },
            )
        },
        content = {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
            ) {
                VerifySuccess()
            }
        },
    )
}
