package com.valratro.music.modules.feedback

import androidx.lifecycle.ViewModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.params.FeedbackBody
import com.valratro.music.utils.dealResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

class FeedBackViewModel @Inject constructor() : ViewModel() {

    @Inject
    lateinit var apiService: MusicApiService
    /**
     * Starts false, so no loading state shows before any request has been made; feedback() sets it
     * true at the start of each call.
     */
    val isLoading = MutableStateFlow(false)
    suspend fun feedback(title: String, content: String, onSucceed: () -> Unit) {
        isLoading.value = true
        executeHttp {
            apiService.feedback(
                FeedbackBody(
                    title, content
                )
            )
        }.dealResponse {
            onSucceed.invoke()
        }
        // Cleared only after the request and its response handling finish.
        isLoading.value = false
    }
}
