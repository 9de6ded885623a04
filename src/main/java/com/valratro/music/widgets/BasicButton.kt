/*
 * Draws a rounded, filled button face with a label and an optional leading icon, building on the
 * caller's modifier. It adds size, clipping, fill and padding in a fixed order, and sets width
 * only when one is given.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratro.music.ui.theme.FF00ECC7

@Composable
fun BasicButton(
    modifier: Modifier = Modifier,
    text: String = "测试",
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    bgColor: Color = FF00ECC7,
    textColor: Color = Color.White,
    height: Dp? = null,
    width: Dp? = null,
    borderRadius: Dp? = null,
    prefixIcon: @Composable (() -> Unit)? = null
) {
    // With width null the caller's modifier is used as is, so the button wraps its content unless
    // that modifier sets a width.
    val sizedModifier = width?.let {
        modifier.width(it)
    } ?: modifier
    // Clip comes before background so the fill follows the rounded corners, and padding comes last
    // so it insets the content within the fill. The default 40 dp height includes 5 dp of padding
    // top and bottom, leaving 30 dp for content.
    sizedModifier
        .height(height ?: 40.dp)
        .clip(RoundedCornerShape(borderRadius ?: 8.dp))
        .background(bgColor)
        .padding(horizontal = 10.dp, vertical = 5.dp)
        .let {
            Box(
                modifier = it,
                contentAlignment = Alignment.Center
            ) {
                // The Box centres the Row as a whole, but the Row aligns its children to the top,
                // so a taller icon leaves the text at the top.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The icon and its 10 dp gap appear only when prefixIcon is non-null.
                    prefixIcon?.invoke()
                    prefixIcon?.let {
                        HSpacer(space = 10.dp)
                    }
                    Text(
                        text = text,
                        color = textColor,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                    )
                }
            }
        }
}
