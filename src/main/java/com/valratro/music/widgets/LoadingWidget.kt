/*
 * A single composable with no parameters or state; it fills whatever space its parent gives it.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.BLUE

/**
 * Loading overlay over the whole page: a centred progress indicator on a dim layer that takes the
 * taps, so the page under it can't be used while it shows.
 */
@Composable
fun LoadingWidget() {
    // The empty click handler is what takes the taps on the layer; without it, touches would reach
    // the page underneath. Black at 0.1 alpha dims the page only lightly.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.1f))
            .clickableWithoutIndication { },
        contentAlignment = Alignment.Center
    ) {
        // No progress value is given, so the indicator spins indeterminately.
        CircularProgressIndicator(modifier = Modifier.size(40.dp), color = BLUE, strokeWidth = 3.dp)
    }
}
