/*
 * Shows the current play queue as a 400dp panel anchored to the bottom of a dialog, whose
 * visibility is driven by the showPlayingMusicList flag in CommonViewModel. The list, the playing
 * position and that flag are read as lifecycle-aware state, so the rows and their highlight
 * recompose when the view model changes them. When the panel opens, scrollToCurrent brings the
 * playing row into view through the LazyListState that the LazyColumn also uses. Tapping a row
 * closes the dialog, hands the whole list and the tapped index to setMusicList and goes to the
 * "PLAY" route. The heart toggles a favorite through CollectionViewModel, and the plus icon opens
 * "SELECT_SONG".
 */
package com.valratro.music.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.modules.play.toggleFavorite
import com.valratro.music.ui.theme.FF00ECCB
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.red
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import com.valratro.music.widgets.dialogMarginZero
import com.valratro.music.widgets.lottie.PlayStatusWidget
import kotlinx.coroutines.launch

@Composable
fun PlayListDialog(
    vm:CommonViewModel,
    navController: NavController,
    viewModelCollection: CollectionViewModel,
){
    // Collection runs only while the lifecycle is at least STARTED, so the dialog does not keep
    // collecting in the background.
    val musicList by vm.musicList.collectAsStateWithLifecycle()
    val showPlayingMusicList by vm.showPlayingMusicList.collectAsStateWithLifecycle()
    val currentPlayPosition by vm.currentPlayPosition.collectAsStateWithLifecycle()
    // This one LazyListState is shared by the LazyColumn and the scroll call in LaunchedEffect,
    // which is what lets that call move the visible list.
    val state = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    BasicDialog(
        show = showPlayingMusicList,
        onDismiss = { vm.showPlayingMusicList.value = false },
        contentAlignment = Alignment.BottomCenter,
        properties = DialogProperties(
            dismissOnClickOutside = true,
        )
    ) {
        // With Unit as the key, the effect runs once when this content enters composition and does
        // not run again when currentPlayPosition later changes, so it scrolls to the position read
        // at that first composition.
        LaunchedEffect(key1 = Unit) {
            // 对话框显示时定位
            scrollToCurrent(state, currentPlayPosition)
        }
        Box(Modifier.fillMaxSize()){
            // The order of the modifiers matters: clip comes before background so that only the
            // top corners are rounded, and the 10dp padding comes after background so it falls
            // inside the coloured area.
            Column(
                Modifier
                    .fillMaxWidth()
                    .height(400.dp)
                    .padding(dialogMarginZero)
                    .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                    .background(customColorTheme.current.whiteAndBlack333)
                    .padding(10.dp)
                    .align(Alignment.BottomCenter),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier
                        .clickableWithoutIndication {
                            // This flips the same flag that feeds BasicDialog's show, so while the
                            // dialog is open this tap closes it.
                            vm.showPlayingMusicList.value = !vm.showPlayingMusicList.value
                        }
                        .align(Alignment.End),
                    colorFilter = ColorFilter.tint(customColorTheme.current.blackAndWhite)
                )
                VSpacer(10.dp)
                Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                    // The count comes from musicList.size, so it matches the number of rows the
                    // LazyColumn builds.
                    Text("当前播放列表(${musicList.size})")
                    Spacer(Modifier.weight(1f))
                    Image(
                        imageVector = Icons.Rounded.Add, contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clickableWithoutIndication {
                                navController?.navigate("SELECT_SONG")
                            },
                        colorFilter = ColorFilter.tint(customColorTheme.current.blackAndWhite)
                    )
                    HSpacer(10.dp)
                }

                VSpacer(10.dp)
                // weight(1f) gives the list whatever height of the 400dp column is left after the
                // close icon and the header row, and it scrolls inside that space.
                LazyColumn(Modifier.weight(1f),state = state) {
                    // The row index does two jobs: it is compared with currentPlayPosition for the
                    // highlight and passed to setMusicList as the start position.
                    items(musicList.size) { index ->
                        val item = musicList[index]
                        Row(
                            Modifier
                                .padding(top = 10.dp)
                                .clickableWithoutIndication {
                                    vm.showPlayingMusicList.value = !vm.showPlayingMusicList.value
                                    // The whole visible list is handed over with the tapped index,
                                    // so playback continues through this same list; the list keeps
                                    // the play-list type it already has.
                                    vm.setMusicList(musicList, index, needUpdatePlayListType = false)
                                    // launchSingleTop keeps repeated row taps from stacking
                                    // several PLAY destinations on the back stack.
                                    navController?.navigate("PLAY") {
                                        launchSingleTop = true
                                    }
                                }
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            verticalAlignment = Alignment.Top
                        ) {
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(IntrinsicSize.Min),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Row(
                                    modifier = Modifier.wrapContentHeight(),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The name stays on one line with an ellipsis and takes the
                                    // row's leftover width. The playing row is tinted FF00ECCB, so
                                    // with currentPlayPosition 2 only the third row changes
                                    // colour.
                                    Text(
                                        text = item.name,
                                        modifier = Modifier
                                            .weight(1f),
                                        color = if (currentPlayPosition == index) FF00ECCB else customColorTheme.current.blackAndWhite,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Normal,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                    )

                                    // The animated play status appears beside one row at most, the
                                    // one whose index equals currentPlayPosition. When that
                                    // position is negative, no row gets it.
                                    if (currentPlayPosition == index){
                                        PlayStatusWidget()
                                    }
                                    HSpacer(20.dp)
                                    // The filled or outlined heart is picked from item.isFavorite,
                                    // so after a toggle the icon only changes once musicList emits
                                    // an item with the new value.
                                    Image(
                                        imageVector = if (item.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .clickableWithoutIndication {
                                                // The call runs in the composition's coroutine
                                                // scope, so the click returns at once, and the work
                                                // is cancelled if the dialog leaves composition.
                                                scope.launch {
                                                    // The whole current list and the index are passed,
                                                    // not the single item, so toggleFavorite finds the
                                                    // song through the same indexing the rows use.
                                                    toggleFavorite(viewModelCollection, musicList, index)
                                                }
                                            }
                                            .size(30.dp)
                                            .padding(5.dp),
                                        colorFilter = ColorFilter.tint(red)
                                    )
                                }
                                VSpacer(5.dp)
                            }

                        }
                    }
                }
            }
        }
    }

}

/** Scrolls the play list to the playing row; a position below 0 (nothing playing) leaves it. */
suspend fun scrollToCurrent(state: LazyListState, position: Int) {
    // scrollToItem jumps straight to the row with no animation, which puts the playing song at the
    // top of the view as soon as the dialog opens.
    if (position >= 0) state.scrollToItem(position)
}
