package com.valratro.music.bean.login

/**
 * The answer of the password and SMS-code logins: token is a JWT whose claims carry the user id
 * and the phone number.
 */
data class LoginModel(
    val token: String
)
