/*
 * Draws the home tab. It collects HomeViewModel's content flows and CommonViewModel's playback
 * state as lifecycle-aware state, and on first composition starts every load at once. The layout
 * is a search pill, then a weighted LazyColumn of banners, two music sections capped at three
 * rows, and horizontal scene and album strips, with the mini player pinned below. Tapping a music
 * row replaces vm's playlist with that section's whole list and opens PLAY. Each section's icon
 * decides between pausing, resuming or starting its list from isPlaying and playListType. The
 * upgrade dialog follows vmHome's needShowUpgradeDialog flag, and both of its close paths call
 * dismissUpgradeDialog.
 */
package com.valratro.music.modules.home

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.valratro.music.BuildConfig
import com.valratro.music.R
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.PlayListType
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.modules.songlist.MusicListType
import com.valratro.music.ui.theme.Black333
import com.valratro.music.ui.theme.Black666
import com.valratro.music.ui.theme.White
import com.valratro.music.widgets.Banner
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.DoublePressedExit
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.HomePlayStateIcon
import com.valratro.music.widgets.PlayControlWidget
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * The home tab (route HOME): search entry, banners, the ranking and new-music sections with their
 * play-state icons, scenes, recommended albums, the mini player and the upgrade notice.
 */
@Composable
fun HomePage(
    navController: NavHostController,
    vm: CommonViewModel,
    vmHome: HomeViewModel = hiltViewModel(),
    viewModelCollection: CollectionViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes afterwards, so every read below sees the latest value once the screen is visible.
    val banners by vmHome.banners.collectAsStateWithLifecycle()
    val rankings by vmHome.rankings.collectAsStateWithLifecycle()
    val newMusics by vmHome.newMusics.collectAsStateWithLifecycle()
    val sceneList by vmHome.sceneList.collectAsStateWithLifecycle()
    val albumList by vmHome.albumList.collectAsStateWithLifecycle()
    val isLoading by vmHome.isLoading.collectAsStateWithLifecycle()
    val needShowUpgradeDialog by vmHome.needShowUpgradeDialog.collectAsStateWithLifecycle()
    val onlineVersion by vmHome.onlineVersion.collectAsStateWithLifecycle()
    // isPlaying and playListType are read together. Only the section whose PlayListType matches
    // the current list shows its icon as playing.
    val isPlaying by vm.isPlaying.collectAsStateWithLifecycle()
    val playListType by vm.playListType.collectAsStateWithLifecycle()

    // The effect keyed on Unit runs each time HomePage enters composition. Each load runs in its
    // own child coroutine, so a slow request does not hold back the others. All of them are
    // cancelled if the page leaves composition.
    LaunchedEffect(Unit) {
        launch { vmHome.banner() }
        launch { vmHome.byRankings() }
        launch { vmHome.getNewMusicList() }
        launch { vmHome.getSceneList() }
        launch { vmHome.getAlbumList() }
        // The installed version name goes to the check. Whether the dialog appears depends only on
        // needShowUpgradeDialog.
        launch { vmHome.getLastVersion(BuildConfig.VERSION_NAME) }
    }
    // The as? cast makes the exit callback do nothing when the context is not an Activity.
    DoublePressedExit { (context as? Activity)?.finish() }

    // The icon of a section shows pause while that section's list is the one playing.
    @Composable
    fun SectionTitle(title: String, list: List<MusicModel>, type: PlayListType, onMore: () -> Unit) {
        // For example, with the ranking list playing, the Ranking title shows pause and the
        // NEW_MUSIC title does not.
        val sectionPlaying = isPlaying && playListType == type
        Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Black333)
            HSpacer(10.dp)
            HomePlayStateIcon(sectionPlaying) {
                // There are three cases. If this section is playing, tapping pauses it. If this
                // section's list is loaded but paused, tapping resumes it with play. Otherwise
                // tapping starts this section's list from index 0. With an empty list and no
                // matching loaded list, nothing happens.
                if (sectionPlaying) vm.pause()
                else if (playListType == type && vm.musicList.value.isNotEmpty()) vm.play()
                else if (list.isNotEmpty()) vm.setMusicList(list, 0, type)
            }
            Spacer(Modifier.weight(1f))
            // onMore opens the full list for the section.
            Text("更多", fontSize = 14.sp, color = Black666, modifier = Modifier.clickableWithoutIndication(onMore))
        }
    }

    // BasicScaffold receives isLoading from vmHome.
    BasicScaffold(isLoading = isLoading) {
        Column(Modifier.fillMaxHeight().padding(bottom = 56.dp)) {
            // Modifier order matters here. The outer padding is a margin outside the pill, clip
            // and background draw the pill, the click area covers the pill only, and the last
            // padding insets the icon and text inside it.
            Row(
                Modifier
                    .padding(15.dp)
                    .fillMaxWidth()
                    .clip(CircleShape)
                    .background(Black333.copy(alpha = 0.1f))
                    .clickableWithoutIndication { navController.navigate("SEARCH") }
                    .padding(horizontal = 15.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(painterResource(R.drawable.ic_search), null, Modifier.size(20.dp))
                HSpacer(10.dp)
                Text("搜索", color = Black666)
            }
            // weight(1f) lets the list take all height left between the search pill and the player
            // widget.
            LazyColumn(Modifier.weight(1f).padding(horizontal = 15.dp)) {
                // The banner item is added only when banners are present, so no empty 150dp box is
                // laid out.
                if (banners.isNotEmpty()) item {
                    Banner(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(150.dp)
                            .clip(RoundedCornerShape(10.dp)),
                        banners = banners
                    ) {
                        // Banner calls this content lambda for each banner, passed as it, and the
                        // image fills and crops to the clipped area.
                        AsyncImage(
                            model = it.realFilePath,
                            contentDescription = it.name,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                item {
                    SectionTitle(MusicListType.Ranking.typeName, rankings, PlayListType.Ranking) {
                        navController.navigate("MUSIC_LIST/${MusicListType.Ranking.name}")
                    }
                }
                // minOf shows at most three rows and fewer if the list is shorter. With ten
                // rankings, rows 0 to 2 appear, and tapping row 2 calls setMusicList(rankings, 2,
                // Ranking) with all ten songs, so playback can continue past the third.
                items(minOf(rankings.size, 3)) { i ->
                    MusicRow(i, rankings[i]) {
                        // The list is set on vm before navigating to PLAY.
                        vm.setMusicList(rankings, i, PlayListType.Ranking); navController.navigate("PLAY")
                    }
                }
                item {
                    SectionTitle(MusicListType.NewMusic.typeName, newMusics, PlayListType.NEW_MUSIC) {
                        navController.navigate("MUSIC_LIST/${MusicListType.NewMusic.name}")
                    }
                }
                // The same three-row cap applies, with PlayListType.NEW_MUSIC as the list type.
                items(minOf(newMusics.size, 3)) { i ->
                    MusicRow(i, newMusics[i]) {
                        vm.setMusicList(newMusics, i, PlayListType.NEW_MUSIC); navController.navigate("PLAY")
                    }
                }
                item {
                    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("场景", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Black333)
                        Spacer(Modifier.weight(1f))
                        Text("更多", fontSize = 14.sp, color = Black666,
                            modifier = Modifier.clickableWithoutIndication { navController.navigate("SCENE") })
                    }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Every scene is composed as it scrolls in, with no cap on the count.
                        items(sceneList.size) { i ->
                            val scene = sceneList[i]
                            Box(
                                Modifier
                                    .size(90.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickableWithoutIndication {
                                        // The scene id and the name, passed through encodeString,
                                        // become two path segments of the route.
                                        navController.navigate("SCENE_MUSIC_LIST/${scene.id}/${scene.name.encodeString}")
                                    },
                                contentAlignment = Alignment.BottomCenter
                            ) {
                                AsyncImage(
                                    model = scene.coverFile?.realFilePath ?: R.drawable.ic_scene,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                                // The name is composed after the image, so it is drawn on top of
                                // it at the bottom centre because of the Box's contentAlignment.
                                Text(scene.name, color = White, fontSize = 12.sp)
                            }
                        }
                    }
                }
                item {
                    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("专辑推荐", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Black333)
                        Spacer(Modifier.weight(1f))
                        Text("更多", fontSize = 14.sp, color = Black666,
                            modifier = Modifier.clickableWithoutIndication { navController.navigate("ALBUM_LIST") })
                    }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(albumList.size) { i ->
                            val album = albumList[i]
                            Column(
                                Modifier
                                    .width(100.dp)
                                    .clickableWithoutIndication {
                                        // The album route carries three segments, in this order:
                                        // id, encoded name and singerId.
                                        navController.navigate("ALBUM_DETAIL/${album.id}/${album.name.encodeString}/${album.singerId}")
                                    }
                            ) {
                                AsyncImage(
                                    model = album.coverFile.realFilePath,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(100.dp)
                                        .clip(RoundedCornerShape(10.dp)),
                                    contentScale = ContentScale.Crop
                                )
                                // Album names are kept to one line, with an ellipsis at the 100dp
                                // width.
                                Text(album.name, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                    // This spacer sits inside the last item, so it also scrolls as the list's
                    // bottom gap.
                    VSpacer(10.dp)
                }
            }
            // The player widget is outside the LazyColumn, so it stays fixed while the list
            // scrolls.
            Box(Modifier.padding(horizontal = 15.dp)) {
                PlayControlWidget(vm, viewModelCollection, navController)
            }
        }
        // The dialog is composed after the content Column, so it draws over the page when shown.
        // Both the dismiss callback and the button clear the flag in vmHome.
        BasicDialog(show = needShowUpgradeDialog, onDismiss = { vmHome.dismissUpgradeDialog() }) {
            Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("发现新版本 $onlineVersion", fontSize = 16.sp)
                VSpacer(20.dp)
                BasicButton(
                    modifier = Modifier.clickableWithoutIndication { vmHome.dismissUpgradeDialog() },
                    text = "知道了",
                    width = 120.dp
                )
            }
        }
    }
}

@Composable
private fun MusicRow(index: Int, music: MusicModel, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickableWithoutIndication(onClick)
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is the zero-based index plus one, so the first row reads 1.
        Text((index + 1).toString(), color = Black333, fontSize = 16.sp)
        HSpacer(10.dp)
        AsyncImage(
            model = music.dealNullableCoverFilePath,
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(5.dp)),
            contentScale = ContentScale.Crop
        )
        HSpacer(10.dp)
        Text(music.name, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
