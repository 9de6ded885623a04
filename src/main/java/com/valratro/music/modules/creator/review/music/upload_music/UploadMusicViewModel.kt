package com.valratro.music.modules.creator.review.music.upload_music

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valratro.music.bean.MusicReviewModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class UploadMusicViewModel @Inject constructor() : ViewModel() {
    @Inject
    lateinit var apiService: MusicApiService
    val isLoading = MutableStateFlow(false)
    val reviewMusicList = MutableStateFlow<List<MusicReviewModel>>(listOf())

    /**
     * Suspends in the caller's coroutine, so the request is cancelled with that scope rather than
     * with viewModelScope.
     */
    suspend fun uploadMusic(params: Map<String, Any>, onSucceedDeal: () -> Unit) {
        isLoading.value = true
        executeHttp {
            apiService.uploadMusic(params)
        }.dealResponse(onSucceedDeal = { onSucceedDeal() })
        isLoading.value = false
    }

    suspend fun updateReviewMusic(
        id: String,
        params: Map<String, Any>,
        onSucceedDeal: () -> Unit,
    ) {
        isLoading.value = true
        executeHttp {
            apiService.updateReviewMusic(id, params)
        }.dealResponse(onSucceedDeal = { onSucceedDeal() })
        isLoading.value = false
    }

    fun personalReviewMusicList(status: String) {
        isLoading.value = true
        // Runs in viewModelScope, so the request stops when this ViewModel is cleared.
        viewModelScope.launch {
            executeHttp {
                apiService.personalReviewMusicList(status)
            }.dealResponse(onSucceedDeal = { reviewMusicList.value = it })
        }
        isLoading.value = false
    }
}
