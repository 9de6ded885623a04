/*
 * Shows a singer's detail screen. On first composition it asks the view model to load the singer
 * by id, then renders whatever the view model's singer and loading flows emit. The list has a
 * fixed header with the avatar and name, then a two-tab row. Below the tabs it shows either the
 * description text or the album rows, chosen by one saved tab index. Tapping an album navigates to
 * the album detail route, the app bar's back action pops the back stack, and an empty page
 * replaces the list when no singer is available.
 */
package com.valratro.music.modules.singer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer

@Composable
fun SingerPage(
    navController: NavController,
    singerId: String,
    singerVm: SingerViewModel = hiltViewModel()
) {
    // Selected tab index, 0 for the description and 1 for the albums. rememberSaveable keeps it
    // across configuration changes, and it only takes values from the two tabs' clicks, so it
    // always indexes a valid tab position.
    val state = rememberSaveable {
        mutableIntStateOf(0)
    }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED; reading
    // value here makes the page recompose whenever the singer or the loading flag changes.
    val singer = singerVm.singer.collectAsStateWithLifecycle().value
    val loading = singerVm.isLoading.collectAsStateWithLifecycle().value
    // Keyed on Unit, the fetch runs once when the page enters composition and is not repeated on
    // recomposition; its results arrive through the flows read above.
    LaunchedEffect(Unit) {
        singerVm.getSingerDetail(singerId)
    }
    // The loading flag goes to the scaffold, while the content below chooses between the list and
    // the empty page only by whether singer is null.
    BasicScaffold(isLoading = loading) {
        if (singer != null) {
            LazyColumn {
                item {
                    // Header item: a full-width avatar cropped to fill, then the name, which falls
                    // back to blank text when it is null.
                    Column(Modifier.fillMaxWidth()) {
                        AsyncImage(
                            model = singer.avatarFile?.realFilePath,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            contentScale = ContentScale.Crop
                        )
                        VSpacer(space = 20.dp)
                        Text(
                            text = singer.name ?: "",
                            modifier = Modifier.padding(horizontal = 30.dp),
                            fontSize = 24.sp
                        )
                        VSpacer(space = 20.dp)
                    }
                }
                item {
                    Column(Modifier.fillMaxWidth()) {
                        // Zero edge padding and an empty divider let the tab row line up with the
                        // 30 dp horizontal padding of the text below; the custom indicator is
                        // moved to the selected tab's position.
                        ScrollableTabRow(
                            selectedTabIndex = state.intValue,
                            modifier = Modifier
                                .height(40.dp)
                                .padding(horizontal = 30.dp),
                            backgroundColor = MaterialTheme.colors.background,
                            contentColor = customColorTheme.current.blackAndWhite,
                            edgePadding = 0.dp,
                            indicator = { tabPositions ->
                                TabRowDefaults.Indicator(
                                    modifier =
                                    Modifier.tabIndicatorOffset(tabPositions[state.intValue])
                                )
                            },
                            divider = {}
                        ) {
                            // Exactly two tabs are built; the second label appends the album
                            // count, so three albums read 专辑3 and a null list reads 专辑0.
                            repeat(2) {
                                val selected = it == state.intValue
                                Tab(selected = selected,
                                    onClick = { state.intValue = it },
                                    modifier = Modifier.height(40.dp),
                                    content = {
                                        Text(text = if (it == 0) "百科" else "专辑${singer.albums?.size ?: 0}")
                                    })
                            }
                        }
                        VSpacer(space = 20.dp)
                    }
                }
                // Only the items for the selected tab are emitted, so switching tabs swaps the
                // rows under the header and tab row while those two items stay.
                if (state.intValue == 0) {
                    item {
                        Text(
                            text = singer.description,
                            modifier = Modifier.padding(horizontal = 30.dp),
                            fontSize = 14.sp
                        )
                    }
                }
                if (state.intValue == 1) {
                    if (singer.albums.isNotEmpty()) {
                        items(singer.albums.size) {
                            val album = singer.albums[it]
                            // The whole row is the tap target for opening that album.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 30.dp, vertical = 20.dp)
                                    .clickableWithoutIndication {
                                        // The route embeds the name as an encoded path segment,
                                        // so characters such as "/" or "?" stay inside it.
                                        navController.navigate("ALBUM_DETAIL/${album.id}/${album.name.encodeString}/${album.singerId}")
                                    },
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The coloured background is drawn behind the rounded, clipped
                                // cover, so it shows wherever the image paints nothing.
                                AsyncImage(
                                    model = album.coverFile.realFilePath,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(50.dp)
                                        .clip(RoundedCornerShape(5.dp))
                                        .background(Color(0xFFFFB200)),
                                    contentScale = ContentScale.Crop
                                )
                                HSpacer(space = 40.dp)
                                Column {
                                    Text(text = album.name ?: "")
                                    Text(buildAnnotatedString {
                                        // Keeps only the text before the first space of the
                                        // release date, so a value shaped like yyyy-MM-dd HH:mm:ss
                                        // shows just its day part, and a value without a space
                                        // shows whole. A tab separates it from the track count,
                                        // which falls back to 0.
                                        append("${album.releaseDate.split(" ")[0]}\t")
                                        append("${album.musicCount ?: 0}首")
                                    })
                                }
                                // The weighted spacer takes the remaining width and pushes the
                                // arrow to the row's end.
                                Spacer(modifier = Modifier.weight(1f))
                                Image(
                                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                    contentDescription = null,
                                    modifier = Modifier.size(25.dp)
                                )
                            }
                        }
                    } else {
                        item { }
                    }
                }
            }
        } else {
            // Shown whenever singer is null.
            EmptyPage()
        }
        // The app bar is emitted after the page content and padded clear of the system bars; its
        // navigation click pops the back stack to leave the page.
        Column(
            Modifier
                .systemBarsPadding()
        ) {
            BasicAppBar(onNavigationClick = { navController.popBackStack() })
        }
    }

}
