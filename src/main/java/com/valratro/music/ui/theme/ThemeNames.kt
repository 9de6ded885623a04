/*
 * Plain aliases, each assigned once from the named theme value; light_grey and grey come from
 * Compose's Color constants, not from the theme.
 */
package com.valratro.music.ui.theme

import androidx.compose.ui.graphics.Color

// The lower-case names the pages import for the theme's palette and colours.
val customColorTheme = CustomColorTheme
val black = Black
val white = White
val red = Red
val black333 = Black333
val black666 = Black666
val black999 = Black999
val dividerColor = DividerColor
val bgColor = BgColor
val transparent = Transparent
val light_grey = Color.LightGray
val grey = Color.Gray
