/*
 * Sends a singer-creation request through the injected API service, raising a loading flag around
 * the call and letting dealResponse route the result to the optional error, empty or success
 * callbacks.
 */
package com.valratro.music.modules.creator.musician

import androidx.lifecycle.ViewModel

import com.valratro.music.bean.MusicErrorResponse
import com.valratro.music.bean.album.SingerModel
import com.valratro.music.bean.album.SingerModelRequest
import com.valratro.music.net.executeHttp
import com.valratro.music.net.MusicApiService
import com.valratro.music.utils.dealResponse

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

class SubmitProfileViewModel @Inject constructor() : ViewModel() {
    /**
     * Field-injected, so it must be set before createSinger runs, or the lateinit read throws.
     */
    @Inject
    lateinit var apiService: MusicApiService

    val isLoading = MutableStateFlow(false)

    val singer = MutableStateFlow<SingerModel?>(null)

    suspend fun createSinger(
        singerModelRequest: SingerModelRequest,
        onErrorDeal: (suspend (MusicErrorResponse) -> Unit)? = null,
        onEmptyDeal: (suspend () -> Unit)? = null,
        onSucceedDeal: (suspend (data: Any?) -> Unit)? = null
    ) {
        isLoading.value = true
        executeHttp { apiService.singer(singerModelRequest) }.apply {
            // The wrapper lambda hands dealResponse a non-null success handler even when
            // onSucceedDeal is null, and forwards the data unchanged.
            dealResponse(onErrorDeal = onErrorDeal, onEmptyDeal = onEmptyDeal, onSucceedDeal = {
                onSucceedDeal?.invoke(it)
            })
        }
        // Cleared only after dealResponse returns.
        isLoading.value = false
    }
}
