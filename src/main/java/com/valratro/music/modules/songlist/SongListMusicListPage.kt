/*
 * Shows the musics of one song list and lets the user play, favourite or remove them. On first
 * composition the page asks SongListViewModel to load the detail for songListId, then redraws from
 * its songMenu state whenever that state changes. Taps on the sticky header or on a row hand the
 * whole music list and a start index to CommonViewModel before navigating to the "PLAY" route.
 * Favourite and delete taps run in a composition-scoped coroutine and lean on the song list view
 * model's reload to refresh what is shown.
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
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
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
import com.valratro.music.modules.search.SearchViewModel
import com.valratro.music.ui.theme.Black333
import com.valratro.music.ui.theme.Black666
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.Red
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * Only songListId and vm must be given; the view models default to Hilt instances scoped to the
 * current navigation entry, and a null navController turns every navigation call into a no-op
 * while the view model calls still happen.
 */
@Composable
fun SongListMusicListPage(
    songListId: String = "",
    songListName: String = "",
    navController: NavHostController? = null,
    vmSearch: SearchViewModel = hiltViewModel(),
    vm: CommonViewModel,
    viewModelCollection: CollectionViewModel = hiltViewModel(),
    viewModelSongList: SongListViewModel = hiltViewModel()
) {
    // Coroutines started here are cancelled when the page leaves composition, so a favourite
    // toggle or removal still running at that moment is cut short.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The flow is collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the page; the local is a snapshot for this composition, which the click lambdas
    // below capture.
    val songListMenu = viewModelSongList.songMenu.collectAsStateWithLifecycle().value
    // The Unit key makes the load run once per entry into composition; a recomposition with a
    // different songListId does not trigger a second load.
    LaunchedEffect(Unit) {
        viewModelSongList.getSongListDetail(songListId)
    }
    // The app bar title is empty; the song list name is drawn as a text line in the body instead.
    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                title = "",
                backIcon = Icons.AutoMirrored.Filled.ArrowBack,
                onNavigationClick = {
                    navController?.popBackStack()
                }
            )
        },
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VSpacer(10.dp)
            Text(text = songListName, fontSize = 18.sp)
            VSpacer(10.dp)
            // A null value and a list with no musics are treated alike and show the empty page, so
            // nothing below ever indexes into an empty list.
            if (null == songListMenu || songListMenu!!.musics.isEmpty()) {
                EmptyPage()
            } else {
                // The weight gives the lazy list the height left under the title, which it needs
                // as a bounded height to scroll inside the Column.
                LazyColumn(Modifier.weight(1f)) {
                    // The header stays pinned at the top while rows scroll under it.
                    stickyHeader {
                        Row(
                            modifier = Modifier
                                .clickableWithoutIndication {
                                    // Index 0 starts playback from the first music of the list.
                                    vm.setMusicList(songListMenu!!.musics, 0)
                                    navController?.navigate("PLAY")
                                }
                                .fillParentMaxWidth()
                                .background(MaterialTheme.colors.background)
                                .wrapContentHeight(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A small rounded, coloured chip that holds the play icon.
                            Box(
                                modifier = Modifier
                                    .wrapContentSize()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(FF00ECC7)
                                    .padding(horizontal = 5.dp, vertical = 2.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    imageVector = Icons.Default.PlayArrow,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                            HSpacer(5.dp)
                            // The count comes from the current snapshot, so a list with 12 musics
                            // reads (12) until the next reload.
                            Text("全部播放(${songListMenu!!.musics.size})")
                            // The flexible spacer pushes nothing after it but fills the row, so
                            // the whole header width is tappable.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                    // Rows are keyed only by position, so `it` is the index into musics and stays
                    // valid only for the snapshot this row was composed from.
                    items(songListMenu!!.musics.size) {
                        Row(
                            modifier = Modifier
                                .padding(top = 10.dp)
                                .clickableWithoutIndication {
                                    // The tapped index is the start position, so tapping the third
                                    // row passes index 2 together with the full list.
                                    vm.setMusicList(songListMenu!!.musics, it)
                                    navController?.navigate("PLAY")
                                }
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = "${it + 1}",
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .height(IntrinsicSize.Min)
                                    .align(Alignment.CenterVertically),
                                color = Black333,
                                fontSize = 16.sp
                            )
                            HSpacer(10.dp)
                            // Taking the remaining width keeps the favourite and delete icons at
                            // their fixed sizes while long names shrink.
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(IntrinsicSize.Min),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Row(
                                    Modifier.wrapContentHeight(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(
                                        modifier = Modifier
                                            .wrapContentHeight()
                                            .weight(1f)
                                            .align(Alignment.CenterVertically),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        Text(
                                            text = songListMenu!!.musics[it].name,
                                            modifier = Modifier.weight(1f),
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                        )
                                        VSpacer(5.dp)
                                        val list = songListMenu!!.musics[it].classifications
                                        // A null or empty classification list shows a single
                                        // placeholder character instead of an empty row.
                                        if (list.isNullOrEmpty()) {
                                            Text(
                                                text = "_",
                                                modifier = Modifier
                                                    .wrapContentWidth()
                                                    .height(IntrinsicSize.Min),
                                                color = Black666,
                                                fontSize = 12.sp
                                            )
                                        } else {
                                            Row(
                                                modifier = Modifier
                                                    .wrapContentWidth()
                                                    .height(IntrinsicSize.Min),
                                                horizontalArrangement = Arrangement.Start,
                                                verticalAlignment = Alignment.Top
                                            ) {
                                                // Each classification name is preceded by a 2 dp
                                                // gap, including the first, so the tags never touch
                                                // each other or the left edge.
                                                for (index in list.indices) {
                                                    HSpacer(2.dp)
                                                    Text(
                                                        text = list[index].name,
                                                        color = Black666,
                                                        fontSize = 10.sp
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    Image(
                                        imageVector = if (songListMenu!!.musics[it].isFavorite) {
                                            Icons.Default.Favorite
                                        } else {
                                            Icons.Default.FavoriteBorder
                                        },
                                        contentDescription = null,
                                        modifier = Modifier
                                            .clickableWithoutIndication {
                                                // The favourite is written first, then the detail is
                                                // reloaded so the heart reflects the stored value.
                                                scope.launch {
                                                    // The music is read from the captured snapshot by
                                                    // index when the coroutine starts, and songListId is
                                                    // passed so the same list can be loaded again.
                                                    toggleFavoriteAndReloadSongList(
                                                        viewModelCollection, songListMenu!!.musics[it], viewModelSongList, songListId
                                                    )
                                                }
                                            }
                                            .size(30.dp)
                                            .padding(5.dp),
                                        colorFilter = ColorFilter.tint(color = Red)
                                    )
                                    HSpacer(5.dp)
                                    // The size is applied before the click handler, so the tap
                                    // target is exactly the 20 dp icon, smaller than the 30 dp
                                    // favourite target.
                                    Image(
                                        imageVector = Icons.Outlined.Delete,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(20.dp)
                                            .clickableWithoutIndication {
                                                // The removal reloads the song list detail, so the row
                                                // disappears. The music is taken by the current index, so
                                                // it must be read before any reload shifts positions.
                                                scope.launch {
                                                    // The call runs in the page scope, so it is
                                                    // cancelled if the page is left before it finishes.
                                                    removeMusicFromSongListAction(viewModelSongList, songListId, songListMenu!!.musics[it])
                                                }
                                            }
                                    )
                                }
                                // Bottom gap that separates this row's content from the top
                                // padding of the next row.
                                VSpacer(5.dp)
                            }
                        }
                    }
                }
            }
        }
    }
}
