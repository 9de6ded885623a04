/*
 * Draws a small play/pause toggle image whose icon follows isPlaying and whose taps go to onClick
 * without a ripple. The caller owns the playing state and must flip isPlaying itself for the icon
 * to change.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.black

@Composable
fun HomePlayStateIcon(
    isPlaying: Boolean = false,
    onClick: () -> Unit = {},
) {
    // Shows the play icon while stopped and the pause icon while playing.
    val icon =
        if (!isPlaying) {
            painterResource(id = R.drawable.ic_home_play_icon)
        } else {
            painterResource(id = R.drawable.ic_home_pause_icon)
        }
    // Clip comes before background, so the 20% black tint is rounded; because the size is fixed at
    // 28 by 18 dp, CircleShape gives a pill shape rather than a circle.
    Image(
        painter = icon,
        contentDescription = null,
        modifier =
            Modifier
                .width(28.dp)
                .height(18.dp)
                .clickableWithoutIndication(onClick = onClick)
                .clip(CircleShape)
                .background(black.copy(alpha = 0.2f)),
    )
}
