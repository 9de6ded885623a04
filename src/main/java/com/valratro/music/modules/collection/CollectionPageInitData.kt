package com.valratro.music.modules.collection

import com.valratro.music.modules.songlist.SongListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun initCollectionData(
    scope: CoroutineScope,
    viewModelSongList: SongListViewModel,
    viewModel: CollectionViewModel
) {
    // The song list loads on the IO dispatcher, while the favourites (songs and albums, one
    // request) use the scope's own dispatcher. Both loads start concurrently.
    scope.launch(Dispatchers.IO) { viewModelSongList.getSongList() }
    scope.launch { viewModel.collectionList() }
}
