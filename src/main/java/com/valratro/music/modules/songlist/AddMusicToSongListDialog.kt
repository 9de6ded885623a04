/*
 * Builds a bottom-anchored dialog for choosing which song list receives the currently selected
 * music. Song lists come from SongListViewModel and selection state from CommonViewModel's
 * musicList, both collected as lifecycle-aware state so the dialog recomposes when either changes.
 * A fixed first row hands control to onAddSongListDialogShow, and every song-list row launches
 * addMusicToSongList on a coroutine scope owned by this composable.
 */
package com.valratro.music.modules.songlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.ui.theme.BLUE
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.White
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * Visibility is driven only by show, which is passed to BasicDialog; the effects and state
 * collection above it run whether or not the dialog is visible.
 */
@Composable
fun AddMusicToSongListDialog(
    vm: CommonViewModel,
    show: Boolean,
    viewModel: SongListViewModel = hiltViewModel(),
    onAddSongListDialogShow: () -> Unit,
    onDismiss: () -> Unit
) {
    // Holds the current StateFlow value, so an empty list leaves only the create row in the
    // LazyColumn until getSongList updates it.
    var songList = viewModel.songList.collectAsStateWithLifecycle().value
    val musicList = vm.musicList.collectAsStateWithLifecycle().value
    // The scope belongs to this composition, so a launched add job is cancelled if the dialog's
    // composable leaves the composition before it finishes.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the fetch runs once when the composable enters composition, not each time
    // show flips to true.
    LaunchedEffect(Unit) {
        viewModel.getSongList()
    }
    val customColor = customColorTheme.current
    BasicDialog(
        show = show,
        onDismiss = onDismiss,
        contentAlignment = Alignment.BottomCenter,
        bgColor = customColor.ecfffcAndBlack333
    ) {
        VSpacer(20.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Recounted on every recomposition from the isSelected flags, e.g. 3 flagged items
            // among 10 display 3.
            val selected = musicList.count { it.isSelected }
            Text(text = "已选定${selected}首添加到", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text(text = "取消",
                modifier = Modifier
                    .clickableWithoutIndication {
                        onDismiss()
                    },
                fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        VSpacer(10.dp)
        LazyColumn(
            Modifier.height(300.dp),
        ) {
            // Always the first entry, ahead of the song lists; tapping it calls
            // onAddSongListDialogShow without calling onDismiss, so this dialog's visibility is
            // left to the caller.
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .clickableWithoutIndication {
                            onAddSongListDialogShow()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    //歌单封面
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(White),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(imageVector = Icons.Default.Add, contentDescription = null)
                    }

                    HSpacer(10.dp)

                    Text(text = "新建歌单", fontSize = 14.sp)
                }
            }
            // Items are keyed by position only, so when songList changes, rows are matched by
            // index rather than by song list identity.
            items(songList.size) { index ->
                val songMenu = songList[index]
                // Padding comes before clickableWithoutIndication, so the 10dp top gap sits
                // outside the tappable area.
                val clickModifier = Modifier
                    .padding(top = 10.dp)
                    .clickableWithoutIndication {
                        //添加歌曲到歌单
                        scope.launch {
                            // Receives the whole musicList, not only the selected entries, plus
                            // onDismiss, so any filtering and closing are left to
                            // addMusicToSongList.
                            addMusicToSongList(
                                viewModel,
                                musicList,
                                songMenu,
                                onDismiss
                            )
                        }
                    }
                Row(
                    clickModifier
                        .padding(horizontal = 15.dp, vertical = 5.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    //歌单封面
                    Box(
                        Modifier
                            .size(40.dp)
                            .background(BLUE)
                    )

                    HSpacer(10.dp)

                    // weight(1f) fills the width left after the cover, and IntrinsicSize.Min fixes
                    // the height, which lets the name's weight(1f) take whatever height the spacer
                    // and count text leave.
                    Column(
                        Modifier
                            .weight(1f)
                            .height(IntrinsicSize.Min)
                    ) {
                        Text(
                            text = songMenu.name,
                            modifier = Modifier.weight(1f),
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            fontWeight = FontWeight.Normal
                        )
                        VSpacer(5.dp)

                        // Shows the size of songMenu.musics, e.g. a list holding 12 entries
                        // displays 12首.
                        Text(text = "${songMenu.musics.size}首", fontSize = 14.sp)
                    }

                }
            }
        }

    }
}
