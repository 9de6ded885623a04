/*
 * Loads the classification list into an observable state flow and builds paged search results for
 * a chosen classification. classify sets the loading flag around its request and stores the list
 * only through dealResponse's success callback. classifyDetailList needs no prior call and returns
 * a new paging flow on each call.
 */
package com.valratro.music.modules.classification

import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import com.valratro.music.bean.ListModelWrapper
import com.valratro.music.bean.classify.ClassificationModel
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.net.executePaging
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class ClassificationViewModel @Inject constructor() : ViewModel() {
    @Inject
    lateinit var apiService: MusicApiService
    private val isLoading = MutableStateFlow(false)
    /**
     * Null until a classify call reaches the success callback.
     */
    val classificationModel = MutableStateFlow<ListModelWrapper<ClassificationModel>?>(null)

    fun classifyDetailList(
        keyword: String = "",
        classifyId: String
    ): Flow<PagingData<MusicModel>> {
        return executePaging {
            // Page number and page size come from the parameters executePaging passes in.
            apiService.searchMusic(keyword, it.page, it.pageSize, classifyId)
        }
    }

    suspend fun classify() {
        isLoading.value = true
        val result = executeHttp {
            apiService.classify()
        }
        result.dealResponse(onSucceedDeal = {
            classificationModel.value = it
        })
        isLoading.value = false
    }

    fun isLoading() = isLoading
}
