/*
 * A thin wrapper over Text that adds basicMarquee and passes Text's styling parameters through.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.basicMarquee
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * One line of text that scrolls sideways when it is wider than its space.
 */
@Composable
fun MarqueeText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    color: Color = Color.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = 1,
) {
    // basicMarquee moves the text only when it is wider than its space, and Int.MAX_VALUE
    // iterations keep it repeating for as long as it is shown. The caller's modifier comes first,
    // so its size sets the marquee's window.
    Text(
        text = text,
        modifier = modifier.basicMarquee(iterations = Int.MAX_VALUE),
        fontSize = fontSize,
        color = color,
        overflow = overflow,
        maxLines = maxLines,
    )
}
