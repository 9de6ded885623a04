/*
 * Draws the mini player bar from the shared player state in CommonViewModel, which is collected as
 * lifecycle-aware Compose state so each emission recomposes the bar. When the music list has
 * tracks, it shows a gradient pill with the current track's cover and name, a play/pause button
 * and a menu button. Tapping the bar opens the "PLAY" route, the play/pause button calls vm.pause
 * or vm.play, and the menu button flips vm.showPlayingMusicList. PlayListDialog, composed after
 * the bar with the same vm, reads that flag.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.dialog.PlayListDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.ui.theme.Black
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.FFA2C2FE
import com.valratro.music.utils.toast

@Composable
fun PlayControlWidget(
    vm: CommonViewModel,
    viewModelCollection: CollectionViewModel = hiltViewModel(),
    navController: NavHostController?
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val musicList by vm.musicList.collectAsStateWithLifecycle()
    val isPlaying by vm.isPlaying.collectAsStateWithLifecycle()
    val showPlayingMusicList = vm.showPlayingMusicList.collectAsStateWithLifecycle().value
    val currentPlayPosition by vm.currentPlayPosition.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()

    // The bar is drawn only for a non-empty list, so the indexing below always has an element to
    // read; PlayListDialog is composed whether or not this branch runs.
    if (musicList.isNotEmpty())
        Row(
            modifier = Modifier.height(IntrinsicSize.Min).fillMaxWidth()
                .clickableWithoutIndication {
                    // With a null navController, tapping the bar does nothing.
                    navController?.navigate("PLAY")
                }
                .clip(RoundedCornerShape(topEndPercent = 50, bottomEndPercent = 50))
                .background(Brush.horizontalGradient(listOf(FF00ECC7, FFA2C2FE))),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            // The current track comes from indexing the list with the position converted to Int,
            // for example position 2 selects the third entry.
            AsyncImage(
                model = musicList[currentPlayPosition.toInt()].dealNullableCoverFilePath,
                contentDescription = null,
                modifier = Modifier.fillMaxHeight().aspectRatio(1f, false)
                    .clip(RoundedCornerShape(0.dp)),
                contentScale = ContentScale.Crop
            )
            HSpacer(5.dp)
            Text(
                musicList[currentPlayPosition.toInt()].name,
                fontSize = 14.sp
            )
            // The weighted spacer takes all leftover width, which pushes the control row to the
            // right end of the bar.
            Spacer(Modifier.weight(1f))
            Row(
                Modifier.wrapContentWidth().padding(horizontal = 0.dp, vertical = 5.dp),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically
            ) {
                // A plain local copy fixes the playing flag read in this composition, so the click
                // lambda and the icon choice agree on one value.
                val isPlaying = isPlaying
                Image(
                    painterResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                        .clickableWithoutIndication {
                            // The icon switches only when vm.isPlaying emits a new value after
                            // pause or play.
                            if(isPlaying)
                                vm.pause()
                            else
                                vm.play()
                        },
                    colorFilter = ColorFilter.tint(Black)
                )
                HSpacer(10.dp)
                Image(
                    imageVector = Icons.Default.Menu,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp).clickableWithoutIndication {
                        if (musicList.isNotEmpty()) {
                            // Flipping the flow's value shows or hides PlayListDialog, which reads
                            // the same vm.
                            vm.showPlayingMusicList.value = !vm.showPlayingMusicList.value
                        } else {
                            "当前播放列表为空".toast()
                        }
                    }
                )
                HSpacer(15.dp)
            }
        }
    // The dialog sits outside the non-empty check, so it stays composed even when the bar is
    // hidden.
    PlayListDialog(vm,navController!!,viewModelCollection)
}
