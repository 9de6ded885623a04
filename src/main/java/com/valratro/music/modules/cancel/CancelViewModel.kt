/*
 * Requests account cancellation through the injected API service and passes the outcome to the
 * caller's callback, exposing a loading flag that brackets the request.
 */
package com.valratro.music.modules.cancel

import androidx.lifecycle.ViewModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

class CancelViewModel @Inject constructor() : ViewModel() {
    @Inject
    lateinit var apiService: MusicApiService
    /**
     * Starts true, so observers see loading before the first cancelAccount call finishes.
     */
    private val isLoading = MutableStateFlow(true)

    suspend fun cancelAccount(onSucceed: (Boolean) -> Unit) {
        isLoading.value = true
        val response = executeHttp {
            apiService.cancelAccount()
        }
        // The callback is handed to dealResponse, which decides when it runs.
        response.dealResponse(onSucceedDeal = onSucceed)
        isLoading.value = false
    }

    fun isLoading(): MutableStateFlow<Boolean> {
        return isLoading
    }
}
