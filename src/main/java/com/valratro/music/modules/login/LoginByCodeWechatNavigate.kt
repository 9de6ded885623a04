/*
 * Saves the phone number and access token from a WeChat login, storing empty strings for nulls,
 * then navigates to HOME.
 */
package com.valratro.music.modules.login

import android.content.Context

import androidx.navigation.NavController

import com.valratro.music.bean.wechat.WechatLoginModel
import com.valratro.music.datastore.put

suspend fun loginByCodeWechatNavigate(
    context: Context,
    wechatLoginResp: WechatLoginModel,
    navController: NavController?,
) {
    // 保存登录信息并导航跳转
    put(context, "PHONE_NUMBER", wechatLoginResp.phone ?: "")
    put(context, "TOKEN", wechatLoginResp.accessToken ?: "")
    navController?.navigate("HOME") {
        // Runs while the navigation options are built, so the current screen is popped before HOME
        // is shown.
        navController.popBackStack()
    }
}
