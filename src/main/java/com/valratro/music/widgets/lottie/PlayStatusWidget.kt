/*
 * Animates three bars from one infinite transition, each with its own float animation, and the
 * canvas reads the current values on every frame.
 */
package com.valratro.music.widgets.lottie

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import com.valratro.music.ui.theme.FF00ECCB

/**
 * The small "now playing" mark of the playing row: three bars that rise and fall in turn.
 */
@Composable
fun PlayStatusWidget(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "playStatus")
    // The start delays are 0, 150 and 300 ms; each bar moves between 0.3 and 1 of the height over
    // 450 ms and back, so no bar ever disappears.
    val heights = listOf(0, 150, 300).map { offset ->
        transition.animateFloat(
            initialValue = 0.3f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(450, delayMillis = offset), RepeatMode.Reverse),
            label = "bar$offset"
        )
    }
    Canvas(modifier = modifier.size(16.dp)) {
        // The width is cut into five equal slots, with bars in slots 0, 2 and 4; at 48 px each
        // slot is 9.6 px, and the last bar ends at the right edge.
        val barWidth = size.width / 5
        heights.forEachIndexed { i, height ->
            val barHeight = size.height * height.value
            // The top is the height minus the bar height, so the bars grow up from the bottom.
            drawRect(
                color = FF00ECCB,
                topLeft = Offset(barWidth * (2 * i), size.height - barHeight),
                size = Size(barWidth, barHeight)
            )
        }
    }
}
