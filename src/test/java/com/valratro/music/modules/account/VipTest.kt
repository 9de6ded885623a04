package com.valratro.music.modules.account

import android.app.Application
import androidhost.AndroidKeyStoreProvider
import com.valratro.music.mediaplayer.service.MusicService
import com.valratro.music.modules.account.AccountApp.app
import com.valratro.music.modules.account.AccountApp.click
import com.valratro.music.modules.account.AccountApp.clickBeside
import com.valratro.music.modules.account.AccountApp.toast
import com.valratro.music.modules.account.AccountApp.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import starthost.Host
import wechathost.WeChatHost

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class VipTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun host() {
            AndroidKeyStoreProvider.install()
            Host.startServer()
        }
    }

    @Before
    fun bindService() {
        Host.bindMediaSessionService(RuntimeEnvironment.getApplication() as Application, MusicService::class.java)
    }

    @After
    fun stopService() = Host.stopBoundService()

    @Test
    fun buyingAPlanWithWechatPayLeavesTheOrderUnpaidAndTheUserWithoutVip() {
        val token = AccountApp.signIn("13800000021")
        WeChatHost.install(app)
        AccountApp.start("首页")
        click("我的")
        click("开通会员")
        assertTrue(AccountApp.texts().toString(), waitFor("月度会员"))
        // Buying without a plan is refused.
        click("确认协议并开通")
        assertEquals("请选择要开通的会员", toast())
        click("月度会员")
        clickBeside("开通会员代表接受")
        click("确认协议并开通")
        val request = WeChatHost.nextRequest(app)
        assertTrue("no pay request", request != null)
        WeChatHost.answerPay(app, request!!)
        AccountApp.advance(1)
        assertEquals("支付取消", toast())
        val orders = JSONObject(AccountApp.get("order?SkipCount=1&MaxResultCount=9999", token)).getJSONArray("items")
        assertEquals("NotPay", orders.getJSONObject(0).getString("orderState"))
        assertFalse(JSONObject(AccountApp.get("vip/user-vip-expire-time", token)).getBoolean("isVip"))
    }
}
