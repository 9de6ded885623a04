/*
 * Checks LyricUtil: parseLrcFromList turns LRC text lines into LrcLine values sorted by time, one
 * per time tag, and findIndexByTime picks the line playing at a given millisecond.
 */
package com.valratro.music.widgets.lyric

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric for android.util.Log, which findIndexByTime writes to.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LyricUtilTest {

    @Test
    fun parsesEachTimeTagOfAnLrcLineInTimeOrder() {
        val lines = LyricUtil.parseLrcFromList(
            listOf(
                "[ti:Song]",
                "[00:01.50] first ",
                "[01:26.304]second",
                "[00:02][00:40.05]chorus",
                "no tag at all",
            )
        )
        // Worked values: [01:26.304] is 60000 + 26304 = 86304 ms and [00:40.05] is 40050, so two
        // digits after the point are hundredths and three are milliseconds; text is trimmed, and
        // lines with no time tag or only a non-time tag are dropped.
        assertEquals(
            listOf(
                LrcLine(1_500, "first"),
                LrcLine(2_000, "chorus"),
                LrcLine(40_050, "chorus"),
                LrcLine(86_304, "second"),
            ),
            lines
        )
    }

    @Test
    fun findsTheLineBeingSung() {
        val lines = listOf(LrcLine(1_000, "a"), LrcLine(5_000, "b"), LrcLine(9_000, "c"))
        // Before the first line the index is 0, not -1; a time exactly on a line's start selects
        // that line, and past the end the last line stays.
        assertEquals(0, LyricUtil.findIndexByTime(lines, 0))
        assertEquals(0, LyricUtil.findIndexByTime(lines, 4_999))
        assertEquals(1, LyricUtil.findIndexByTime(lines, 5_000))
        assertEquals(2, LyricUtil.findIndexByTime(lines, 60_000))
    }
}
