/*
 * Stateless composable that draws a heading, the given title and four full-width buttons. Each
 * button calls one callback directly, so all playback and back handling lives in the caller.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MinorNowPlayingPage(
    title: String,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
) {
    // Fills the screen with 20dp padding on every side and stacks children from the top-left.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("未成年人播放页")
        Text(title)
        Button(onClick = onPlayPause, modifier = Modifier.fillMaxWidth()) {
            // Since this function keeps no state, the label changes only when the caller passes a
            // new isPlaying after onPlayPause.
            Text(if (isPlaying) "暂停" else "播放")
        }
        Button(onClick = onPrevious, modifier = Modifier.fillMaxWidth()) { Text("上一首") }
        Button(onClick = onNext, modifier = Modifier.fillMaxWidth()) { Text("下一首") }
        Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("返回") }
    }
}
