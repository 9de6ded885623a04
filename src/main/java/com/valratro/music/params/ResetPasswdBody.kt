package com.valratro.music.params

/**
 * 重置密码
 */
data class ResetPasswdBody(
    val phone: String,
    val password: String? = null,
    val uuid: String? = null,
    val code: String? = null
)
