/*
 * Shows a grid of scene tiles that open each scene's song list. It reads two state flows from
 * SceneViewModel, asks the model to load the list once on entry, and redraws whenever either flow
 * emits. Each tile shows a cover, or a fallback drawable when no cover file is set, with the scene
 * name over its bottom edge.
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
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.ui.theme.white
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.UnderlineText

/**
 * The model defaults to the Hilt instance scoped to the nearest view model store owner, so callers
 * normally pass only the controller.
 */
@Composable
fun ScenePage(
    navController: NavController, model: SceneViewModel = hiltViewModel()
) {
    // Collected only while the lifecycle is at least STARTED, so the grid stops observing the list
    // when the screen is in the background.
    val sceneList by model.sceneList.collectAsStateWithLifecycle()
    val isLoading by model.isLoading.collectAsStateWithLifecycle()

    // The Unit key runs the load once each time this page enters composition, not on every
    // recomposition; returning to the page starts it again.
    LaunchedEffect(Unit) {
        model.getSceneList()
    }

    BasicScaffold(isLoading = isLoading, topAppBar = {
        BasicAppBar(onNavigationClick = remember(navController) { {
            // Remembered per controller so the app bar gets the same lambda across recompositions.
            navController.popBackStack()
        } })
    }) {
        Column(
            Modifier.padding(10.dp), Arrangement.Top, Alignment.Start
        ) {
            UnderlineText(text = "场景标签")
            // Three fixed columns share the width minus two 5 dp gaps, so each tile is about a
            // third of the Column's inner width. aspectRatio(1f) then makes it square.
            LazyVerticalGrid(columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(vertical = 5.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                content = {
                    items(count = sceneList.size) { index ->
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                            .aspectRatio(1f)
                            .clickableWithoutIndication {
                                // The id and the encoded name are placed into the route path, so
                                // a name containing "/" or "?" stays in its segment; the
                                // destination must be registered as SCENE_MUSIC_LIST/{id}/{name}.
                                navController.navigate("SCENE_MUSIC_LIST/${sceneList[index].id}/${sceneList[index].name.encodeString}")
                            }, contentAlignment = Alignment.BottomCenter) {
                            // Tiles without a cover file show the error drawable instead of an
                            // empty square.
                            if (sceneList[index].coverFile != null) {
                                // Crop scaling fills the square tile and cuts off the edges of
                                // non-square covers.
                                AsyncImage(
                                    model = sceneList[index].coverFile!!.realFilePath,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                AsyncImage(
                                    model = R.drawable.ic_image_error,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            }
                            // Drawn after the image inside the Box, so the name sits on top of the
                            // cover. The Box's BottomCenter alignment places it along the bottom
                            // edge.
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = sceneList[index].name,
                                color = white,
                                fontSize = 10.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                })
        }
    }
}
