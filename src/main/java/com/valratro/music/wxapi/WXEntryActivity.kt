/*
 * Receives WeChat SDK callbacks and turns a login response into a login through the view model.
 * Every entry point first asks the injected MinorProtectionGate whether adult callbacks may run.
 * When the gate refuses, the stored WechatUtil callbacks are cleared and the activity finishes. A
 * login response with errCode 0 passes its code to WXEntryViewModel.wechatLogin inside
 * lifecycleScope, and each outcome of that call ends with the activity finishing.
 */
package com.valratro.music.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.valratro.music.minor.system.MinorProtectionGate
import com.valratro.music.utils.WechatUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WXEntryActivity : Hilt_WXEntryActivity(), IWXAPIEventHandler {

    @Inject
    lateinit var protectionGate: MinorProtectionGate

    val viewModel: WXEntryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handling the intent here is what dispatches to onReq or onResp; if the gate refuses,
        // nothing is dispatched and the activity finishes.
        runAdultCallback {
            try {
                //Wx获取到的信息响应到这里
                WechatUtil.wxApi?.handleIntent(intent, this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        runAdultCallback {
            setIntent(intent)
            // 需要复写方法, 处理 intent 从上次 onCreate 不会走到 onCreate 的问题
            WechatUtil.wxApi?.handleIntent(intent, this)
        }
    }

    override fun onReq(req: BaseReq?) {
        // Requests are not processed; this only applies the gate, which may finish the activity.
        rejectAdultCallback()
    }

    override fun onResp(resp: BaseResp?) {
        if (rejectAdultCallback() || resp == null) return
        if (resp.type == 1) {  //微信第三方登录
            if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED || resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                finish()
                return
            }
            if (resp.errCode == 0) {
                val code = (resp as SendAuth.Resp).code
                lifecycleScope.launch {
                    // The gate is checked again inside the coroutine, so a refusal that comes
                    // after onResp returned still stops the login.
                    if (rejectAdultCallback()) return@launch
                    viewModel.wechatLogin(code, onSucceedDeal = {
                        if (runAdultCallback {
                                finish()
                                // The activity is finished before the stored auth callback is
                                // handed the login result.
                                WechatUtil.invokeAuthCallback(it)
                            }) {
                        }
                    }, onEmptyDeal = {
                        finish()
                    }, onErrorDeal = {
                        finish()
                    })
                }
                return
            }
            // Any other errCode on a login response, like any other response type below, just
            // closes the activity.
            finish()
        } else {
            finish()
        }
    }

    private fun rejectAdultCallback(): Boolean {
        // The lambda clears WechatUtil's stored callbacks; the activity is finished here so
        // callers only need to return on true.
        val rejected = protectionGate.rejectAdultCallback { WechatUtil.clearAdultCallbacks() }
        if (rejected) {
            finish()
        }
        return rejected
    }

    private fun runAdultCallback(sideEffect: () -> Unit): Boolean {
        val ran = protectionGate.runAdultCallback({ WechatUtil.clearAdultCallbacks() }, sideEffect)
        if (!ran) {
            finish()
        }
        return ran
    }
}
