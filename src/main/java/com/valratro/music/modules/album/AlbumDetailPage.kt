/*
 * Shows one album's detail screen: a cover stacked over a disk image, the album name, the singer
 * row, play-all and favourite buttons, and a numbered track list. Album and singer state come from
 * two view models and are loaded once when the page enters composition. Taps hand the album's
 * tracks, or one track's index, to the shared CommonViewModel before navigating to the "PLAY"
 * route. Per-track favourites go through CollectionViewModel, while the album favourite goes
 * through AlbumViewModel followed by a reload.
 */
package com.valratro.music.modules.album

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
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
import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.modules.singer.SingerViewModel
import com.valratro.music.ui.theme.black333
import com.valratro.music.ui.theme.black666
import com.valratro.music.ui.theme.red
import com.valratro.music.ui.theme.white
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Renders from id and singerId. The name parameter is not read in this body. navController may be
 * null, and every navigation call is null-safe, so taps that would navigate then do nothing.
 */
@Composable
fun AlbumDetailPage(
    navController: NavHostController? = null,
    vm: CommonViewModel,
    vmAlbum: AlbumViewModel = hiltViewModel(),
    vmSinger: SingerViewModel = hiltViewModel(),
    vmCollection: CollectionViewModel = hiltViewModel(),
    id: String,
    name: String,
    singerId: String,
) {
    // Reads the current album value; collectAsStateWithLifecycle collects only while the lifecycle
    // is at least STARTED and recomposes the page when a new value is emitted.
    val album = vmAlbum.albumModel.collectAsStateWithLifecycle().value
    // Singer state is separate from the album, so the singer row appears on its own whenever this
    // value becomes non-null.
    val singer = vmSinger.singer.collectAsStateWithLifecycle().value
    // Scope bound to this composition; coroutines launched from the click handlers below are
    // cancelled when the page leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the effect runs once per entry into composition, not on each
    // recomposition. The two loads are started as sibling coroutines and neither waits for the
    // other.
    LaunchedEffect(Unit) {
        async { vmAlbum.getAlbumDetail(id) }
        async { vmSinger.getSingerDetail(singerId) }
    }
    BasicScaffold(
        topAppBar = {
            BasicAppBar {
                // Back simply pops the navigation stack; nothing is saved or reset here.
                navController?.popBackStack()
            }
        }
    ) {
        // While the album state is null, only the empty placeholder is shown. Because the list is
        // built only once a value exists, the code below uses album without null checks.
        if (album == null) {
            EmptyPage()
        } else {
            // The header, the count line, the tracks and the bottom spacer all share one lazy
            // list, so the header scrolls away with the tracks.
            LazyColumn() {
                item {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        VSpacer(40.dp)
                        // Box children are drawn in order, so the cover added second sits on top
                        // of the disk image.
                        Box(modifier = Modifier.align(Alignment.CenterHorizontally), contentAlignment = Alignment.Center) {
                            // The disk takes half the width and is shifted 40dp right, while the
                            // cover takes 60% and is shifted 30dp left. As a result, the disk
                            // peeks out to the right of the cover.
                            Image(painter = painterResource(id = R.drawable.ic_play_disk), contentDescription = null, modifier = Modifier
                                .fillMaxWidth(0.5f)
                                .aspectRatio(1f)
                                .height(IntrinsicSize.Min)
                                .offset(x = 40.dp), contentScale = ContentScale.Crop)
                            // Coil loads the cover from its file path asynchronously. Crop fills
                            // the square, and the rounded clip is applied before sizing.
                            AsyncImage(
                                model = album.coverFile.realFilePath,
                                contentDescription = null,
                                modifier = Modifier
                                    .offset(x = (-30).dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .fillMaxWidth(0.6f)
                                    .height(IntrinsicSize.Min)
                                    .aspectRatio(1f),
                                contentScale = ContentScale.Crop
                            )
                        }
                        Column(modifier = Modifier.padding(horizontal = 30.dp)) {
                            VSpacer(40.dp)
                            Text(text = album.name, fontSize = 20.sp)
                            VSpacer(20.dp)
                            // The singer row is skipped entirely until the singer detail has
                            // loaded.
                            singer?.let { s ->
                                Row(
                                    modifier = Modifier.clickableWithoutIndication {
                                        // The route is built from the album's own singerId, not
                                        // from the singerId parameter used for loading. For
                                        // example, singerId "7" navigates to "SINGER/7".
                                        navController?.navigate("SINGER/${album.singerId}")
                                    },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    AsyncImage(
                                        model = s.avatarFile?.realFilePath,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(40.dp)
                                            .clip(CircleShape),
                                        contentScale = ContentScale.Crop
                                    )
                                    HSpacer(10.dp)
                                    Text(text = s.name)
                                }
                            }
                            VSpacer(20.dp)
                            Row(verticalAlignment = Alignment.Top) {
                                // Both buttons take weight 1f in the row, so they split the width
                                // equally around the 20dp spacer.
                                BasicButton(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(CircleShape)
                                        .clickableWithoutIndication {
                                            // With no tracks, the tap returns early, so the shared
                                            // list is left untouched and the player page is not
                                            // opened.
                                            if (album.musics.isEmpty()) return@clickableWithoutIndication
                                            // This replaces the shared play list with the album's
                                            // tracks, without passing an index.
                                            vm.setMusicList(album.musics)
                                            navController?.navigate("PLAY")
                                        },
                                    text = "全部播放",
                                    textColor = white,
                                    bgColor = black333
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.PlayArrow,
                                        contentDescription = null,
                                        tint = red
                                    )
                                }
                                HSpacer(20.dp)
                                BasicButton(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(CircleShape)
                                        .clickableWithoutIndication {
                                            // The album is favourited or unfavourited by its
                                            // current flag, then reloaded so the heart redraws;
                                            // launched in the composition's scope, which is
                                            // cancelled if the page leaves.
                                            scope.launch {
                                                // The branch is chosen from the album value captured
                                                // at this composition. After the reload emits a new
                                                // album, the page recomposes and the next tap sees
                                                // the updated flag.
                                                if (album.isFavorite) {
                                                    vmAlbum.unFavoriteAlbum(album.id) { vmAlbum.getAlbumDetail(album.id) }
                                                } else {
                                                    vmAlbum.favoriteAlbum(album.id) { vmAlbum.getAlbumDetail(album.id) }
                                                }
                                            }
                                        },
                                    text = "收藏",
                                    textColor = white,
                                    bgColor = black333
                                ) {
                                    Icon(
                                        imageVector = if (album.isFavorite) {
                                            Icons.Default.Favorite
                                        } else {
                                            Icons.Default.FavoriteBorder
                                        },
                                        contentDescription = null,
                                        tint = red
                                    )
                                }
                            }
                            VSpacer(20.dp)
                        }
                    }
                }
                // The count line is always shown, including "0" for an empty album.
                item {
                    Text(text = "${album.musics.size}首歌曲", modifier = Modifier.padding(15.dp))
                }
                // An empty album gets a single placeholder row instead of track items.
                if (album.musics.isNotEmpty()) {
                    // Items are addressed by position. The index i is used both for the displayed
                    // number and as the start position handed to the player.
                    items(album.musics.size) { i ->
                        val music = album.musics[i]
                        // The saved flag is tied to this item's position and starts from
                        // music.isFavorite. Once stored, it is kept across recompositions and
                        // configuration changes instead of being re-read from music.
                        var favorite by rememberSaveable { mutableStateOf(music.isFavorite) }
                        Row(
                            modifier = Modifier
                                .padding(top = 10.dp)
                                .clickableWithoutIndication {
                                    // Tapping a row loads the whole album and starts at this
                                    // track. For example, tapping the third row passes index 2.
                                    vm.setMusicList(album.musics, i)
                                    navController?.navigate("PLAY")
                                }
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Numbers are shown 1-based, so i = 0 displays "1".
                            Text(
                                text = (i + 1).toString(),
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .height(IntrinsicSize.Min)
                                    .align(Alignment.CenterVertically),
                                color = black333,
                                fontSize = 16.sp
                            )
                            HSpacer(10.dp)
                            Column(modifier = Modifier
                                .weight(1f)
                                .height(IntrinsicSize.Min)) {
                                Row(
                                    modifier = Modifier
                                        .wrapContentHeight(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(
                                        modifier = Modifier
                                            .wrapContentHeight()
                                            .weight(1f)
                                            .align(Alignment.CenterVertically)
                                    ) {
                                        Text(
                                            text = music.name,
                                            modifier = Modifier.weight(1f),
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                        )
                                        VSpacer(5.dp)
                                        // The line comes from the album rather than the track, so
                                        // every row shows the same singer. A null name shows as
                                        // empty text.
                                        Text(
                                            text = album.singerName ?: "",
                                            modifier = Modifier
                                                .wrapContentWidth()
                                                .height(IntrinsicSize.Min),
                                            color = black666,
                                            fontSize = 12.sp
                                        )
                                    }
                                    // Read in composable scope because composition locals cannot
                                    // be read inside click lambdas. Nothing below uses it.
                                    val context = LocalContext.current
                                    Image(
                                        imageVector = if (favorite) {
                                            Icons.Default.Favorite
                                        } else {
                                            Icons.Default.FavoriteBorder
                                        },
                                        contentDescription = null,
                                        modifier = Modifier
                                            .clickableWithoutIndication {
                                                // The call receives the target state (!favorite),
                                                // and the local flag is flipped only after it
                                                // returns. If the coroutine is cancelled first, the
                                                // icon keeps its old state.
                                                scope.launch {
                                                    // The server toggles the favourite; the flag flips
                                                    // once the call returns.
                                                    vmCollection.favorite(music.id, !favorite)
                                                    favorite = !favorite
                                                }
                                            }
                                            .size(30.dp)
                                            .padding(5.dp),
                                        colorFilter = ColorFilter.tint(red)
                                    )
                                    // This button adds the single track to the existing play queue
                                    // without replacing it or navigating.
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_add_play_list),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(40.dp)
                                            .padding(5.dp)
                                            .clickableWithoutIndication {
                                                // Append to the current play list unless it is already queued
                                                val list = vm.musicList.value
                                                // Duplicates are detected by id, not by object
                                                // identity. For example, a queue holding ids [3, 5]
                                                // rejects a track with id 5 and shows the first
                                                // toast.
                                                if (list.map { it.id }.contains(music.id)) {
                                                    toast("该歌曲在当前列表已存在")
                                                } else {
                                                    // The track is appended to the list object held by
                                                    // the shared view model's state before that same
                                                    // list is passed back to setMusicList.
                                                    list.add(music)
                                                    // After the append, size - 1 points at the new
                                                    // track. For example, a queue of 4 becomes 5, so
                                                    // index 4 is selected.
                                                    vm.setMusicList(list, vm.musicList.value.size - 1)
                                                    toast("已成功添加到播放列表")
                                                }
                                            },
                                    )
                                }
                                VSpacer(5.dp)
                            }
                        }
                    }
                } else {
                    // This is the placeholder row shown when the album has no tracks.
                    item { Text(text = "暂无歌曲列表", modifier = Modifier.padding(15.dp)) }
                }
                // A trailing 50dp spacer leaves room at the end of the list below the last row.
                item { VSpacer(50.dp) }
            }
        }
    }
}
