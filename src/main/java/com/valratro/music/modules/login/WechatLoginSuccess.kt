/*
 * After a WeChat login it stores the phone and access token, using an empty string for either one
 * when it is null, then navigates to HOME if a controller was given.
 */
package com.valratro.music.modules.login

import android.content.Context
import androidx.navigation.NavController
import com.valratro.music.bean.wechat.WechatLoginModel
import com.valratro.music.datastore.put

suspend fun onWechatLoginSuccess(
    context: Context,
    wechatLoginResp: WechatLoginModel,
    navController: NavController?
) {
    val defaultTel = ""
    put(context, "PHONE_NUMBER", wechatLoginResp.phone ?: defaultTel)

    val defaultToken = ""
    put(context, "TOKEN", wechatLoginResp.accessToken ?: defaultToken)
    navController?.navigate("HOME") {
        navController.popBackStack()
        // 不保存返回栈
    }
}
