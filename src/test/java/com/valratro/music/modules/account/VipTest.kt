/*
 * Checks membership purchase and its effect on playback against the app's server. Part of it goes
 * through the UI, and part through view models taken from the running activity with
 * ViewModelProvider. WeChatHost answers the pay request, so the order made through the UI stays
 * unpaid. The playback test marks an order paid on the server side and then emits updatePrivilege,
 * so CommonViewModel reads the VIP status again. Server state is read back with the user's token
 * through AccountApp.get and post.
 */
package com.valratro.music.modules.account

import com.valratro.music.AppTest
import com.valratro.music.modules.account.AccountApp.app
import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.clickBeside
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.until
import com.valratro.music.modules.account.AccountApp.waitFor
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.vip.VipViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import wechathost.WeChatHost

class VipTest : AppTest() {
    @Test
    fun buyingAPlanWithWechatPayLeavesTheOrderUnpaidAndTheUserWithoutVip() {
        val token = AccountApp.signIn("13800000021")
        // WeChatHost is installed before the purchase, so the pay request the app sends can later
        // be answered with AccountApp.weChatRequest.
        WeChatHost.install(app)
        AccountApp.start("首页")
        click("我的")
        click("开通会员")
        assertTrue(AccountApp.texts().toString(), waitFor("月度会员"))
        // Buying without a plan is refused.
        click("确认协议并开通")
        assertEquals("请选择要开通的会员", toast())
        click("月度会员")
        // The control beside the agreement text is tapped after a plan is chosen, before the
        // second 确认协议并开通.
        clickBeside("开通会员代表接受")
        click("确认协议并开通")
        WeChatHost.answerPay(app, AccountApp.weChatRequest())
        assertEquals("支付取消", toast())
        // This user has only the one order just made, so item 0 of the list is that order.
        val orders = JSONObject(AccountApp.get("order?SkipCount=1&MaxResultCount=9999", token)).getJSONArray("items")
        assertEquals("NotPay", orders.getJSONObject(0).getString("orderState"))
        assertFalse(JSONObject(AccountApp.get("vip/user-vip-expire-time", token)).getBoolean("isVip"))
    }

    @Test
    fun withoutVipEachSongIsCutAfterThirtySecondsAndAPaidOrderLiftsTheCut() {
        val token = AccountApp.signIn("13800000022")
        val activity = AccountApp.start("首页") as ComponentActivity
        val common = ViewModelProvider(activity)[CommonViewModel::class.java]
        // The songs come from the app's own API service, so the player gets the same items the app
        // lists.
        val songs = runBlocking { common.apiService.getNewMusicList().body()!!.items }
        // setMusicList needs a connected media controller, so the test waits for the connection
        // first.
        assertTrue(until { common.mediaController?.isConnected == true })
        common.setMusicList(songs, 0)
        // Playback start fetches the VIP status: not VIP, so the song is cut at 30 seconds.
        assertTrue("the player holds ${common.mediaController!!.mediaItemCount} songs",
            until { common.vipModel.value != null && common.mediaController!!.mediaItemCount == songs.size })
        // The status is false rather than null, meaning the fetch ran and answered not VIP.
        assertEquals(false, common.vipModel.value?.isVip)
        // Seeking to 31 s, one second past the limit, makes the app move on. currentPlayPosition
        // goes from 0 to 1 and the cut toast is shown.
        common.mediaController!!.seekTo(31_000)
        assertTrue(until { common.currentPlayPosition.value == 1 })
        assertEquals("请开通vip后播放完整曲目", toast())

        // Only the test marks an order paid; the privilege update then reads the VIP status again.
        AccountApp.post("prepay", """{"membershipId":"a7000000-0000-4000-8000-000000000001","count":1}""", token)
        // The prepay just made is this user's only order, so item 0 is it, and its id is marked
        // paid on the server.
        val order = JSONObject(AccountApp.get("order?SkipCount=1&MaxResultCount=9999", token)).getJSONArray("items").getJSONObject(0)
        AccountApp.server.markOrderPaid(order.getString("id"))
        // This emission is what makes the view model read the VIP status again. The wait below
        // depends on it.
        runBlocking { common.updatePrivilege.emit(Unit) }
        assertTrue(until { common.vipModel.value?.isVip == true })
        // Past the 30 seconds the song plays on: no cut.
        val toasts = ShadowToast.shownToastCount()
        // Seeking to exactly 30 s, waiting until the position reaches it and then advancing one
        // second crosses the point where a non-VIP song was cut.
        common.mediaController!!.seekTo(30_000)
        assertTrue(until { common.mediaController!!.currentPosition >= 30_000 })
        AccountApp.advance(1)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun anAgentDiscountCodeIsCheckedByTheServer() {
        AccountApp.signIn("13800000023")
        val activity = AccountApp.start("首页") as ComponentActivity
        val vip = ViewModelProvider(activity)[VipViewModel::class.java]
        val answers = mutableListOf<Boolean>()
        runBlocking {
            vip.verifyFranchiseeCode("AG8K2M") { answers += it }
            vip.verifyFranchiseeCode("NOPE00") { answers += it }
        }
        // The assertion expects the answers in call order: the first code accepted, the second
        // refused.
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun ordersListTheirStateAndOpenTheirDetail() {
        val token = AccountApp.signIn("13800000024")
        // The order is created before the app starts, so 我的订单 already lists it, unpaid.
        AccountApp.post("prepay", """{"membershipId":"a7000000-0000-4000-8000-000000000002","count":1}""", token)
        AccountApp.start("首页")
        click("我的")
        click("我的订单")
        assertTrue(AccountApp.texts().toString(), waitFor("支付状态：未支付"))
        click("支付状态：未支付")
        assertTrue(AccountApp.texts().toString(), waitFor("名称：季度会员"))
        // The detail page shows the plan's name and the total for a count of 1.
        assertTrue(AccountApp.shows("总价：￥51.0元"))
    }
}
