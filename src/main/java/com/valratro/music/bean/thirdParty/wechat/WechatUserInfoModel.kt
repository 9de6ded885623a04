package com.valratro.music.bean.thirdParty.wechat

/**
 * Describe:微信个人信息
 */
data class WechatUserInfoModel(
  val city: String,
  val country: String,
  val headimgurl: String,
  val nickname: String,
  val openid: String,
  val privilege: List<String>,
  val province: String,
  val sex: Int,
  val unionid: String
)
