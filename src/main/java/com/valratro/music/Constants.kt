/*
 * Holds app-wide constants: backend base addresses passed through BuildConfig.backend, placeholder
 * WeChat identifiers, string keys whose value equals their name, web page addresses and permission
 * rationale texts.
 */
package com.valratro.music

import android.os.Build

object Constants {
    val API_ORIGIN = BuildConfig.backend("https://api.songhub.example/")
    val FILE_PREFIX = BuildConfig.backend("https://api.songhub.example/api/app/")
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    const val WECHAT_MCH_ID = "YOUR_WECHAT_MCH_ID"
    const val USER_ID = "USER_ID"
    const val PHONE_NUMBER = "PHONE_NUMBER"
    const val TOKEN = "TOKEN"
    const val AGREE_PRIVACY = "AGREE_PRIVACY" //是否同意隐私协议
    const val AGREE_PROTOCOL = "AGREE_PROTOCOL" //是否同意用户协议

    const val creatorServiceUrl = "https://web.songhub.example/creator"
    const val protocolUrl = "https://web.songhub.example/agreement"
    const val privacyUrl = "file:///android_asset/privacy_policy.html"
    const val vipProtocolUrl = "https://web.songhub.example/vip"
    /**
     * This is computed once, when the object first initializes. On API 33 (TIRAMISU) and above,
     * the text names reading audio files; on lower levels, it names reading external storage.
     */
    val READ_AUDIO_EXPLAIN_DESCRIPTION = "申请" + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) "读取音频文件" else "读取外部存储")  + "权限是为了实现：创作者中心音频文件上传"
    const val CAMERA_EXPLAIN_DESCRIPTION = "申请摄像头权限是为了实现：扫码享优惠、创作者中心的实名认证"
}
