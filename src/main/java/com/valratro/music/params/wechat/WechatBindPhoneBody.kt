/*
 * Carries code, openId, phone and uuid together, all required and non-null.
 */
package com.valratro.music.params.wechat

data class WechatBindPhoneBody(
    val code:String,
    val openId:String,
    val phone:String,
    val uuid:String
)
