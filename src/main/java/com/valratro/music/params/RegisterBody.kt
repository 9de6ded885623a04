package com.valratro.music.params

/**
 * 注册
 */
data class RegisterBody(
    val phone: String,
    val password: String? = null,
    val uuid: String? = null,
    val code: String? = null,
    val userName: String? = null,
    val IsManager: Boolean? = null
)
