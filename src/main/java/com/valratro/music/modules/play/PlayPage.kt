/*
 * Renders the now-playing screen by collecting the player state that CommonViewModel exposes as
 * flows and sending every control back through that same view model. The current track is found by
 * indexing musicList with currentPlayPosition, and EmptyPage replaces the player whenever that
 * lookup finds nothing. The slider writes into vm.progress and vm.isSeekMoving while it is
 * dragged, and seeks the media controller only when the drag ends. The heart uses a local
 * remembered flag keyed to the track id, which is read again after the collection view model's
 * toggle returns.
 */
package com.valratro.music.modules.play

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.Player
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.dialog.PlayListDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.ui.theme.Red
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.VSpacer
import com.valratro.music.widgets.lyric.LyricWidget
import com.valratro.music.widgets.lyric.toLrcTimeString
import kotlinx.coroutines.launch

/**
 * Now playing (route PLAY), drawn from the shared CommonViewModel: the current track, its lyrics,
 * the progress slider, play mode, previous / play-pause / next, the queue dialog and the favourite.
 */
@Composable
fun PlayPage(
    navController: NavHostController,
    vm: CommonViewModel,
    viewModelCollection: CollectionViewModel = hiltViewModel(),
) {
    // Scope tied to this composition: a favourite toggle still running when the page leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so these
    // values hold still in the background and catch up on return.
    val musicList by vm.musicList.collectAsStateWithLifecycle()
    val currentPlayPosition by vm.currentPlayPosition.collectAsStateWithLifecycle()
    val currentMediaTitle by vm.currentMediaTitle.collectAsStateWithLifecycle()
    val isPlaying by vm.isPlaying.collectAsStateWithLifecycle()
    val progress by vm.progress.collectAsStateWithLifecycle()
    val duration by vm.duration.collectAsStateWithLifecycle()
    val playMode by vm.playMode.collectAsStateWithLifecycle()
    val lyricList by vm.lyricList.collectAsStateWithLifecycle()
    // getOrNull turns an out-of-range position into null instead of throwing, for example position
    // 5 with a 3-track list or any position with an empty list, and null leads to EmptyPage below.
    val music = musicList.getOrNull(currentPlayPosition)
    // toggleFavorite flips the flag on the item itself, which Compose does not observe.
    var favorite by remember(music?.id) { mutableStateOf(music?.isFavorite == true) }

    // The title prefers currentMediaTitle, then the track name, then an empty string, so it has a
    // value even when no track is loaded.
    BasicScaffold(
        topAppBar = {
            BasicAppBar(title = currentMediaTitle ?: music?.name ?: "") { navController.popBackStack() }
        }
    ) {
        if (music == null) {
            EmptyPage()
        } else Column(
            Modifier.padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            VSpacer(20.dp)
            // The 220 dp disc and the 140 dp round cover share one centred Box, so the cover sits
            // in the middle with a 40 dp ring of disc showing on each side ((220 - 140) / 2).
            Box(contentAlignment = Alignment.Center) {
                Image(
                    painter = painterResource(R.drawable.ic_play_disk),
                    contentDescription = null,
                    modifier = Modifier.size(220.dp)
                )
                // Crop scales the cover to fill the 140 dp circle without stretching and cuts off
                // what overflows.
                AsyncImage(
                    model = music.dealNullableCoverFilePath,
                    contentDescription = null,
                    modifier = Modifier
                        .size(140.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
            VSpacer(10.dp)
            // weight(1f) gives the lyrics all the height left after the fixed parts, which keeps
            // the slider and controls at the bottom.
            LyricWidget(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                mediaController = vm.mediaController,
                lrcLines = lyricList
            )
            // Both the value and the range use duration clamped to at least 1, so a zero or
            // negative duration still gives the valid range 0..1 with the value inside it;
            // progress 5000 with duration 0 is clamped to 1 and shows a full bar. When the drag
            // ends, the seek uses the last dragged value held in vm.progress, and isSeekMoving is
            // cleared only after the seek has been issued. With no media controller the seek is
            // skipped, but the flag is still cleared.
            Slider(
                value = progress.toFloat().coerceIn(0f, duration.coerceAtLeast(1L).toFloat()),
                valueRange = 0f..duration.coerceAtLeast(1L).toFloat(),
                onValueChange = {
                    // While dragging, the progress updates stop overwriting the thumb.
                    vm.isSeekMoving.value = true
                    vm.progress.value = it.toLong()
                },
                onValueChangeFinished = {
                    vm.mediaController?.seekTo(vm.progress.value)
                    vm.isSeekMoving.value = false
                }
            )
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                Text(progress.toLrcTimeString(), fontSize = 12.sp)
                // The total is clamped at 0, so a negative duration prints as zero.
                Text(duration.coerceAtLeast(0L).toLrcTimeString(), fontSize = 12.sp)
            }
            VSpacer(10.dp)
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically
            ) {
                // The mode button switches only between REPEAT_MODE_ONE and REPEAT_MODE_ALL: any
                // other mode, REPEAT_MODE_OFF included, shows the Repeat icon, and a tap then sets
                // ONE.
                Icon(
                    if (playMode == Player.REPEAT_MODE_ONE) Icons.Default.RepeatOne else Icons.Default.Repeat,
                    contentDescription = "play mode",
                    modifier = Modifier
                        .size(30.dp)
                        .clickableWithoutIndication {
                            vm.setPlayMode(
                                if (playMode == Player.REPEAT_MODE_ONE) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_ONE
                            )
                        }
                )
                Icon(
                    Icons.Default.SkipPrevious,
                    contentDescription = "previous",
                    modifier = Modifier
                        .size(36.dp)
                        .clickableWithoutIndication { vm.previous() }
                )
                // Icon, description and action all read the same collected isPlaying, so they
                // change together when the player reports a new state.
                Image(
                    painterResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play),
                    contentDescription = if (isPlaying) "pause" else "play",
                    modifier = Modifier
                        .size(50.dp)
                        .clickableWithoutIndication { if (isPlaying) vm.pause() else vm.play() }
                )
                Icon(
                    Icons.Default.SkipNext,
                    contentDescription = "next",
                    modifier = Modifier
                        .size(36.dp)
                        .clickableWithoutIndication { vm.next() }
                )
                // The queue opens through a flag on the shared view model instead of local dialog
                // state.
                Icon(
                    Icons.Default.Menu,
                    contentDescription = "queue",
                    modifier = Modifier
                        .size(30.dp)
                        .clickableWithoutIndication { vm.showPlayingMusicList.value = true }
                )
                Icon(
                    if (favorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "favorite",
                    tint = Red,
                    modifier = Modifier
                        .size(30.dp)
                        .clickableWithoutIndication {
                            scope.launch {
                                toggleFavorite(viewModelCollection, musicList, currentPlayPosition)
                                // Read again in the same coroutine after toggleFavorite returns,
                                // so the heart shows the item's flag as the toggle left it.
                                favorite = musicList.getOrNull(currentPlayPosition)?.isFavorite == true
                            }
                        }
                )
            }
            VSpacer(30.dp)
        }
        // Composed outside the if/else, so the queue dialog is present on both the empty page and
        // the player.
        PlayListDialog(vm, navController, viewModelCollection)
    }
}
