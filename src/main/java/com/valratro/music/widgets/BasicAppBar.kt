/*
 * Draws a top bar that is 50 dp tall, followed by an optional thin divider. The back icon, the
 * centred title and the trailing actions are all layered in one Box. Callers choose which parts
 * appear by passing null or non-null lambdas. Nothing here holds state, so each recomposition
 * rebuilds the bar from its parameters alone.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.BLUE
import com.valratro.music.ui.theme.customColorTheme

/**
 * The title defaults to an empty string, and fontSize is a plain number read as sp. The colours
 * come from the current Material and custom themes unless the caller overrides them.
 */
@Composable
fun BasicAppBar(
    modifier: Modifier = Modifier,
    title: String = "",
    fontSize: Int = 16,
    backgroundColor: Color = MaterialTheme.colors.background,
    contentColor: Color = customColorTheme.current.blackAndWhite,
    contentPadding: PaddingValues = PaddingValues(horizontal = 10.dp),
    backIcon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    showDivider: Boolean = true,
    actions: (@Composable RowScope.() -> Unit)? = null,
    onNavigationClick: (() -> Unit)? = null,
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Children are placed in this Box by alignment, not by a row layout, so the title stays
        // centred across the full width whatever the icon or actions take up. contentPadding
        // shrinks the area that the icon and actions align to.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(backgroundColor)
                .padding(contentPadding),
            contentAlignment = Alignment.Center,
        ) {
            // The back icon is shown only when a click handler is given; passing null removes it
            // entirely. The caller's modifier is chained onto this icon.
            onNavigationClick?.let {
                Image(
                    imageVector = backIcon,
                    contentDescription = null,
                    modifier = modifier
                        .clickableWithoutIndication {
                            onNavigationClick()
                        }
                        .align(Alignment.CenterStart)
                        .padding(10.dp),
                    colorFilter = ColorFilter.tint(contentColor)
                )
            }

            val style = TextStyle(
                fontSize = fontSize.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The title is kept to a single line. basicMarquee scrolls it sideways when it is
            // wider than the space left after the 20 dp side padding.
            Text(
                text = title,
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .basicMarquee(),
                color = contentColor,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = style,
            )

            // Actions sit at the end edge. They are only as wide as their content and as tall as
            // the padded bar, so the RowScope lambda can lay several items side by side.
            if (actions != null){
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .fillMaxHeight()
                        .align(Alignment.CenterEnd),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ){
                    actions()
                }
            }
        }
        // The divider sits below the Box, outside its background and padding. It is tinted with
        // the theme's blue at 20% opacity.
        if (showDivider){
            VDivider(
                space = 0.5.dp,
                color = BLUE.copy(alpha = 0.2f)
            )
        }
    }
}
