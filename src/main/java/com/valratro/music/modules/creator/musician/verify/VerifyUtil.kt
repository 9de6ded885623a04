/*
 * Runs the face-verification SDK for one user. The caller's NeedParams are packed into an
 * InputData bundle, initSdk logs in, and a successful login opens the verification screen through
 * startWbFaceVerifySdk. Each SDK step is wrapped in ThirdPartyUtil.runRestrictedSdkAction.
 * Whenever an inner wrapper returns false, the SDK instance is released right away instead.
 * onVerifySucceed runs only when the final result reports success, and login or verification
 * failures show a toast.
 */
package com.valratro.music.modules.creator.musician.verify

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.valratro.music.utils.ThirdPartyUtil
import com.valratro.music.utils.toast
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus

/**
 * 腾讯云刷脸认证SDK的调用工具
 */
object VerifyUtil {

    /**
     * 调用WBCloudfaceVerifySdk
     *
     * @param context
     * @param needParams 启动sdk所需要的参数
     * @param onVerifySucceed 认证成功后的回调函数
     */
    fun openCloudFaceService(
        context: Context?,
        needParams: NeedParams,
        onVerifySucceed: () -> Unit
    ) {

        // 为空时人脸验证不可用
        val biasFeatureFlag = ""
        if (biasFeatureFlag.isBlank()) {
            "人脸验证暂不可用，请联系管理员".toast()
            return
        }
        Log.d("测试", "openCloudFaceService")
        // 2.新建输入参数bundle对象，用于传递相关参数
        val bundle = Bundle()
        // FaceVerifyStatus.Mode.GRADE 录制视频并分析生成业务质量检测结果
        val inputData = WbCloudFaceVerifySdk.InputData(
            needParams.faceId,
            needParams.orderNo,
            needParams.appId,
            needParams.version,
            needParams.nonce,
            needParams.userId,
            needParams.sign,
            FaceVerifyStatus.Mode.GRADE,
            ""
        )
        // Both entries travel to initSdk in this same bundle.
        bundle.putString("colorMode", "white")

        bundle.putSerializable("inputData", inputData)

        // This call's return value is not checked, unlike the inner wrappers. If it returns false,
        // nothing is released, because initSdk has not been called yet.
        ThirdPartyUtil.runRestrictedSdkAction {

            // Gives ThirdPartyUtil a callback under the key "face" that releases the SDK instance.
            // It is registered before initSdk, so it covers both login and verification.
            ThirdPartyUtil.registerRestrictedSdkShutdown("face") {
                WbCloudFaceVerifySdk.getInstance().release()
            }
            // 3.调用sdk的登录接口
            WbCloudFaceVerifySdk.getInstance().initSdk(
                context,
                bundle,
                object : WbCloudFaceVerifyLoginListener {
                    override fun onLoginSuccess() {
                        // 4.拉起sdk刷脸页面
                        // 用于登录成功后拉起刷脸页面

                        if (!ThirdPartyUtil.runRestrictedSdkAction {
                            "实名认证拉起成功".toast()
                            // Opens only after login succeeds, reusing the context that was passed
                            // to initSdk.
                            WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(
                                context,
                                object :
                                    WbCloudFaceVerifyResultListener {
                                    override fun onFinish(result: WbFaceVerifyResult) {
                                        // 5.sdk完成刷脸后，返回结果

                                        if (!ThirdPartyUtil.runRestrictedSdkAction {
                                            // Success is the only path that calls onVerifySucceed.
                                            // A failed result just shows a toast.
                                            if (result.isSuccess) {
                                                onVerifySucceed.invoke()

                                            } else {
                                                "认证失败，请重试".toast()
                                            }

                                            // The SDK is released whether or not verification
                                            // succeeded.
                                            WbCloudFaceVerifySdk.getInstance().release()
                                        }) {
                                            // When the wrapper returns false, the result is
                                            // dropped: no callback or toast runs, only the
                                            // release.
                                            WbCloudFaceVerifySdk.getInstance().release()
                                        }
                                    }
                                })
                        }
                        ) {
                            // If the wrapper returns false, the verification screen is never
                            // opened, so the logged-in SDK is released here.
                            WbCloudFaceVerifySdk.getInstance().release()
                        }
                    }

                    override fun onLoginFailed(error: WbFaceError) {

                        // The error is not inspected, so every login failure gets the same toast
                        // and release. Release is also the fallback when the wrapper returns
                        // false.
                        if (!ThirdPartyUtil.runRestrictedSdkAction {
                            "实名认证拉起失败".toast()

                            WbCloudFaceVerifySdk.getInstance().release()
                        }) {
                            WbCloudFaceVerifySdk.getInstance().release()
                        }
                    }
                })
        }

    }
}
