/*
 * Holds a result with a new-user flag, plus an access token and phone that may be null.
 */
package com.valratro.music.bean.wechat

data class WechatBindPhoneModel(
    val newUser: Boolean,
    val accessToken: String?,
    val phone: String?
)
