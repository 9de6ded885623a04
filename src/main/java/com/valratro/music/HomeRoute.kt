package com.valratro.music

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Pairs a route string and title with an optional vector icon or painter, both left mutable.
 */
data class HomeRoute(
    var icon: ImageVector? = null,
    val route: String,
    val title: String,
    var painter: Painter? = null
)
