/*
 * Shows a scrollable song list for either new music or the rankings, depending on `musicListType`,
 * with numbered rows, a pinned play-all header and a favourite toggle per song. On first
 * composition `getInitData` asks `HomeViewModel` to load the chosen list, and the page collects
 * the matching flow together with `isLoading`, which drives the scaffold. Tapping the header or a
 * row hands the whole list and a start index to `CommonViewModel.setMusicList`, then navigates to
 * the "PLAY" route. Tapping a heart launches `toggleFavoriteAndReloadMusicList` with both view
 * models, the song and the list type.
 */
package com.valratro.music.modules.songlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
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
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.modules.home.HomeViewModel
import com.valratro.music.ui.theme.Black333
import com.valratro.music.ui.theme.Black666
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.Red
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.MarqueeText
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * Only `MusicListType.NewMusic` calls `getNewMusicList`, and every other type falls through to
 * `byRankings`. A new enum value would therefore load rankings unless this branch and the flow
 * choice in `MusicListPage` are changed together.
 */
internal suspend fun getInitData(musicListType: MusicListType, vmHome: HomeViewModel) {
    if (musicListType == MusicListType.NewMusic) vmHome.getNewMusicList() else vmHome.byRankings()
}

@Composable
fun MusicListPage(
    musicListType: MusicListType = MusicListType.NewMusic,
    navController: NavHostController? = null,
    vm: CommonViewModel,
    viewModelCollection: CollectionViewModel = hiltViewModel(),
    vmHome: HomeViewModel = hiltViewModel()
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val isLoading by vmHome.isLoading.collectAsStateWithLifecycle()
    // The flow picked here must match the loader picked in `getInitData`, otherwise the page would
    // show a list that was never requested. Both use the same NewMusic-or-else test.
    val collectList by if (musicListType == MusicListType.NewMusic) {
        vmHome.newMusics.collectAsStateWithLifecycle()
    } else {
        vmHome.rankings.collectAsStateWithLifecycle()
    }

    // The `Unit` key makes this run once each time the page enters composition. A later change of
    // `musicListType` on the same instance does not reload the data.
    LaunchedEffect(Unit) { getInitData(musicListType, vmHome) }

    BasicScaffold(
        isLoading = isLoading,
        topAppBar = {
            BasicAppBar(title = "", backIcon = Icons.AutoMirrored.Filled.ArrowBack) { navController?.popBackStack() }
        }
    ) {
        Column(Modifier.padding(horizontal = 15.dp)) {
            VSpacer(10.dp)
            Text(text = musicListType.typeName, fontSize = 18.sp)
            VSpacer(10.dp)
            // While the collected list is empty, including before the first load returns,
            // `EmptyPage` is shown instead. `weight(1f)` gives the `LazyColumn` only the height
            // left under the title, so it scrolls within the page.
            if (collectList.isNotEmpty()) LazyColumn(Modifier.weight(1f)) {
                // The play-all row stays pinned at the top while the list scrolls. Its background
                // colour is set so that rows scrolling underneath do not show through it.
                stickyHeader {
                    Row(
                        Modifier
                            .clickableWithoutIndication {
                                // Index 0 starts playback at the first song. The list is set
                                // before navigating so that the play page has it available when it
                                // opens.
                                vm.setMusicList(collectList, 0); navController?.navigate("PLAY")
                            }
                            .fillParentMaxWidth()
                            .background(MaterialTheme.colors.background)
                            .wrapContentHeight(Alignment.CenterVertically),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            Modifier
                                .wrapContentSize()
                                .clip(RoundedCornerShape(8.dp))
                                .background(FF00ECC7)
                                .padding(horizontal = 5.dp, vertical = 2.dp),
                            contentAlignment = Alignment.Center
                        ) { Image(Icons.Default.PlayArrow, null, Modifier.size(20.dp)) }
                        HSpacer(5.dp)
                        // The count is the current list size, so a list of 20 songs shows 20 in
                        // the label.
                        Text(text = "全部播放(${collectList.size})")
                        Spacer(Modifier.weight(1f))
                    }
                }
                // Rows are built by position, and `index` serves both as the shown rank and as the
                // start position passed to the player.
                items(collectList.size) { index ->
                    val musicModel = collectList[index]
                    Row(
                        Modifier
                            .padding(top = 10.dp)
                            .clickableWithoutIndication {
                                // Tapping the third row passes index 2, so playback starts at that
                                // song while the rest of the list stays queued.
                                vm.setMusicList(collectList, index); navController?.navigate("PLAY")
                            }
                            .padding(horizontal = 15.dp, vertical = 5.dp)
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Rank numbers are one-based, so the row at index 0 shows 1.
                        Text(
                            text = (index + 1).toString(),
                            modifier = Modifier
                                .wrapContentWidth()
                                .height(IntrinsicSize.Min)
                                .align(Alignment.CenterVertically),
                            color = Black333, fontSize = 16.sp
                        )
                        HSpacer(10.dp)
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .height(IntrinsicSize.Min)
                        ) {
                            Row(
                                Modifier.wrapContentHeight(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(
                                    Modifier
                                        .wrapContentHeight()
                                        .weight(1f)
                                        .align(Alignment.CenterVertically)
                                ) {
                                    Text(
                                        text = musicModel.name,
                                        modifier = Modifier.weight(1f),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                    VSpacer(5.dp)
                                    // When `classifications` is null or empty, "_" is shown
                                    // instead of a blank line. Otherwise each name is appended
                                    // with a leading space, so the names Pop and Rock give " Pop
                                    // Rock".
                                    MarqueeText(
                                        text = musicModel.classifications
                                            ?.takeIf { it.isNotEmpty() }
                                            ?.let {
                                                var classStr = ""
                                                for (mClass in it) classStr += " ${mClass.name}"
                                                classStr
                                            }
                                            ?: "_",
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .height(IntrinsicSize.Min),
                                        fontSize = 12.sp, color = Black666
                                    )
                                }
                                // The filled or outlined heart reflects `isFavorite` on the model
                                // in the currently collected list. It changes only when the view
                                // model emits a new list.
                                Image(
                                    if (musicModel.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    null,
                                    Modifier
                                        .clickableWithoutIndication {
                                            // `scope` comes from `rememberCoroutineScope`, so this
                                            // work is tied to the page's composition and is
                                            // cancelled if the page leaves it. That allows the
                                            // suspend call to run from a click handler, which is
                                            // not itself a coroutine.
                                            scope.launch {
                                                toggleFavoriteAndReloadMusicList(viewModelCollection, musicModel, musicListType, vmHome)
                                            }
                                        }
                                        .size(30.dp)
                                        .padding(5.dp),
                                    colorFilter = ColorFilter.tint(Red),
                                )
                            }
                            VSpacer(5.dp)
                        }
                    }
                }
            }
            else EmptyPage()
        }
    }
}
