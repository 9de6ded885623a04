/*
 * Same token fields as WechatAccessTokenModel, but without a unionid.
 */
package com.valratro.music.bean.thirdParty.wechat

data class WechatRefreshModel(
  val access_token: String,
  val expires_in: Int,
  val openid: String,
  val refresh_token: String,
  val scope: String
)
