/*
 * Sealed choice of height sizing; only HEIGHT sets a height (default 30 dp), while the others keep
 * 0 dp.
 */
package com.valratro.music.widgets

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

sealed class HeightMode(var height: Dp = 0.dp) {
    class FillMaxSize : HeightMode()

    class WrapContent : HeightMode()

    class HEIGHT(
        height: Dp = 30.dp,
    ) : HeightMode(height)
}
