/*
 * Plain WeChat token holder; unlike WechatRefreshModel it also carries a unionid.
 */
package com.valratro.music.bean.thirdParty.wechat

data class WechatAccessTokenModel(
  val access_token: String,
  val expires_in: Int,
  val openid: String,
  val refresh_token: String,
  val scope: String,
  val unionid: String
)
