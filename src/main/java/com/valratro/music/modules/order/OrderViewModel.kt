/*
 * Hilt view model that loads the order list and a single order's detail from the API into
 * observable state flows. Both loads share one isLoading flag: each sets it, runs the request
 * through executeHttp, writes its flow only if dealResponse calls the block, then clears the flag.
 */
package com.valratro.music.modules.order

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.OrderDetailModel
import com.valratro.music.bean.OrderModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.executeHttp
import com.valratro.music.utils.dealResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class OrderViewModel @Inject constructor() : ViewModel() {

    @Inject
    lateinit var apiService: MusicApiService

    val orderList = MutableStateFlow<List<OrderModel>>(listOf())
    /**
     * Stays null until a detail load succeeds.
     */
    val orderDetail = MutableStateFlow<OrderDetailModel?>(null)
    /**
     * Starts true, so the screen shows loading before the first fetch.
     */
    val isLoading = MutableStateFlow(true)

    suspend fun getOrderList() {
        isLoading.value = true
        val responseBaseModel = executeHttp { apiService.getOrderList() }
        responseBaseModel.dealResponse {
            orderList.value = it.items
        }
        // Cleared even when dealResponse skips its block, so the previous list stays visible.
        isLoading.value = false
    }

    suspend fun getOrderById(id: String) {
        isLoading.value = true
        val responseBaseModel = executeHttp { apiService.getOrderDetail(id) }
        responseBaseModel.dealResponse {
            orderDetail.value = it
        }
        isLoading.value = false
    }

}
