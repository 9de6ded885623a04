/*
 * Carries the same three fields as WechatBindPhoneModel, plus an openId that defaults to null when
 * omitted.
 */
package com.valratro.music.bean.wechat

data class WechatLoginModel(
    val newUser: Boolean,
    val accessToken: String?,
    val phone: String?,
    val openId: String? = null
)
