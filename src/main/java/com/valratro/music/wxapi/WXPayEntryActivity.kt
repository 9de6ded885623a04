/*
 * Receives WeChat SDK pay results: each intent is handed to WechatUtil.wxApi, which calls back
 * onReq or onResp on this activity. All four entry points go through protectionGate, and when it
 * rejects or declines to run a block, the activity finishes. A pay response becomes a toast plus a
 * WechatPayResult sent through WechatUtil.invokePayCallback, after which the activity closes.
 */
package com.valratro.music.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.valratro.music.minor.system.MinorProtectionGate
import com.valratro.music.utils.WechatPayResult
import com.valratro.music.utils.WechatUtil
import com.valratro.music.utils.toast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class WXPayEntryActivity :
    Hilt_WXPayEntryActivity(),
    IWXAPIEventHandler {
    @Inject
    lateinit var protectionGate: MinorProtectionGate

    val viewModel: WXEntryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        runAdultCallback {
            try {
                // Exceptions from handling the launch intent are printed and swallowed, and this
                // path does not finish the activity.
                WechatUtil.wxApi?.handleIntent(intent, this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        runAdultCallback {
            // Replacing the stored intent keeps getIntent in step with the intent just delivered.
            setIntent(intent)
            WechatUtil.wxApi?.handleIntent(intent, this)
        }
    }

    override fun onReq(req: BaseReq?) {
        // Requests from WeChat are never served; the gate is asked to reject them, with
        // WechatUtil.clearAdultCallbacks as its cleanup.
        rejectAdultCallback()
    }

    override fun onResp(resp: BaseResp?) {
        runAdultCallback {
            // A null response skips the whole block, so nothing finishes the activity.
            resp?.let {
                if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    // The cast relies on pay-type responses being PayResp; an error code other
                    // than the three listed only shows a toast and reaches no pay callback.
                    when ((resp as PayResp).errCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            toast("支付成功")
                            WechatUtil.invokePayCallback(WechatPayResult.Succeed)
                        }

                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            toast("支付取消")
                            WechatUtil.invokePayCallback(WechatPayResult.Cancel)
                        }

                        BaseResp.ErrCode.ERR_COMM -> {
                            toast("支付失败")
                            WechatUtil.invokePayCallback(WechatPayResult.Failed)
                        }

                        else -> toast("未知状态")
                    }
                    finish()
                } else {
                    finish()
                }
            }
        }
    }

    private fun rejectAdultCallback(): Boolean {
        val rejected = protectionGate.rejectAdultCallback { WechatUtil.clearAdultCallbacks() }
        if (rejected) finish()
        return rejected
    }

    private fun runAdultCallback(block: () -> Unit): Boolean {
        val ran = protectionGate.runAdultCallback(clearAdultCallbacks = WechatUtil::clearAdultCallbacks, sideEffect = block)
        if (!ran) finish()
        return ran
    }
}
