/*
 * Loads album details and sets or clears an album's favorite status over the network. Each suspend
 * method sets the inherited isLoading flag, runs one apiService request through executeHttp,
 * passes the response to dealResponse, then clears the flag.
 */
package com.valratro.music.modules.album

import com.valratro.music.base.BaseViewModel
import com.valratro.music.bean.album.AlbumModel
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class AlbumViewModel @Inject constructor(

) : BaseViewModel() {
    /**
     * Stays null until the success callback in getAlbumDetail stores the loaded album.
     */
    val albumModel = MutableStateFlow<AlbumModel?>(null)


    suspend fun getAlbumDetail(id:String){
        isLoading.value = true
        val response = executeHttp { apiService.getAlbumDetail(id) }
        response.dealResponse(onSucceedDeal = {
            albumModel.value = it
        })
        isLoading.value = false
    }

    suspend fun favoriteAlbum(id:String,onEmptyDeal: (suspend () -> Unit)? = null){
        isLoading.value  = true
        val response = executeHttp{apiService.favoriteAlbum(id)}
        // No success handler is given here; the caller's optional onEmptyDeal is passed on
        // unchanged, so any follow-up is left to the caller.
        response.dealResponse(onEmptyDeal = onEmptyDeal)
        isLoading.value  = false
    }

    suspend fun unFavoriteAlbum(id:String,onEmptyDeal: (suspend () -> Unit)? = null){
        isLoading.value = true
        val response = executeHttp{apiService.unFavoriteAlbum(id)}
        response.dealResponse(onEmptyDeal = onEmptyDeal)
        isLoading.value = false
    }


}
