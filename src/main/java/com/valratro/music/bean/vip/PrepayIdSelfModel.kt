/*
 * Holds the same seven prepay fields under lowercase names, with `package` in backticks because it
 * is a Kotlin keyword.
 */
package com.valratro.music.bean.vip

data class PrepayIdSelfModel(
    val appid: String,
    val noncestr: String,
    val `package`: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
)
