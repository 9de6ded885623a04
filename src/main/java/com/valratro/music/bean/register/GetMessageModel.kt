package com.valratro.music.bean.register

/**
 * Describe:获取短信验证码返回数据
 */
class GetMessageModel(
  val uuid: String
)
