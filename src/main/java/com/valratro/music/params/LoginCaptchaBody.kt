package com.valratro.music.params

/**
 * 登录
 */
data class LoginCaptchaBody(
    val phone: String? = null,
    val captcha: String? = null
)
