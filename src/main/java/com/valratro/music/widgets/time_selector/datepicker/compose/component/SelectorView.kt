/*
 * Stateless overlay whose line positions come only from the canvas height and the offset.
 */
package com.valratro.music.widgets.time_selector.datepicker.compose.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.valratro.music.widgets.time_selector.datepicker.ui.theme.PickerTheme
import com.valratro.music.widgets.time_selector.datepicker.ui.theme.colorLightTextPrimary

/**
 * Two thin lines across the picker around its centre row. The picker shows [offset] rows (1 to 4)
 * above and below the centre, as the wheels do.
 */
@Composable
fun SelectorView(modifier: Modifier = Modifier, darkModeEnabled: Boolean, offset: Int) {
    // The line colour is the text colour at 0.3 alpha: the theme's text colour in dark mode, black
    // otherwise.
    val color = (if (darkModeEnabled) PickerTheme.colors.textPrimary else colorLightTextPrimary).copy(alpha = 0.3f)
    // offset is clamped to 1..4, so 0 is drawn as 1 and 7 as 4.
    val padding = offset.coerceIn(1, 4)
    Canvas(modifier = modifier.fillMaxSize()) {
        // There are 2 × padding + 1 rows; a height of 350 px with offset 3 gives 7 rows of 50 px
        // and lines at 150 and 200 px.
        val row = size.height / (2 * padding + 1)
        val stroke = 0.5.dp.toPx()
        listOf(row * padding, row * (padding + 1)).forEach { y ->
            drawLine(color, Offset(0f, y), Offset(size.width, y), stroke)
        }
    }
}
