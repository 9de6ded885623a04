/*
 * Shows the songs of one scene, which SceneViewModel loads when the page first composes, and hands
 * playback to the shared CommonViewModel. The play-all row and each song row pass the whole scene
 * list with a start index to setMusicList and then navigate to the PLAY route, so the queue is
 * always the full scene. The heart goes through CollectionViewModel together with vmScene, and the
 * hearts redraw from vmScene's list when that list is emitted again.
 */
package com.valratro.music.modules.songlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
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
import com.valratro.music.modules.scene.SceneViewModel
import com.valratro.music.ui.theme.Black333
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.Red
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * Declared suspend, so callers run it in a coroutine such as the page's LaunchedEffect; the
 * results arrive through vmScene's musicList and isLoading flows.
 */
internal suspend fun getSceneInitData(vmScene: SceneViewModel, id: String) {
    vmScene.getSceneMusicList(id)
}

/**
 * The songs of one scene (route SCENE_MUSIC_LIST/{id}/{name}): play all, play from a row, and the
 * heart, which toggles the favourite and reloads the scene.
 */
@Composable
fun SceneMusicListPage(
    id: String,
    name: String,
    navController: NavHostController? = null,
    vm: CommonViewModel,
    viewModelCollection: CollectionViewModel = hiltViewModel(),
    vmScene: SceneViewModel = hiltViewModel()
) {
    // Scope tied to this composition, so a favourite toggle still running is cancelled when the
    // page leaves.
    val scope = rememberCoroutineScope()
    val isLoading by vmScene.isLoading.collectAsStateWithLifecycle()
    val musicList by vmScene.musicList.collectAsStateWithLifecycle()

    // Keyed on Unit, so the load runs once each time the page enters composition; recompositions
    // and a change of id don't restart it.
    LaunchedEffect(Unit) { getSceneInitData(vmScene, id) }

    // With no navController the back arrow does nothing, and the row taps below set the queue
    // without navigating.
    BasicScaffold(
        isLoading = isLoading,
        topAppBar = { BasicAppBar(title = "") { navController?.popBackStack() } }
    ) {
        Column(Modifier.padding(horizontal = 15.dp)) {
            VSpacer(10.dp)
            Text(text = name, fontSize = 18.sp)
            VSpacer(10.dp)
            // While the list is empty, including during the first load, EmptyPage is shown
            // instead; weight(1f) lets the list take the column's remaining height and scroll.
            if (musicList.isNotEmpty()) LazyColumn(Modifier.weight(1f)) {
                item {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickableWithoutIndication {
                                // Play all passes the whole list with start index 0, then opens
                                // PLAY by its plain route string.
                                vm.setMusicList(musicList, 0); navController?.navigate("PLAY")
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(FF00ECC7)
                                .padding(horizontal = 5.dp, vertical = 2.dp)
                        ) { Image(Icons.Default.PlayArrow, null, Modifier.size(20.dp)) }
                        HSpacer(5.dp)
                        // The label ends with the song count in brackets, such as (12) for twelve
                        // songs.
                        Text(text = "全部播放(${musicList.size})")
                    }
                }
                // Each row shows its 1-based number and passes its own 0-based index as the start
                // position; the row at index 4 shows 5 and starts playback at the fifth song.
                items(musicList.size) { index ->
                    val musicModel = musicList[index]
                    Row(
                        Modifier
                            .padding(top = 10.dp)
                            .clickableWithoutIndication {
                                vm.setMusicList(musicList, index); navController?.navigate("PLAY")
                            }
                            .padding(horizontal = 15.dp, vertical = 5.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = (index + 1).toString(), color = Black333, fontSize = 16.sp)
                        HSpacer(10.dp)
                        // weight(1f) gives the name the width between the number and the heart,
                        // cut to one line with an ellipsis.
                        Text(
                            text = musicModel.name,
                            modifier = Modifier.weight(1f),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // The click modifier comes before size and padding, so the whole 30 dp box
                        // takes taps while the icon is drawn in the 20 dp left inside the 5 dp
                        // padding.
                        Image(
                            if (musicModel.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            null,
                            Modifier
                                .clickableWithoutIndication {
                                    scope.launch {
                                        // Runs in the page scope; the heart reads
                                        // musicModel.isFavorite from vmScene's list, so it changes
                                        // only when that list is emitted again.
                                        toggleFavoriteAndReloadScene(viewModelCollection, musicModel, vmScene, id)
                                    }
                                }
                                .size(30.dp)
                                .padding(5.dp),
                            colorFilter = ColorFilter.tint(Red),
                        )
                    }
                }
            }
            else EmptyPage()
        }
    }
}
