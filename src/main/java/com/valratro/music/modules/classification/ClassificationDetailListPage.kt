/*
 * Shows the songs of one classification as a scrolling list, where each row has a cover, a name
 * and a heart toggle. The list is fetched once from ClassificationViewModel.classifyDetailList for
 * the given classifyId and passed to LoadMoreLazyColumn, whose row lambda receives the current
 * music list and one item. Tapping a row gives CommonViewModel the whole list and the item's
 * position, then navigates to the "PLAY" route. Tapping the heart calls
 * CollectionViewModel.favorite in a coroutine and then flips the row's local favourite state.
 */
package com.valratro.music.modules.classification

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.collection.CollectionViewModel
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.red
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.LoadMoreLazyColumn
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

@Composable
fun ClassificationDetailListPage(
    classifyId: String,
    viewModel: ClassificationViewModel,
    viewModelCommon: CommonViewModel,
    viewModelCollection: CollectionViewModel,
    navController: NavController
) {
    // The scope belongs to this composable, so favourite requests launched from it are cancelled
    // when the page leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // remember has no key, so classifyDetailList is called once each time the page enters
    // composition, and a different classifyId passed in a later recomposition does not fetch
    // again.
    val classifyDetailList = remember {
        mutableStateOf(viewModel.classifyDetailList(classifyId = classifyId))
    }
    LoadMoreLazyColumn(
        classifyDetailList.value,
        false,
        modifierBox = Modifier.fillMaxHeight(),
        modifierLazyColumn = Modifier.fillMaxSize()
    ) { musicList, item ->
        if (item == null) {
            // A null item draws nothing in its slot.
            return@LoadMoreLazyColumn
        }
        // The heart starts from item.isFavorite, and rememberSaveable keeps toggled values across
        // recomposition and state restore, so later changes to item.isFavorite are not reflected
        // while this state lives.
        val isCollection = rememberSaveable {
            mutableStateOf(item.isFavorite)
        }
        Row(modifier = Modifier
            .clickableWithoutIndication {
                // A null musicList throws here. The start index is the first position where the
                // item is found, for example 3 for the fourth song. If the item is missing, the
                // index is -1.
                viewModelCommon.setMusicList(musicList!!, musicList.indexOf(item))
                navController.navigate("PLAY")
            }
            .padding(horizontal = 15.dp)
            .padding(top = 10.dp)
            .padding(15.dp)
            .fillMaxWidth()
            .wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
            AsyncImage(
                model = item.dealNullableCoverFilePath,
                contentDescription = null,
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(5.dp)),
                contentScale = ContentScale.Crop
            )
            HSpacer(5.dp)
            Row(modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                // weight(1f) gives the name the width left beside the heart icon and cuts it to
                // one ellipsized line.
                Text(modifier = Modifier.weight(1f),
                    text = item.name,
                    color = customColorTheme.current.blackAndWhite,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1)
                Image(
                    modifier = Modifier
                        .clickableWithoutIndication {
                            coroutineScope.launch {
                                // Sends the negation of the favourite state the row currently shows.
                                viewModelCollection.favorite(item.id, !isCollection.value)
                                // The flag flips only after favorite returns. If favorite throws,
                                // this line is never reached and the heart keeps its old look. For
                                // example, an empty heart (false) sends true and then turns
                                // filled.
                                isCollection.value = !isCollection.value
                            }
                        }
                        .size(30.dp)
                        .padding(5.dp),
                    imageVector = if (isCollection.value) {
                        Icons.Default.Favorite
                    } else {
                        Icons.Default.FavoriteBorder
                    },
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(red)
                )
            }
            VSpacer(8.dp)
        }
    }
}
