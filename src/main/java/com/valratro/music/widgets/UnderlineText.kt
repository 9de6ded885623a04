/*
 * Styled title text whose decoration is drawn in drawBehind, not by a separate layout element.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.customColorTheme

/**
 * A section title with an accent bar drawn under its lower part.
 */
@Composable
fun UnderlineText(text: String) {
    // padding comes before drawBehind in the chain, so the bar is placed against the text's own
    // box and not the 10 dp padding around it.
    Text(
        text = text,
        modifier = Modifier
            .padding(vertical = 10.dp)
            .drawBehind {
                // A radius of half the height gives the bar round ends; at density 2 the bar is 12
                // px tall with a 6 px radius, and it covers the lower 12 px of the text at 0.6
                // alpha.
                val bar = 6.dp.toPx()
                drawRoundRect(
                    color = FF00ECC7.copy(alpha = 0.6f),
                    topLeft = Offset(0f, size.height - bar),
                    size = Size(size.width, bar),
                    cornerRadius = CornerRadius(bar / 2)
                )
            },
        color = customColorTheme.current.blackAndWhite,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
