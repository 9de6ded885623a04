/*
 * Shows a confirmation screen after a track or album has been submitted for review: a tinted check
 * icon, a bold heading and three grey lines of status text. The isAlbum flag picks both the app
 * bar title and the first status line. The system back gesture and the app bar navigation button
 * run the same navigation, which opens MINE single-top and pops the stack up to MINE inclusive.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.valratro.music.route.navigatorLaunchSingleTop
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00ECCB
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.VSpacer

@Composable
fun UploadMusicSucceedPage(
    navController: NavHostController? = null,
    isAlbum: Boolean = false
) {
    // With isAlbum true, the album wording is shown. Otherwise the music wording is shown, which
    // is also what the default false gives.
    val tip =
        if (isAlbum) "您创建的专辑已提交审核" else "您上传的音乐已提交审核"

    // Leaving this page returns to MINE and clears the upload flow from the back stack
    BackHandler(true) {
        // The handler is always enabled, so back is always consumed here. With a null
        // navController, as the default allows, pressing back does nothing.
        navController?.navigatorLaunchSingleTop("MINE") {
            popUpTo("MINE") {
                inclusive = true
            }
        }
    }
    BasicScaffold(
        topAppBar = {
            val title  = if (isAlbum) "创建专辑" else "上传音乐"
            BasicAppBar(
                title = title,
                showDivider = false,
                onNavigationClick = {
                    navController?.navigatorLaunchSingleTop("MINE") {
                        // This mirrors the BackHandler pop. Keep the two in step, or the arrow and
                        // the back gesture will leave different back stacks.
                        popUpTo("MINE") {
                            inclusive = true
                        }
                    }
                }
            )
        }
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(Icons.Default.CheckCircle, "",modifier = Modifier.size(100.dp), colorFilter = ColorFilter.tint(FF00ECCB))

            VSpacer(20.dp)

            Text("上传成功", fontSize = 24.sp, fontWeight = FontWeight.Bold)

            VSpacer(20.dp)
            Text(tip, color = Black999)
            Text("我们会在1~3个工作日内给您反馈", color = Black999)
            Text("请耐心等待！", color = Black999)

        }

    }

}
