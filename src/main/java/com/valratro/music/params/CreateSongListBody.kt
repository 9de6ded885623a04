package com.valratro.music.params

/**
 * 创建歌单
 */
data class CreateSongListBody(
    val name: String
)
