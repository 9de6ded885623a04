/*
 * Sends album create and update requests through the injected service, raises isLoading while each
 * request is handled, and passes the outcome to the caller's success or error callback through
 * dealResponse.
 */
package com.valratro.music.modules.album.create

import androidx.lifecycle.ViewModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class CreateAlbumViewModel @Inject constructor() : ViewModel() {

    /**
     * Both suspend functions read this field, and a lateinit property throws if it is read before
     * being set.
     */
    @Inject lateinit var apiService: MusicApiService

    val isLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)

    suspend fun createAlbum(
        params: Map<String, String>,
        onSucceedDeal: () -> Unit,
        onErrorDeal: () -> Unit
    ) {
        isLoading.value = true
        val response = executeHttp { apiService.createAlbum(params) }
        response.dealResponse(
            onSucceedDeal = { onSucceedDeal() },
            onErrorDeal = { onErrorDeal() }
        )
        // Cleared only after dealResponse returns, so loading stays raised while the response is
        // handled.
        isLoading.value = false
    }

    suspend fun updateAlbum(
        id: String,
        params: Map<String, String>,
        onSucceedDeal: () -> Unit,
        onErrorDeal: () -> Unit
    ) {
        isLoading.value = true
        // Same flow as createAlbum, but the id is passed along with the params to
        // updateReviewAlbum.
        val response = executeHttp { apiService.updateReviewAlbum(id, params) }
        response.dealResponse(
            onSucceedDeal = { onSucceedDeal() },
            onErrorDeal = { onErrorDeal() }
        )
        isLoading.value = false
    }
}
