/*
 * Shows the albums held by the home view model in a three-column grid, with a back arrow that pops
 * the navigation stack. AlbumListPage collects the album list and the loading flag as
 * lifecycle-aware state. It asks the view model to load albums when the page enters composition,
 * and it passes the loading flag to the scaffold. Tapping a cell opens the album detail route,
 * which is built from that album's id, encoded name and singer id.
 */
package com.valratro.music.modules.scene

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.valratro.music.bean.album.AlbumModel
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.modules.home.HomeViewModel
import com.valratro.music.ui.theme.black333
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.UnderlineText
import com.valratro.music.widgets.VSpacer

@Composable
fun AlbumListPage(navController: NavController, vmHome: HomeViewModel = hiltViewModel()) {
    // Reading value here makes the page recompose each time the view model emits a new list.
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED.
    val albumList = vmHome.albumList.collectAsStateWithLifecycle().value
    val isLoading = vmHome.isLoading.collectAsStateWithLifecycle().value
    // The effect is keyed on Unit, so the recompositions caused by the loaded list or by the
    // loading flag do not start another load. The load runs again only when the page leaves
    // composition and comes back.
    LaunchedEffect(Unit) {
        vmHome.getAlbumList()
    }
    BasicScaffold(
        isLoading = isLoading,
        topAppBar = {
            BasicAppBar(
                onNavigationClick = {
                    navController.popBackStack()
                }
            )
        }
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            UnderlineText("专辑推荐")
            // GridCells.Fixed(3) always splits the available width into three equal columns,
            // whatever the screen size. The 10 dp gaps sit between cells and not at the outer
            // edges.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(vertical = 5.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Cells are addressed by position, and each lambda reads albumList[it]. The index
                // therefore always stays below the size of the list that was read in this
                // composition. An empty list draws no cells, only the heading.
                items(albumList.size) {
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .clickableWithoutIndication {
                            // The album name is encoded before it is put into the route, so a name
                            // containing "/" cannot add a path segment and the route still matches
                            // the pattern "ALBUM_DETAIL/{id}/{name}/{singerId}".
                            navController.navigate("ALBUM_DETAIL/${albumList[it].id}/${albumList[it].name.encodeString}/${albumList[it].singerId}")
                        },
                        horizontalAlignment = Alignment.CenterHorizontally){
                        // Each cover fills a fixed 100 dp square clipped to rounded corners. Crop
                        // scales the image to fill the square, so a non-square cover loses its
                        // overflowing edges instead of being letterboxed.
                        AsyncImage(
                            model = albumList[it].coverFile.realFilePath,
                            contentDescription = null,
                            modifier = Modifier
                                .size(100.dp)
                                .clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Crop
                        )
                        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center) {
                            VSpacer(space = 5.dp)
                            // The name spans the full cell width so that centring works even when
                            // the text is shorter than the cover.
                            Text(
                                text = albumList[it].name,
                                modifier = Modifier.fillMaxWidth(),
                                color = black333,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                            // A null singer name is shown as empty text rather than the word null.
                            Text(
                                text = albumList[it].singerName ?: "",
                                modifier = Modifier.fillMaxWidth(),
                                color = black333,
                                fontSize = 10.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
