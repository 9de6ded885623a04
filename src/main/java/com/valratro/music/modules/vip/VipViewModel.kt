/*
 * Holds the VIP screen's state and actions: it loads the membership list into memberShipList,
 * sends a prepay order to WechatUtil.startWechatPay, and checks a franchisee code. Both services
 * are field-injected, so they must be set before any suspend method runs. Each action sets
 * isLoading true before its request and false after dealResponse returns.
 */
package com.valratro.music.modules.vip

import androidx.lifecycle.ViewModel
import com.valratro.music.bean.vip.MemberShipModel
import com.valratro.music.net.MusicApiService
import com.valratro.music.net.ThirdPartyService
import com.valratro.music.net.executeHttp
import com.valratro.music.params.PrepayIdBody
import com.valratro.music.utils.WechatPayResult
import com.valratro.music.utils.WechatUtil
import com.valratro.music.utils.dealResponse
import kotlinx.coroutines.flow.MutableStateFlow
import javax.inject.Inject

class VipViewModel @Inject constructor() : ViewModel() {

    @Inject
    lateinit var apiService: MusicApiService

    @Inject
    lateinit var thirdPartyService: ThirdPartyService

    val memberShipList = MutableStateFlow<List<MemberShipModel>>(emptyList())

    /**
     * Starts true, so the view counts as loading before memberShip first runs.
     */
    val isLoading = MutableStateFlow(true)

    suspend fun memberShip() {
        isLoading.value = true
        val response = executeHttp { apiService.memberShip() }
        response.dealResponse {
            memberShipList.value = it.items
        }
        isLoading.value = false
    }

    /**
     * By default this orders one unit with no discount code, and the optional listener gets the
     * result that startWechatPay passes to its callback.
     */
    suspend fun prePayId(
        membershipId: String,
        discountCode: String? = null,
        count: Int = 1,
        wechatPayListener: ((WechatPayResult) -> Unit)? = null
    ) {
        isLoading.value = true
        val response = executeHttp { apiService.prepayId(PrepayIdBody(membershipId, discountCode, count)) }
        response.dealResponse {
            WechatUtil.startWechatPay(it) { result ->
                wechatPayListener?.invoke(result)
            }
        }
        isLoading.value = false
    }

    // 开通会员: the prepay order goes to WeChat Pay; onSucceed runs only on a paid result
    suspend fun buyMembership(membership: String, onSucceed: () -> Unit) {
        prePayId(membershipId = membership) { if (it == WechatPayResult.Succeed) onSucceed() }
    }

    /**
     * onSucceed gets the Boolean from the response, which tells whether the code can be used.
     */
    suspend fun verifyFranchiseeCode(input: String, onSucceed: (canUse: Boolean) -> Unit) {
        isLoading.value = true
        val response = executeHttp { thirdPartyService.verifyFranchiseeCode(input) }
        response.dealResponse {
            onSucceed.invoke(it)
        }
        isLoading.value = false
    }

}
