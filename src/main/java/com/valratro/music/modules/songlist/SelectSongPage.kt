/*
 * Shows a song-selection screen over the music list held by CommonViewModel. Every song is marked
 * selected when the page enters composition, and the flags are cleared when it leaves. A top bar
 * switches select-all through updateSelectAll, shows how many songs are selected and pops back on
 * finish. Each row toggles one song by replacing its list slot with a copy. A bottom bar opens
 * AddMusicToSongListDialog only when at least one song is selected, and that dialog can raise
 * AddSongListDialog through a second remembered flag. Selection is kept in each song's isSelected
 * flag inside vm's list, not in page-local state.
 */
package com.valratro.music.modules.songlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.ui.theme.Black666
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.MarqueeText
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

@Composable
fun SelectSongPage(
    navController: NavController,
    vm: CommonViewModel,
    collectionViewModel: CollectionViewModel = hiltViewModel(),
) {
    val musicList = vm.musicList.collectAsStateWithLifecycle().value

    val isPlaying = vm.isPlaying.collectAsStateWithLifecycle().value

    val showPlayingMusicList = vm.showPlayingMusicList.collectAsStateWithLifecycle().value

    val currentPlayPosition = vm.currentPlayPosition.collectAsStateWithLifecycle().value

    // Remembered so the flag survives recomposition; true shows AddMusicToSongListDialog, and only
    // the bottom bar sets it, after checking that something is selected.
    val showAddMusicDialog = remember { mutableStateOf(false) }

    // Independent of showAddMusicDialog, so both dialogs can be marked shown at once; only
    // AddMusicToSongListDialog's callback sets it.
    val showAddSongListDialog = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once when the page enters composition, not on each recomposition.
    // Every visit starts with all songs selected, and leaving clears them. It uses the musicList
    // read in the first composition.
    DisposableEffect(Unit) {
        // Each slot is replaced with a selected copy, so the list notifies Compose and the page
        // shows the change right away.
        musicList.forEachIndexed { i, song ->
            musicList[i] = song.copy(isSelected = true)
        }
        // Sets the flag directly on each item object currently in the list instead of replacing
        // slots. Whatever was selected here stops being selected once the page is gone.
        onDispose {
            musicList.forEach {
                it.isSelected = false
            }
        }
    }
    BasicScaffold {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // 顶部操作按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // With 3 songs and 2 selected, one is unselected, so the label is 全选 (select all).
                // Once all 3 are selected it becomes 全不选 (select none). An empty list has no
                // unselected song, so it shows 全不选.
                val allSelectedText = if (musicList.any { !it.isSelected }) "全选" else "全不选"
                Text(
                    allSelectedText,
                    modifier = Modifier
                        .clickableWithoutIndication {
                            // updateSelectAll is launched in the page's coroutine scope, so the
                            // work is cancelled if the page leaves composition.
                            scope.launch {
                                // Receives the same list and vm, so whatever it changes in
                                // musicList is what the count and rows below read on the next
                                // recomposition.
                                updateSelectAll(musicList, vm)
                            }
                        }
                        .weight(1f)
                        .padding(start = 15.dp)
                )
                // Recounted on each recomposition, for example 已选定2首 when two flags are true. It
                // depends on slot replacement or another state change to refresh.
                Text(
                    "已选定" + musicList.count { it.isSelected } + "首",
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center
                )
                Text(
                    "完成",
                    modifier = Modifier
                        .weight(1f)
                        .clickableWithoutIndication {
                            // Only pops the page; the selection is left in place until the
                            // DisposableEffect's onDispose clears it when the page leaves
                            // composition.
                            navController.popBackStack()
                        }
                        .padding(end = 15.dp),
                    textAlign = TextAlign.End
                )
            }
            // weight(1f) lets the list take whatever height is left between the top row and the
            // fixed 120.dp bottom bar.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // Built by index so the click handler can write back to the same slot; `it` is the
                // item as read in this composition.
                items(musicList.size) { index ->
                    val it = musicList[index]
                    Row(
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .padding(horizontal = 15.dp, vertical = 5.dp)
                            .fillMaxWidth()
                            .wrapContentHeight()
                    ) {
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .height(IntrinsicSize.Min)
                        ) {
                            // Null or empty gives "_". Otherwise each name is appended with a
                            // leading space, so names Pop and Rock give " Pop Rock", with the
                            // leading space kept.
                            val classifications =
                                if (it.classifications.isNullOrEmpty()) "_" else {
                                    var classificationsString = ""
                                    it.classifications?.forEach { classification ->
                                        classificationsString += " ${classification.name}"
                                    }
                                    classificationsString
                                }
                            // A filled icon marks a selected song and an outlined one an
                            // unselected song; the tint below repeats the same split with FF00ECC7
                            // versus Black999.
                            val imageVector =
                                if (it.isSelected) Icons.Default.CheckCircle else Icons.Outlined.CheckCircle
                            Row(
                                modifier = Modifier
                                    .wrapContentHeight()
                                    .clickableWithoutIndication {
                                        // Writes a toggled copy into the slot rather than flipping
                                        // the flag in place, so the list sees an assignment. It
                                        // copies the `it` captured at composition, so a tap flips
                                        // the state this row last showed.
                                        musicList[index] = it.copy(isSelected = !it.isSelected)
                                    },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    imageVector = imageVector,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    colorFilter = ColorFilter.tint(
                                        if (it.isSelected) FF00ECC7 else Black999
                                    )
                                )
                                HSpacer(space = 10.dp)
                                Column() {
                                    Text(
                                        it.name,
                                        modifier = Modifier.weight(1f),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Normal,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                    // The classification line can be longer than the row, so it
                                    // goes through MarqueeText, while the name above is cut to one
                                    // line with an ellipsis.
                                    MarqueeText(
                                        classifications,
                                        Modifier
                                            .wrapContentWidth()
                                            .height(IntrinsicSize.Min),
                                        fontSize = 10.sp,
                                        color = Black666
                                    )
                                }
                            }
                            VSpacer(space = 5.dp)
                        }
                    }
                }
            }
            // The whole 120.dp bar is the tap target. With nothing selected it shows the toast
            // 请选择要操作的歌曲 (choose songs to act on) instead of opening the dialog.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(customColorTheme.current.whiteAndBlack)
                    .height(120.dp)
                    .clickableWithoutIndication {
                        if (musicList.any { it.isSelected }) {
                            showAddMusicDialog.value = true
                        } else {
                            toast("请选择要操作的歌曲")
                        }
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    imageVector = Icons.Default.Add, contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    colorFilter = ColorFilter.tint(
                        customColorTheme.current.blackAndWhite
                    )
                )
                VSpacer(space = 5.dp)
                Text("添加到", fontSize = 12.sp)
            }
        }
        // Receives vm, not the page's list. onAddSongListDialogShow only raises the second flag,
        // and onDismiss clears only this dialog's flag.
        AddMusicToSongListDialog(
            vm = vm,
            show = showAddMusicDialog.value,
            onAddSongListDialogShow = {
                showAddSongListDialog.value = true
            },
            onDismiss = {
                showAddMusicDialog.value = false
            }
        )

        // The second argument is the close callback; it lowers only this dialog's flag and leaves
        // showAddMusicDialog as it was.
        AddSongListDialog(
            showAddSongListDialog.value,
            {
                showAddSongListDialog.value = false
            }
        )
    }
}
