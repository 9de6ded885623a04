/*
 * Picker colours: fixed light values, theme-following values read from customColorTheme during
 * composition, and fadeOf, which builds the matching five-stop fade.
 */
package com.valratro.music.widgets.time_selector.datepicker.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.valratro.music.ui.theme.customColorTheme

/** The picker's colours: [primary] behind the wheels, [textPrimary] for their text. */
data class PickerColors(val primary: Color, val textPrimary: Color)

val colorLightPrimary: Color = Color.White
val colorLightTextPrimary: Color = Color.Black

/** Top-to-bottom fade that veils the rows away from the centre row, on the light background. */
val lightPallet: List<Color> = fadeOf(colorLightPrimary)

/**
 * The colours that follow the app's light or dark palette (the picker's dark-mode-enabled look).
 */
object PickerTheme {
    val colors: PickerColors
        // A @Composable getter, so it can be read only during composition, and it follows the
        // current theme on each read.
        @Composable get() = PickerColors(
            primary = customColorTheme.current.whiteAndBlack333,
            textPrimary = customColorTheme.current.blackAndWhite
        )

    val pallets: List<Color>
        @Composable get() = fadeOf(colors.primary)
}

/**
 * The stops are symmetric, which leaves the middle clear for the centre row and veils more
 * strongly toward both edges.
 */
private fun fadeOf(background: Color): List<Color> = listOf(
    background.copy(alpha = 0.9f),
    background.copy(alpha = 0.4f),
    Color.Transparent,
    background.copy(alpha = 0.4f),
    background.copy(alpha = 0.9f),
)
