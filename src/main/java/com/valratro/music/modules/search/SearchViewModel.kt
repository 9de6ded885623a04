/*
 * Turns a keyword search into a paged stream of MusicModel items by giving executePaging a lambda
 * that calls MusicApiService.searchMusic with the keyword and the page settings it receives.
 */
package com.valratro.music.modules.search

import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executePaging
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class SearchViewModel @Inject constructor() : ViewModel(){
    @Inject
    lateinit var apiService: MusicApiService
    /**
     * Each call builds a new Flow, and apiService must be injected first or reading the lateinit
     * throws.
     */
    fun searchMusic(keyword: String): Flow<PagingData<MusicModel>> {
        return executePaging { params ->
            apiService.searchMusic(
                keyword = keyword,
                page = params.page,
                pageSize = params.pageSize
            )
        }
    }
}
