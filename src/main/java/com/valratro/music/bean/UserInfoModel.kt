/*
 * Holds a user's nick and an icon that may be absent.
 */
package com.valratro.music.bean

data class UserInfoModel(
    val nick: String,
    val icon: String?
)
