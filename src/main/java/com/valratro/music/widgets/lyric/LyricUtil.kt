/*
 * Parses LRC-style timestamped lyric lines, from a list of strings or a raw resource, into LrcLine
 * entries sorted by time, and maps a playback position to the index of the line to highlight. Both
 * parsers share LRC_TIME_PATTERN and the same time arithmetic. A line with several timestamps
 * yields one entry per timestamp, all with the same text. findIndexByTime relies on the ascending
 * order the parsers produce.
 */
package com.valratro.music.widgets.lyric

import android.content.Context
import android.util.Log

/**
 * 歌词解析工具类
 */
object LyricUtil {

    @Suppress("RegExpRedundantEscape")
    val LRC_TIME_PATTERN = Regex("\\[(\\d{2}):(\\d{2})(?:\\.(\\d{2,3}))?\\]")

    /**
     * 从歌词数据源List中获取所有带时间戳的歌词
     * @param data         整首歌词的List（格式： "[01:26.304]今天我的世界女生不要"）
     * @return     List<LrcLine> 歌词数据List
     */
    fun parseLrcFromList(data: List<String>): List<LrcLine> {
        val lrcList = mutableListOf<LrcLine>()
        if (data.isEmpty()) return lrcList
        for (line in data) {
            val matches = LRC_TIME_PATTERN.findAll(line)
            // Removing every timestamp leaves the shared lyric text; a line without a timestamp
            // has no matches and adds nothing.
            val text = line.replace(LRC_TIME_PATTERN, "").trim()
            for (match in matches) {
                // For [01:26.304] the time is 60000 + 26000 + 304 = 86304 ms, while [01:26.30]
                // gives 86000 + 300; a missing fraction is an empty group that counts as 0.
                val (min, sec, ms) = match.destructured
                // 两位小数为百分之一秒，三位小数为毫秒
                val time = min.toLong() * 60 * 1000L + sec.toLong() * 1000L +
                        (ms.toLongOrNull() ?: 0L) * (if (ms.length == 3) 1 else 10)
                // Entries are sorted by time after parsing, since findIndexByTime assumes
                // ascending times.
                lrcList.add(LrcLine(time, text))
            }
        }
        lrcList.sortBy { it.time }
        return lrcList
    }

    /**
     * 从文件中获取所有带时间戳的歌词
     * @param context      上下文
     * @param resourceId   歌词文件（格式： raw/music.txt）
     * @return     List<LrcLine> 歌词数据List
     */
    fun parseLrcFromFile(context: Context, resourceId: Int): List<LrcLine> {
        val lrcList = mutableListOf<LrcLine>()
        val inputStream = context.resources.openRawResource(resourceId)
        // use closes the reader, which also closes the raw resource stream, even if parsing
        // throws.
        inputStream.bufferedReader().use { reader ->
            reader.lineSequence().forEach { line ->
                val matches = LRC_TIME_PATTERN.findAll(line)
                val text = line.replace(LRC_TIME_PATTERN, "").trim()
                for (match in matches) {
                    val (min, sec, ms) = match.destructured
                    // 两位小数为百分之一秒，三位小数为毫秒
                    val time = min.toLong() * 60 * 1000L + sec.toLong() * 1000L +
                            (ms.toLongOrNull() ?: 0L) * (if (ms.length == 3) 1 else 10)
                    lrcList.add(LrcLine(time, text))
                }
            }
        }
        lrcList.sortBy { it.time }
        return lrcList
    }

    /**
     * 根据当前歌曲播放时间，获取需要高亮歌词的下标
     * @param lrcList      解析后的歌词List
     * @param currentTime  歌曲正在播放的时间，单位为毫秒
     * @return     返回需要高亮歌词的下标
     */
    fun findIndexByTime(lrcList: List<LrcLine>, currentTime: Long): Int {
        // 如果没有歌词，直接返回
        if (lrcList.isEmpty()) {
            // Returns 0 even though it is not a valid index here, so callers must handle an empty
            // list before indexing.
            return 0
        }

        // 遍历歌词列表，找到当前时间对应的歌词下标
        for (i in lrcList.indices) {
            val lrcCurrentLine = lrcList[i]
            val lrcNextLine = lrcList.getOrNull(i + 1)
            Log.d("LyricWidget", "lrcCurrentLine: $lrcCurrentLine")
            Log.d("LyricWidget", "lrcNextLine: $lrcNextLine")
            Log.d("LyricWidget", "currentTime: $currentTime")
            // Reaching the last entry means no earlier pair enclosed currentTime, so the last line
            // is chosen; a one-entry list yields 0.
            if (lrcNextLine == null) {
                return lrcList.size - 1
            }
            // 如果当前时间位于当前行之前，返回第一行的位置
            if (lrcNextLine.time > currentTime && lrcCurrentLine.time > currentTime) {
                return 0
            }
            // 如果当前时间位于当前行和下一行之间，返回当前歌词行的位置
            if (lrcNextLine.time > currentTime && lrcCurrentLine.time <= currentTime) {
                return i
            }
        }
        return 0
    }
}
