/*
 * Sets a refreshing flag around a call that starts the collection loads.
 */
package com.valratro.music.modules.collection

import androidx.compose.runtime.MutableState
import com.valratro.music.modules.songlist.SongListViewModel
import kotlinx.coroutines.CoroutineScope

suspend fun refreshCollection(
    isRefreshing: MutableState<Boolean>,
    scope: CoroutineScope,
    viewModelSongList: SongListViewModel,
    viewModel: CollectionViewModel
) {
    isRefreshing.value = true
    // This launches both loads in scope and returns without waiting for them.
    initCollectionData(scope, viewModelSongList, viewModel)
    isRefreshing.value = false
}
