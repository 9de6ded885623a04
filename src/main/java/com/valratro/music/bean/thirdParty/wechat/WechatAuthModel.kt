/*
 * WeChat result code and message; isSucceed counts only errcode 0 as success.
 */
package com.valratro.music.bean.thirdParty.wechat

data class WechatAuthModel(
  val errcode: Int,
  val errmsg: String
) {
  fun isSucceed() = errcode == 0
}
