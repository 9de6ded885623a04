package com.valratro.music.params

/**
 * 登录
 */
data class LoginBody(
    val password: String? = null,
    val uuid: String? = null,
    val code: String? = null,
    val phone: String? = null
)
