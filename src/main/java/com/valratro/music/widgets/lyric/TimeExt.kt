/*
 * Formats milliseconds as zero-padded minutes and seconds, so 86304 becomes "01:26".
 */
package com.valratro.music.widgets.lyric

/**
 * 将毫秒数转换为 mm:ss 格式的时间字符串
 * @return 格式化后的时间字符串
 */
fun Long.toLrcTimeString(): String {
    val totalSeconds = this / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return String.format("%02d:%02d", minutes, seconds)
}
