/*
 * Builds a music search screen with a rounded text field above a load-more list of matching
 * tracks. Pressing Done on the keyboard runs vmSearch.searchMusic on the typed text, stores the
 * result and clears focus. Tapping a row hands the whole result list and the tapped index to the
 * CommonViewModel, then navigates to the "PLAY" route. Tapping a row's heart calls
 * CollectionViewModel.favoriteWithoutAction in a coroutine, then flips the item's isFavorite flag
 * and a saved local state so the icon redraws. navController and vm default to null, and while
 * they are null the back button and row taps do nothing.
 */
package com.valratro.music.modules.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.valratro.music.datastore.get
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.ui.theme.FFA4A4A5
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.red
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.HeightMode
import com.valratro.music.widgets.LoadMoreLazyColumn
import com.valratro.music.widgets.VSpacer
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

@Composable
internal fun SearchPage(
    navController: NavHostController? = null,
    vmSearch: SearchViewModel = hiltViewModel(),
    vm: CommonViewModel? = null,
    viewModelCollection: CollectionViewModel = hiltViewModel(),
) {
    // This uses plain remember rather than rememberSaveable, so the typed text is not kept when
    // the screen is recreated, such as after a configuration change.
    val searchText = remember { mutableStateOf("") }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // searchMusic runs once on first composition with the empty text, and remember keeps that
    // value across recompositions. After that, only the onDone handler below replaces it, so
    // typing alone never changes the list.
    val searchResults = remember { mutableStateOf(vmSearch.searchMusic(searchText.value)) }
    val focusManager = LocalFocusManager.current

    BasicScaffold(topAppBar = {
        BasicAppBar(
            title = "搜索",
            backIcon = Icons.AutoMirrored.Filled.ArrowBack,
            onNavigationClick = { navController?.popBackStack() }
        )
    }) {
        Column {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp)
                    .clip(CircleShape)
                    .background(color = customColorTheme.current.black10AndWhite10)
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // onValueChanged only stores the text, and the search runs only when the
                // keyboard's Done action fires. Clearing focus afterwards dismisses the keyboard.
                BaseTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = searchText.value,
                    textStyle = TextStyle(
                        color = FFA4A4A5,
                        fontSize = 18.sp
                    ),
                    heightMode = HeightMode.HEIGHT(height = 40.dp),
                    hint = "请输入关键词",
                    onDone = {
                        searchResults.value = vmSearch.searchMusic(searchText.value)
                        focusManager.clearFocus()
                    },
                    onValueChanged = {
                        searchText.value = it
                    },
                )
            }
            // Modifier.weight(1f) comes from the enclosing Column scope and lets the list take all
            // the height left below the search box. The item lambda receives the whole list and
            // one entry, and either may be null.
            LoadMoreLazyColumn(
                searchResults.value,
                true,
                modifierBox = Modifier.fillMaxHeight(),
                modifierLazyColumn = Modifier.weight(1f)
            ) { musicList, item ->
                item?.let {
                    // A row is drawn only for a non-null item, so a null item produces nothing.
                    Row(
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .wrapContentHeight()
                            .clickableWithoutIndication {
                                // The position comes from indexOf, an equality lookup, so if the
                                // list holds two equal entries the first one's index is used. If
                                // musicList is null, the tap does nothing.
                                musicList?.let {
                                    vm?.setMusicList(it, currentPosition = it.indexOf(item))
                                    navController?.navigate("PLAY")
                                }
                            }
                            .padding(top = 15.dp)
                            .padding(horizontal = 15.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // This state drives the heart icon. It is seeded from the item's flag only
                        // when first created, and after that only the heart tap below changes it.
                        val isSelected = rememberSaveable {
                            mutableStateOf(it.isFavorite)
                        }
                        // The cover is a 50dp square with 5dp rounded corners, and Crop fills it
                        // without stretching the image.
                        AsyncImage(
                            model = it.dealNullableCoverFilePath,
                            contentDescription = null,
                            modifier = Modifier
                                .size(50.dp)
                                .clip(RoundedCornerShape(5.dp)),
                            contentScale = ContentScale.Crop
                        )
                        // This adds a 5dp gap between the cover and the text column.
                        HSpacer(space = 5.dp)
                        // weight(1f) gives this column all the width left after the cover and the
                        // spacer.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The name takes the width left of the 35dp heart and shows on one
                                // line, with an ellipsis when it is too long.
                                Text(
                                    text = it.name,
                                    modifier = Modifier.weight(1f),
                                    fontSize = 16.sp,
                                    maxLines = 1,
                                    fontWeight = FontWeight.Bold,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // The heart's tap handler sits on the Image itself, so its clicks
                                // are separate from the row click that opens the player.
                                Image(
                                    modifier = Modifier
                                        .clickableWithoutIndication {
                                            // Toggle the favorite for the current user, then mirror it locally
                                            coroutineScope.launch {
                                                // The user id is read as a String through the
                                                // context `get` extension under the key "USER_ID".
                                                // It is passed along with the item's id.
                                                viewModelCollection.favoriteWithoutAction(
                                                    it.id,
                                                    context.get<String>("USER_ID")
                                                )
                                                // These lines run only after the favorite call
                                                // returns without throwing, so an exception leaves
                                                // both the flag and the icon unchanged. Writing to
                                                // it.isFavorite keeps the item object in step, which
                                                // means a list later passed to setMusicList carries
                                                // the new value.
                                                it.isFavorite = !it.isFavorite
                                                isSelected.value = it.isFavorite
                                            }
                                        }
                                        .size(35.dp)
                                        .padding(5.dp),
                                    imageVector = if (isSelected.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(red)
                                )
                            }
                            // This 5dp gap sits below the title row inside the text column.
                            VSpacer(5.dp)
                        }
                    }
                }
            }
        }
    }
}
