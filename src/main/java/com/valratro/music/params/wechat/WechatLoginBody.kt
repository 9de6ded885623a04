/*
 * Holds code, accessToken and openId, each nullable and null when omitted.
 */
package com.valratro.music.params.wechat

data class WechatLoginBody(
    val code:String? = null,
    val accessToken:String? = null,
    val openId:String? = null
)
