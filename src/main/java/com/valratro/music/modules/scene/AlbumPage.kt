/*
 * A composable screen that loads scene entries from SceneViewModel and shows them as a
 * three-column grid of tappable cover tiles. When the page first enters composition, a
 * LaunchedEffect asks the view model to fetch the list. The sceneList and isLoading flows are
 * collected as state, so the grid and the scaffold's loading indicator recompose whenever they
 * emit. Tapping a tile navigates to an album detail route built from that entry's id and name, and
 * the app bar's back action pops the back stack.
 */
package com.valratro.music.modules.scene

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.white
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold

@Composable
fun AlbumPage(
    navController: NavController,
    model: SceneViewModel = hiltViewModel()
) {
    val sceneList by model.sceneList.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    // Keying on Unit makes the fetch run once per entry into composition, not on every
    // recomposition; it runs again only if the page leaves composition and comes back.
    LaunchedEffect(key1 = Unit) {
        model.getSceneList()
    }
    BasicScaffold(
        isLoading = isLoading,
        topAppBar = {
            BasicAppBar {
                navController.popBackStack()
            }
        }
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "专辑推荐")
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(vertical = 5.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are addressed by index, so the click lambda and content read sceneList[it]
                // from the latest collected list.
                items(sceneList.size) {
                    // The 0.8 aspect ratio makes each tile taller than wide: a 100dp wide cell is
                    // 125dp high.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                            .aspectRatio(0.8f)
                            .clickableWithoutIndication {
                                // The route carries two path segments, id then name; id 7 with
                                // name Rock gives ALBUM_DETAIL/7/Rock.
                                navController.navigate("ALBUM_DETAIL/${sceneList[it].id}/${sceneList[it].name}")
                            },
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        // A null coverFile takes the run branch and shows the bundled ic_scene
                        // drawable, so every tile still fills its cell.
                        sceneList[it].coverFile?.let { coverFile ->
                            AsyncImage(
                                model = coverFile.realFilePath,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        } ?: run {
                            AsyncImage(
                                model = R.drawable.ic_scene,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                        // Drawn after the image, the name overlays it at the bottom centre set by
                        // the Box's contentAlignment.
                        Text(
                            text = sceneList[it].name,
                            modifier = Modifier.fillMaxWidth(),
                            color = white,
                            fontSize = 10.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
