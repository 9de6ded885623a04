/*
 * Declares one shared dp size constant for bottom navigation height.
 */
package com.valratro.music.ui.theme

import androidx.compose.ui.unit.dp

val BottomNavigationHeight = 56.dp
