/*
 * Wraps the WeChat open SDK for login and payment in one singleton. Each public entry point runs
 * inside ThirdPartyUtil.runRestrictedSdkAction, registers the app lazily through regToWechat,
 * stores the caller's listener and then sends the request through wxApi. Results are delivered
 * through invokeAuthCallback and invokePayCallback to whichever listener is stored at that moment.
 * shutdown clears the listeners, drops the receiver and detaches the API, so the next call
 * registers again.
 */
package com.valratro.music.utils

import android.content.BroadcastReceiver
import android.util.Log
import com.valratro.music.app.App
import com.valratro.music.bean.vip.PrepayIdModel
import com.valratro.music.bean.wechat.WechatLoginModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.Random

/**
 * 微信登录/授权回调 + 微信支付回调
 */
object WechatUtil {
    /**
     * Null until the first regToWechat call and again after shutdown; regToWechat skips
     * registration while it is non-null.
     */
    var wxApi: IWXAPI? = null
    private var refreshReceiver: BroadcastReceiver? = null
    @Volatile
    var wechatAuthSucceedListener: ((WechatLoginModel) -> Unit)? = null
    @Volatile
    var wechatPayListener: ((WechatPayResult) -> Unit)? = null

    /**
     * Takes the same lock as the invoke methods, so clearing waits for any callback that is
     * currently running.
     */
    @Synchronized
    fun clearAdultCallbacks() {
        wechatAuthSucceedListener = null
        wechatPayListener = null
    }

    @Synchronized
    fun shutdown() {
        clearAdultCallbacks()
        refreshReceiver?.let { ReceiverUtils.unregisterReceiver(it) }
        refreshReceiver = null
        // Each teardown call is wrapped separately, so if unregisterApp fails, detach still runs
        // and wxApi is still reset.
        runCatching { wxApi?.unregisterApp() }
        runCatching { wxApi?.detach() }
        wxApi = null
    }

    @Synchronized
    fun invokeAuthCallback(login: WechatLoginModel) {
        wechatAuthSucceedListener?.invoke(login)
    }

    @Synchronized
    fun invokePayCallback(result: WechatPayResult) {
        wechatPayListener?.invoke(result)
    }

    //将应用注册到微信
    private fun regToWechat() {
        if (wxApi != null) {
            Log.d(this::class.java.simpleName, "微信已注册，不需要重复调用注册方法")
            return
        }
        wxApi = WXAPIFactory.createWXAPI(App.application, "YOUR_WECHAT_APP_ID", true)
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
        // The receiver registers the app again whenever it fires. Registering shutdown with
        // ThirdPartyUtil gives it a way to tear all of this down.
        refreshReceiver = ReceiverUtils.registerReceiver {
            ThirdPartyUtil.runRestrictedSdkAction {
                wxApi?.registerApp("YOUR_WECHAT_APP_ID")
            }
        }
        ThirdPartyUtil.registerRestrictedSdkShutdown("wechat", ::shutdown)
    }

    /**
     * 微信登录
     * @param authListener 登录回调
     */
    fun wechatLogin(authListener: (WechatLoginModel) -> Unit) {
        ThirdPartyUtil.runRestrictedSdkAction {
            regToWechat()
            // Set before sendReq so the listener is in place when the result arrives; a later
            // login replaces a pending one.
            wechatAuthSucceedListener = authListener
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            wxApi?.sendReq(req)
        }
    }

    /**
     * 判断微信是否安装
     * @return true-已安装 false-未安装
     */
    fun isWechatInstalled(): Boolean {
        var installed = false
        ThirdPartyUtil.runRestrictedSdkAction {
            regToWechat()
            installed = wxApi?.isWXAppInstalled ?: false
        }
        // Stays false if the block has not run before this return.
        return installed
    }

    /**
     * 调用微信支付
     * @param prepayIdModel 预支付订单对象
     * @param wechatPayListener 支付结果回调
     */
    fun startWechatPay(prepayIdModel: PrepayIdModel, wechatPayListener: ((WechatPayResult) -> Unit)? = null) {
        // Checked before any SDK work, so a missing prepayId only shows a toast: nothing is
        // registered and the stored pay listener is kept.
        if (prepayIdModel.prepayId == null) {
            toast("请重新获取预支付订单")
            return
        }
        ThirdPartyUtil.runRestrictedSdkAction {
            regToWechat()
            // A null argument clears any listener left over from an earlier payment.
            this.wechatPayListener = wechatPayListener
            val payRequest = PayReq().apply {
                appId = "YOUR_WECHAT_APP_ID"
                partnerId = "YOUR_WECHAT_PARTNER_ID"
                prepayId = prepayIdModel.prepayId
                packageValue = "Sign=WXPay"
                nonceStr = prepayIdModel.nonceStr
                timeStamp = prepayIdModel.timeStamp
                sign = prepayIdModel.sign
            }
            wxApi?.sendReq(payRequest)
        }
    }

    private val random = Random()

    private fun rand(from: Int, to: Int): Int {
        return random.nextInt(to - from) + from
    }
}
