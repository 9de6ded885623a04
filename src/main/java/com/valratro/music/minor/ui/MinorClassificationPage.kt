/*
 * Draws a scrollable page from MinorContentUiState: an optional message with a retry button, a
 * full-width button per classification that reports its id through onSelect, and one MinorMusicRow
 * per loaded track.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.minor.content.MinorClassification

@Composable
fun MinorClassificationPage(
    state: MinorContentUiState,
    onRetry: () -> Unit,
    onSelect: (String) -> Unit,
    onPlay: (List<MusicModel>, Int) -> Unit,
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Text("分龄分类")
        // Shown only when message is non-null; the classification and music lists below still
        // render either way.
        state.message?.let {
            Text(it)
            Button(onClick = onRetry) { Text("重试") }
        }
        state.classifications.forEach { classification ->
            Button(
                onClick = { onSelect(classification.id) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(classification.name)
            }
        }
        // Each row hands onPlay the whole list plus its own index, so tapping the third of five
        // tracks sends index 2.
        state.classificationMusic.forEachIndexed { index, music ->
            MinorMusicRow(music, { onPlay(state.classificationMusic, index) })
        }
    }
}
