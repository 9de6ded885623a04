/*
 * Fetches the creator's albums for one review status and exposes them, plus a loading flag, as
 * state flows. personalAlbumList sets isLoading, runs the request in viewModelScope via
 * executeHttp, then dealResponse sends the result to the error or success branch. On success the
 * list is stored in albumReviewViewList before the caller's callback receives it.
 */
package com.valratro.music.modules.creator.review.album

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AlbumReviewViewModel @Inject constructor() : ViewModel() {

    /**
     * Filled by field injection after construction, so it cannot be used from the constructor or
     * an init block.
     */
    @Inject
    lateinit var apiService: MusicApiService

    val isLoading = MutableStateFlow(false)
    val albumReviewViewList = MutableStateFlow<List<AlbumReviewModel>>(emptyList())

    fun personalAlbumList(
        status: String,
        onSucceedDeal: ((List<AlbumReviewModel>) -> Unit)? = null,
        onErrorDeal: (() -> Unit)? = null
    ) {
        // Set before launching, so collectors see loading before the request starts.
        isLoading.value = true
        viewModelScope.launch {
            val apiResponse = executeHttp { apiService.personalAlbumList(status) }
            apiResponse.dealResponse(onErrorDeal = {
                onErrorDeal?.invoke()
            }, onSucceedDeal = {
                albumReviewViewList.value = it
                onSucceedDeal?.invoke(albumReviewViewList.value)
            })
            // Cleared after dealResponse returns, whichever callback it ran.
            isLoading.value = false
        }
    }

}
