package com.valratro.music.bean.register

/**
 * Describe:获取图片验证码
 */
class GetImageCodeModel(
  val uuid: String,
  val img: String
)
