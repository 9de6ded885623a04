package com.valratro.music.widgets.lyric

/**
 * 歌词
 * @param time 时间戳
 * @param text 歌词
 */
data class LrcLine(val time: Long, val text: String)
