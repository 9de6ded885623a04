/*
 * Shows three lists in swipeable pages: songs from CollectionViewModel.collections, albums from
 * its albums flow, and song lists from SongListViewModel. A tab row and a HorizontalPager share
 * one PagerState, so tapping a tab moves the pager and swiping the pager moves the tab selection.
 * The local initData starts loading once through a LaunchedEffect and again on pull-to-refresh,
 * and the pages read their lists only from flows collected as state. Tapping a song passes the
 * whole song list and the tapped index to CommonViewModel, then opens the PLAY route. Album and
 * song-list rows open detail routes built from their ids and encoded names, and local state
 * controls an add-song-list dialog.
 */
package com.valratro.music.modules.collection

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.areNavigationBarsVisible
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.songlist.AddSongListDialog
import com.valratro.music.modules.songlist.SongListViewModel
import com.valratro.music.ui.theme.BLUE
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.black333
import com.valratro.music.ui.theme.black666
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.red
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.MarqueeText
import com.valratro.music.widgets.PlayControlWidget
import com.valratro.music.widgets.VSpacer
import com.valratro.music.widgets.HSpacer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Entry composable for the page. Both Hilt view models default to instances from the current
 * ViewModelStoreOwner. viewModelCommon has no default and must be passed in, because it receives
 * the play queue through setMusicList and is also handed to PlayControlWidget. controller may be
 * null, and each navigate call uses ?., so a tap then only updates state. The opt-ins cover
 * stickyHeader, pull-refresh and the navigation-bar visibility check.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class, ExperimentalLayoutApi::class)
@Composable
fun CollectionPage(
    controller: NavHostController? = null,
    viewModel: CollectionViewModel = hiltViewModel(),
    viewModelSongList: SongListViewModel = hiltViewModel(),
    viewModelCommon: CommonViewModel
) {
    // Scope bound to this composition. Coroutines launched in it for tab scrolling, loading and
    // favorite taps are cancelled when the page leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Each flow is read with collectAsStateWithLifecycle, so collection pauses below the STARTED
    // lifecycle state and each new emission recomposes the page. The loading flag is passed only
    // to BasicScaffold.
    val loading = viewModel.isLoading.collectAsStateWithLifecycle().value
    val musicList = viewModel.collections.collectAsStateWithLifecycle().value
    val albumList = viewModel.albums.collectAsStateWithLifecycle().value
    // Page 2 gets its rows from this separate view model, and its header shows this list's size.
    val songMenuList = viewModelSongList.songList.collectAsStateWithLifecycle().value
    // Local flag passed both to the pull-refresh state and to PullRefreshIndicator. Only the
    // onRefresh block writes it.
    val refreshing = remember { mutableStateOf(false) }
    val show = viewModel.showAllSongList.collectAsStateWithLifecycle().value
    // Controls whether AddSongListDialog is shown. The add icon in page 2's header sets it to
    // true, and the dialog's onDismiss sets it back to false.
    val showAdd = remember { mutableStateOf(false) }
    //Tab
    val pagerState: PagerState = rememberPagerState(pageCount = { 3 })

    // Starts both loads as separate async coroutines in the given scope, so the song-list and
    // collection requests run at the same time. Neither Deferred is awaited, so the function
    // returns at once. Its parameters shadow the outer names, and both callers pass the outer
    // values.
    fun initData(
        scope: CoroutineScope,
        viewModelSongList: SongListViewModel,
        viewModel: CollectionViewModel
    ) {
        scope.async {
            viewModelSongList.getSongList()
        }
        scope.async {
            viewModel.collectionList()
        }
    }

    // The state is rebuilt on each recomposition with the current refreshing value. onRefresh
    // fires when the user releases a pull past the threshold, and it runs the same initData path
    // as the first launch.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing.value,
        onRefresh = {
            scope.launch {
                refreshing.value = true
                initData(scope, viewModelSongList, viewModel)
                refreshing.value = false
            }
        })

    //初始化数据
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when the page enters composition, not on each
        // recomposition. The block launches initData in the composition scope rather than in the
        // effect's own scope.
        scope.launch { initData(scope, viewModelSongList, viewModel) }
    }
    // BasicScaffold receives the loading flag. Its content lambda allows align, which the refresh
    // indicator below uses to sit at the top center.
    BasicScaffold(loading) {

        // Bottom space is 56.dp, plus the navigation-bar insets when the bar is shown. For
        // example, with a 48.dp bar the content ends 104.dp above the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(bottom = 56.dp)
                .let {
                    // Navigation-bar padding is added only when the bar is shown.
                    if (WindowInsets.areNavigationBarsVisible) {
                        it.padding(WindowInsets.navigationBars.asPaddingValues())
                    } else {
                        it
                    }
                }
        ) {
            BasicAppBar(title = "收藏", backIcon = Icons.AutoMirrored.Filled.ArrowBack)
            // pullRefresh sits on the column that holds the tabs, pager and play widget. A
            // downward drag that the active LazyColumn cannot use, because it is already at its
            // top, reaches pullRefreshState through nested scrolling.
            Column(modifier = Modifier
                .padding(horizontal = 15.dp)
                .pullRefresh(pullRefreshState)
            ) {
                VSpacer(20.dp)
                // Each title's index equals its pager page: 0 for songs, 1 for albums and 2 for
                // song lists. This order matches the three when branches and pageCount = 3, so
                // adding a tab means changing all three.
                val tabTitles = listOf("歌曲", "专辑", "自建歌单")
                // selectedTabIndex follows pagerState.currentPage, so swiping the pager also
                // changes the selected tab. The default indicator and divider are replaced with
                // empty lambdas because each tab draws its own underline.
                TabRow(
                    selectedTabIndex = pagerState.currentPage,
                    containerColor = MaterialTheme.colors.background,
                    indicator = {},
                    divider = {}
                ) {
                    tabTitles.forEachIndexed { index, tabTitle ->
                        Tab(
                            selected = index == pagerState.currentPage,
                            onClick = {
                                scope.launch {
                                    // scrollToPage jumps to the page without animation. It is a
                                    // suspend call, which is why it is launched in the page scope.
                                    pagerState.scrollToPage(index)
                                }

                            },
                            modifier = Modifier.height(40.dp),
                            selectedContentColor = FF00ECC7,
                            unselectedContentColor = black333
                        ) {
                            Text(tabTitle)
                            // Underline drawn inside each tab, 25.dp wide and 2.dp thick.
                            // Unselected tabs keep it but make it transparent, so every tab has
                            // the same height and nothing shifts when the selection changes.
                            Divider(
                                modifier = Modifier.width(25.dp),
                                color = if (index == pagerState.currentPage) FF00ECC7 else Color.Transparent,
                                thickness = 2.dp,
                            )
                        }
                    }
                }
                //Pager
                HorizontalPager(
                    state = pagerState,
                    modifier =  Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                ){
                    // it is the page index supplied by the pager. With pageCount = 3, only 0, 1
                    // and 2 occur, matching the three branches.
                    when(it){
                        0 ->{
                            // Songs page. The sticky header and the rows both need a non-empty
                            // list; otherwise a single empty-state text item is shown.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize()
                            ) {
                                if (musicList.isNotEmpty()) {
                                    // stickyHeader keeps the play-all row pinned while the list
                                    // scrolls. The explicit background keeps rows scrolling
                                    // underneath from showing through.
                                    stickyHeader {
                                        Row(
                                            Modifier
                                                .fillParentMaxWidth()
                                                .background(MaterialTheme.colors.background)
                                                .wrapContentHeight(),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // Colored badge holding a play icon. It has no click
                                            // handler, so only the weighted text row beside it
                                            // starts playback.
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
                                            Row(
                                                modifier = Modifier
                                                    .weight(1f)
                                                    .clickableWithoutIndication {
                                                        // Play all passes the whole list to CommonViewModel
                                                        // with start index 0, then opens the PLAY route.
                                                        // With a null controller the list is still set, but
                                                        // no navigation happens.
                                                        viewModelCommon.setMusicList(
                                                            musicList,
                                                            0
                                                        )
                                                        controller?.navigate("PLAY")
                                                    }
                                            ) {
                                                // Label with the song count; for example, 12 songs
                                                // give 全部播放(12).
                                                Text(text = "全部播放(${musicList.size})")
                                            }
                                        }
                                    }
                                }
                                if (musicList.isNotEmpty()){
                                    // One row per song, by index, with no keys, so rows are
                                    // tracked by position. i supplies both the displayed number
                                    // and the start index passed to setMusicList.
                                    items(musicList.size) { i ->
                                        val item = musicList[i]
                                        // Modifier order matters here. The 10.dp top padding comes
                                        // before the clickable, so that gap cannot be tapped,
                                        // while the later 5.dp and 15.dp padding lies inside the
                                        // tap area.
                                        Row(
                                            modifier = Modifier
                                                .padding(top = 10.dp)
                                                .clickableWithoutIndication {
                                                    // A row tap queues the same full list but starts at
                                                    // this row; for example, the third row passes i = 2.
                                                    viewModelCommon.setMusicList(
                                                        musicList,
                                                        i
                                                    )
                                                    controller?.navigate("PLAY")
                                                }
                                                .padding(vertical = 5.dp, horizontal = 15.dp)
                                                .fillMaxWidth()
                                                .wrapContentHeight(),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // The displayed number is one-based: i = 0 shows 1,
                                            // and i = 9 shows 10.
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
                                            // weight(1f) gives this column all the width left
                                            // after the number and spacer. The heart icon
                                            // therefore keeps its place, and a long name ends in
                                            // an ellipsis.
                                            Column(
                                                modifier = Modifier
                                                    .weight(1f)
                                                    .height(IntrinsicSize.Min),
                                            ) {
                                                Row(modifier = Modifier.wrapContentHeight()) {
                                                    Column(
                                                        modifier = Modifier
                                                            .wrapContentHeight()
                                                            .weight(1f)
                                                            .align(Alignment.CenterVertically)
                                                    ) {
                                                        Text(
                                                            text = item.name,
                                                            modifier = Modifier.weight(1f),
                                                            fontSize = 16.sp,
                                                            fontWeight = FontWeight.Bold,
                                                            maxLines = 1,
                                                            overflow = TextOverflow.Ellipsis
                                                        )
                                                        VSpacer(5.dp)
                                                        // Classification names, each prefixed with a space
                                                        val classifications = if (!item.classifications.isNullOrEmpty()) {
                                                            // For example, classifications named A and B build "
                                                            // A B", with a leading space. A null or empty list
                                                            // takes the "_" branch instead.
                                                            var names = ""
                                                            item.classifications.forEach { names = names + " " + it.name }
                                                            names
                                                        } else {
                                                            "_"
                                                        }
                                                        MarqueeText(
                                                            text = classifications,
                                                            modifier = Modifier
                                                                .wrapContentWidth()
                                                                .height(IntrinsicSize.Min),
                                                            fontSize = 12.sp,
                                                            color = black666
                                                        )
                                                    }

                                                    // Heart icon tinted red. size(30.dp) followed by
                                                    // padding(5.dp) draws a 20.dp icon inside a 30.dp
                                                    // area. The clickable comes before both, so the
                                                    // whole 30.dp area responds to taps.
                                                    Image(
                                                        imageVector = Icons.Default.Favorite,
                                                        contentDescription = null,
                                                        modifier = Modifier
                                                            .clickableWithoutIndication {
                                                                // favoriteAndReload is a suspend call, launched in the
                                                                // page scope so the click handler returns
                                                                // immediately. The list refreshes through the
                                                                // collected flows, not from here.
                                                                scope.launch {
                                                                    favoriteAndReload(
                                                                        viewModel,
                                                                        item,
                                                                        viewModelSongList
                                                                    )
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
                                }else{
                                    // Empty-state item. With no songs, neither the sticky header
                                    // nor the play-all row is shown.
                                    item {
                                        Text("暂无收藏")
                                    }
                                }
                            }
                        }
                        // Albums page. Unlike the songs page, its sticky header is always present,
                        // so an empty list shows a count of 0 above the empty-state text.
                        1->{
                            LazyColumn(
                                modifier = Modifier.fillMaxSize()
                            ) {
                                stickyHeader {
                                    // The header counts albums; for example, 3 albums give 3张专辑.
                                    // Unlike the other two headers, it sets no background.
                                    Text(text = "${albumList.size}张专辑", modifier = Modifier.padding(15.dp))
                                }
                                if (albumList.isNotEmpty()){
                                    items(albumList.size){ i->
                                        val item = albumList[i]
                                        // A row tap builds the album route; for example, id 7 and
                                        // singerId 4 give ALBUM_DETAIL/7/<encoded name>/4.
                                        Row(
                                            modifier = Modifier
                                                .padding(top = 10.dp)
                                                .clickableWithoutIndication {
                                                    // Album id, name and singerId are interpolated
                                                    // into the route path. The name is URI-encoded so
                                                    // "/" or other route-significant characters stay
                                                    // within its own segment.
                                                    controller?.navigate("ALBUM_DETAIL/${item.id}/${item.name.encodeString}/${item.singerId}")
                                                }
                                                .padding(vertical = 5.dp, horizontal = 15.dp)
                                                .fillMaxWidth()
                                                .wrapContentHeight(),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // Coil loads the cover from coverFile.realFilePath.
                                            // Width 50.dp with aspectRatio 1 makes a 50.dp square,
                                            // and Crop fills it by cutting the image's excess.
                                            AsyncImage(
                                                model = item.coverFile.realFilePath,
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .clip(RoundedCornerShape(3.dp))
                                                    .width(50.dp)
                                                    .height(IntrinsicSize.Min)
                                                    .aspectRatio(1.0f),
                                                contentScale = ContentScale.Crop
                                            )
                                            HSpacer(10.dp)
                                            Column(
                                                modifier = Modifier
                                                    .weight(1f)
                                                    .height(IntrinsicSize.Min),
                                            ) {
                                                Row(modifier = Modifier.wrapContentHeight()) {
                                                    Column(
                                                        modifier = Modifier
                                                            .wrapContentHeight()
                                                            .weight(1f)
                                                            .align(Alignment.CenterVertically)
                                                    ) {
                                                        Text(
                                                            text = item.name,
                                                            modifier = Modifier.weight(1f),
                                                            fontSize = 16.sp,
                                                            fontWeight = FontWeight.Bold,
                                                            maxLines = 1,
                                                            overflow = TextOverflow.Ellipsis
                                                        )
                                                        VSpacer(5.dp)
                                                        // Each field has its own fallback. A null musicCount
                                                        // with singerName X gives 0首 来自 X, and a null
                                                        // singerName leaves the text ending with 来自 and a
                                                        // space.
                                                        MarqueeText(
                                                            text = "${item.musicCount  ?: 0}首 来自 ${item.singerName  ?: ""}",
                                                            modifier = Modifier
                                                                .wrapContentWidth()
                                                                .height(IntrinsicSize.Min),
                                                            fontSize = 12.sp,
                                                            color = black666
                                                        )
                                                    }

                                                    // The arrow only decorates the row; the click
                                                    // handler is on the whole row.
                                                    Image(
                                                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                                        contentDescription = null,
                                                        modifier = Modifier
                                                            .size(30.dp)
                                                            .padding(5.dp),
                                                    )
                                                }
                                                VSpacer(5.dp)
                                            }
                                        }
                                    }
                                }else{
                                    item {
                                        Text("暂无收藏专辑")
                                    }
                                }
                            }
                        }
                        // Song-list page. Its header is always shown, so the add button stays
                        // reachable when there are no song lists.
                        2->{
                            LazyColumn(
                                modifier = Modifier.fillMaxSize()
                            ) {
                                stickyHeader {
                                    // Same pinned-header layout as the songs page. The background
                                    // keeps scrolled rows from showing through.
                                    Row(
                                        Modifier
                                            .fillParentMaxWidth()
                                            .background(MaterialTheme.colors.background)
                                            .wrapContentHeight(),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        HSpacer(5.dp)
                                        Text(text = "自建歌单 ${songMenuList.size}", fontWeight = FontWeight.Bold)
                                        // The weighted spacer takes the free width, which pushes
                                        // the add icon to the end of the row.
                                        Spacer(modifier = Modifier.weight(1f))
                                        // Tapping + only sets showAdd; AddSongListDialog reads
                                        // that state. The tint comes from
                                        // customColorTheme.current, so the icon follows the
                                        // current theme.
                                        Image(
                                            imageVector = Icons.Rounded.Add,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .clickableWithoutIndication { showAdd.value = true },
                                            colorFilter = ColorFilter.tint(customColorTheme.current.blackAndWhite)
                                        )
                                    }
                                }
                                if (songMenuList.isNotEmpty()){
                                    items(songMenuList.size){ i->
                                        val item = songMenuList[i]
                                        // A row tap opens the song-list detail route; for example,
                                        // id 5 gives SONG_LIST_DETAIL/5/<encoded name>.
                                        Row(
                                            modifier = Modifier
                                                .padding(top = 10.dp)
                                                .clickableWithoutIndication {
                                                    // Song-list id and name go into the route, with
                                                    // the name URI-encoded as in the album route.
                                                    controller?.navigate("SONG_LIST_DETAIL/${item.id}/${item.name.encodeString}")
                                                }
                                                .padding(vertical = 5.dp, horizontal = 15.dp)
                                                .fillMaxWidth()
                                                .wrapContentHeight(),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // With a null model no image is loaded, so the tile
                                            // shows only its fixed background color. The clip
                                            // comes before the background, so the color has 5.dp
                                            // rounded corners.
                                            AsyncImage(
                                                model = null,
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .size(50.dp)
                                                    .clip(RoundedCornerShape(5.dp))
                                                    .background(Color(0xFFFFB200)),
                                                contentScale = ContentScale.Crop
                                            )
                                            HSpacer(10.dp)
                                            Column(
                                                modifier = Modifier
                                                    .weight(1f)
                                                    .height(IntrinsicSize.Min),
                                            ) {
                                                Row(modifier = Modifier.wrapContentHeight()) {
                                                    Column(
                                                        modifier = Modifier
                                                            .wrapContentHeight()
                                                            .weight(1f)
                                                            .align(Alignment.CenterVertically)
                                                    ) {
                                                        Text(
                                                            text = item.name,
                                                            modifier = Modifier.weight(1f),
                                                            fontSize = 16.sp,
                                                            fontWeight = FontWeight.Bold,
                                                            maxLines = 1,
                                                            overflow = TextOverflow.Ellipsis
                                                        )
                                                        VSpacer(5.dp)
                                                        // Count of songs in this list; for example, 8
                                                        // entries give 8首.
                                                        Text(
                                                            text = "${item.musics.size}首",
                                                            modifier = Modifier
                                                                .wrapContentWidth()
                                                                .height(IntrinsicSize.Min),
                                                            fontSize = 12.sp,
                                                            color = black666
                                                        )
                                                    }
                                                }
                                                VSpacer(5.dp)
                                            }
                                        }
                                    }
                                }else{
                                    item {
                                        Text("暂无自建歌单")
                                    }
                                }
                            }
                        }

                    }
                }

                // Sits below the weighted pager in the same column, so the pager takes the
                // remaining height and this widget keeps its own size at the bottom. It gets the
                // shared view model and the controller, which may be null.
                PlayControlWidget(
                    vm = viewModelCommon,
                    navController = controller
                )
            }
        }
        // Reads the same refreshing flag and state as the pullRefresh modifier. It is aligned to
        // the top center of the scaffold content, outside the padded column.
        PullRefreshIndicator(
            refreshing = refreshing.value,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = BLUE
        )
        // Placed outside the pager, so it does not depend on the current page. Its visibility
        // comes from showAdd, and onDismiss is where that flag is set back to false.
        AddSongListDialog(
            showAddSongListDialog = showAdd.value,
            onDismiss = { showAdd.value = false }
        )

    }



}
