/*
 * Shows a scrollable page of favorites from MinorContentUiState, with an optional message and
 * retry button above one MinorMusicRow per favorite.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratro.music.bean.classify.MusicModel

@Composable
fun MinorFavoritesPage(
    state: MinorContentUiState,
    onRetry: () -> Unit,
    onPlay: (List<MusicModel>, Int) -> Unit,
    onRemove: (String) -> Unit,
) {
    // verticalScroll comes before padding, so the 20dp padding scrolls with the content.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text("本机未成年人收藏")
        Text("收藏仅保存内容ID，展示数据每次由未成年人审核接口获取。")
        // The retry button shows only when message is non-null, and the list still renders below
        // it.
        state.message?.let {
            Text(it)
            Button(onClick = onRetry) { Text("重试") }
        }
        // Playing passes the whole favorites list with the tapped index, while removing passes
        // only the song id.
        state.favorites.forEachIndexed { index, song ->
            MinorMusicRow(song, { onPlay(state.favorites, index) }, { onRemove(song.id) }, "取消收藏")
        }
    }
}
