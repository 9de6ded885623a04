/*
 * Draws a "more" settings screen: a scaffold whose top bar pops the back stack and whose body is a
 * column of four identical rows, each a label plus a right arrow that navigates to its own route
 * string. Every click goes through the nullable controller, so with the default null controller
 * the page still renders but no tap does anything. One theme colour, read once per composition,
 * tints all labels and arrows alike.
 */
package com.valratro.music.modules.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer

/**
 * 更多
 *
 */

@Composable
fun MorePage(controller: NavHostController? = null) {
    val context = LocalContext.current
    val customColor = customColorTheme.current
    // Shared by every Text and arrow tint below, so a theme switch recolours labels and arrows
    // together.
    val blackAndWhite = customColor.blackAndWhite
    // Only the back action is given to the app bar; the body's padding and spacing are all set
    // locally.
    BasicScaffold(topAppBar = {
        BasicAppBar(
            onNavigationClick = remember(controller) {
                {
                    // remember(controller) keeps one lambda instance across recompositions and
                    // builds a new one only when the controller object changes; ?. turns the click
                    // into a no-op when there is no controller.
                    controller?.popBackStack()
                }
            }
        )
    }, content = {
        val gap = 20f
        val smallGap = 5f
        Column(
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Top spacer, and one before each row, each given gap (20 dp).
            VSpacer(gap.dp)
            // padding comes before clickableWithoutIndication, so the tap area is the padded inner
            // box. The 20 dp side margins and 5 dp top and bottom bands fall outside it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = gap.dp, vertical = smallGap.dp)
                    .clickableWithoutIndication(onClick = remember(controller) {
                        {
                            // navigate with a route string that has no destination in the
                            // controller's graph throws IllegalArgumentException, so each route
                            // here must match one registered for this NavHost.
                            controller?.navigate("MINOR_SETUP")
                        }
                    }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "未成年人模式",
                    color = blackAndWhite,
                )
                // 5 dp between label and arrow; with the 20 dp left padding the label starts 20 dp
                // from the edge.
                HSpacer(smallGap.dp)
                // contentDescription null marks the arrow as decorative for accessibility, and the
                // AutoMirrored icon flips in right-to-left layouts.
                Image(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(blackAndWhite),
                )
            }
            VSpacer(gap.dp)
            // Same layout as the row above; only the label and the route differ.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = gap.dp, vertical = smallGap.dp)
                    .clickableWithoutIndication(onClick = remember(controller) {
                        {
                            controller?.navigate("CANCEL")
                        }
                    }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Modifier here is the empty modifier and changes nothing.
                Text(
                    text = "注销账号",
                    modifier = Modifier,
                    color = blackAndWhite,
                )
                HSpacer(smallGap.dp)
                Image(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(blackAndWhite),
                )
            }
            VSpacer(gap.dp)
            // Third row; from one label to the next the vertical distance is 5 + 20 + 5 = 30 dp
            // plus the spacer's own layout.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = gap.dp, vertical = smallGap.dp)
                    .clickableWithoutIndication(onClick = remember(controller) {
                        {
                            controller?.navigate("FEED_BACK")
                        }
                    }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "建议反馈",
                    color = blackAndWhite,
                )
                HSpacer(smallGap.dp)
                Image(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(blackAndWhite),
                )
            }
            VSpacer(gap.dp)
            // Last row; nothing is added after it, so the column ends at this row's bottom
            // padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = gap.dp, vertical = smallGap.dp)
                    .clickableWithoutIndication(onClick = remember(controller) {
                        {
                            // As with the other rows, a null controller makes this tap do nothing.
                            controller?.navigate("PRIVACY_POLICY")
                        }
                    }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "隐私政策",
                    modifier = Modifier,
                    color = blackAndWhite,
                )
                HSpacer(smallGap.dp)
                // Tinted with ColorFilter so the arrow takes blackAndWhite instead of the vector's
                // own colour.
                Image(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(blackAndWhite),
                )
            }

        }
    })
}
