/*
 * Renders the minor-mode home screen from a MinorContentUiState as one scrollable column: a
 * loading notice, an error message with a retry button, and two lists of music. Each row is drawn
 * by MinorMusicRow, which passes play and favorite clicks back to the caller. A play click sends
 * the whole list plus the tapped index, so playback can start at that position.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratro.music.bean.classify.MusicModel

@Composable
fun MinorHomePage(
    state: MinorContentUiState,
    onRetry: () -> Unit,
    onPlay: (List<MusicModel>, Int) -> Unit,
    onFavorite: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("未成年人音乐")
        // The loading flag, message and home are checked separately, so the loading notice, an
        // error and content can all show together.
        if (state.loading) Text("加载中…")
        state.message?.let { message ->
            Text(message)
            Button(onClick = onRetry) { Text("重试") }
        }
        state.home?.let { home ->
            Text("已审核热歌")
            // Tapping the third row calls onPlay(home.rankings, 2), and its favorite button calls
            // onFavorite with that item's id.
            home.rankings.forEachIndexed { index, item -> MinorMusicRow(item, { onPlay(home.rankings, index) }, { onFavorite(item.id) }) }
            Text("已审核新歌")
            home.newest.forEachIndexed { index, item -> MinorMusicRow(item, { onPlay(home.newest, index) }, { onFavorite(item.id) }) }
        }
    }
}

@Composable
fun MinorMusicRow(music: MusicModel, onPlay: () -> Unit, onFavorite: (() -> Unit)? = null, favoriteLabel: String = "收藏") {
    Spacer(Modifier.height(8.dp))
    Text(music.name)
    Button(onClick = onPlay, modifier = Modifier.fillMaxWidth()) { Text("播放") }
    // With the default null for onFavorite no favorite button is drawn, and favoriteLabel only
    // changes that button's text.
    if (onFavorite != null) Button(onClick = onFavorite, modifier = Modifier.fillMaxWidth()) { Text(favoriteLabel) }
}
