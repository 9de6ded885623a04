// Host stand-in for the WeChat app on the device, used by tests under Robolectric: it installs a
// "com.tencent.mm" package with the signature the WeChat Open SDK checks, takes the requests the
// app sends to WeChat (SendAuth.Req, PayReq) and hands WeChat's answer back to the app's
// wxapi.WXEntryActivity / wxapi.WXPayEntryActivity through the SDK's own message channel, as the
// WeChat app does. Sign-in answers an auth code; pay is billing and answers unpaid (cancelled or
// failed), never paid.
package wechathost

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object WeChatHost {
    const val PACKAGE = "com.tencent.mm"
    private const val TOKEN = "com.tencent.mm.openapi.token"

    /** Installs WeChat, signed as the SDK expects it to be. */
    @JvmStatic
    fun install(app: Application) {
        val comm = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        val signature = comm.getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        @Suppress("DEPRECATION")
        val info = PackageInfo().apply {
            packageName = PACKAGE
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = PACKAGE
                // WeChat names its pay entry in its manifest; the SDK reads it before a PayReq.
                metaData = Bundle().apply {
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        }
        // This package has no activities, so a request started for it is only recorded until a
        // test answers it through answerAuth or answerPay, where the WeChat app would show its own
        // screen.
        shadowOf(app.packageManager).installPackage(info)
    }

    /** The next request the app sent to WeChat (started activities of other packages are skipped). */
    @JvmStatic
    fun nextRequest(app: Application): Intent? {
        val shadow = shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedActivity ?: return null
            if (intent.component?.packageName == PACKAGE || intent.`package` == PACKAGE) return intent
        }
    }

    /** WeChat's sign-in answer to a SendAuth.Req: a fresh auth code, delivered to WXEntryActivity. */
    @JvmStatic
    fun answerAuth(app: Application, request: Intent, code: String = UUID.randomUUID().toString()): Activity {
        val req = SendAuth.Req(request.extras ?: Bundle())
        val resp = SendAuth.Resp().apply {
            // Sign-in always succeeds here; the WeChat app can also answer with a refusal or a
            // cancel when the user declines.
            errCode = BaseResp.ErrCode.ERR_OK
            this.code = code
            state = req.state
            transaction = req.transaction
        }
        return deliver(app, resp, "wxapi.WXEntryActivity")
    }

    /** WeChat's answer to a PayReq: the order stays unpaid, so the answer is a cancel or a failure. */
    @JvmStatic
    fun answerPay(app: Application, request: Intent, errCode: Int = BaseResp.ErrCode.ERR_USER_CANCEL): Activity {
        require(errCode != BaseResp.ErrCode.ERR_OK) { "WeChat Pay is billing: its stand-in never answers paid" }
        val req = PayReq().apply { fromBundle(request.extras ?: Bundle()) }
        val resp = PayResp().apply {
            this.errCode = errCode
            prepayId = req.prepayId
            extData = req.extData
            transaction = req.transaction
        }
        return deliver(app, resp, "wxapi.WXPayEntryActivity")
    }

    private fun deliver(app: Application, resp: BaseResp, activity: String): Activity {
        val bundle = Bundle().apply {
            resp.toBundle(this)
            putString("wx_token_key", TOKEN)
        }
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = "${app.packageName}.$activity"
            token = TOKEN
            this.bundle = bundle
        }
        MMessageActV2.send(app, args)
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
