/*
 * Calendar-based day arithmetic in the default time zone, with a new Calendar for each call. The
 * Date extensions use getMonthDayCount to keep the day valid when the year, month or day changes.
 */
package com.valratro.music.widgets.time_selector.datepicker.utils

import com.valratro.music.widgets.time_selector.datepicker.model.Date
import java.util.Calendar

object DateUtils {

    fun getCurrentTime(): Long = System.currentTimeMillis()

    /** Local midnight of the day; [month] counts from 0. */
    fun getTimeMillis(year: Int, month: Int, day: Int): Long = Calendar.getInstance().run {
        // clear() zeroes every field, so the result is midnight and not the current time of day.
        clear()
        set(year, month, day)
        timeInMillis
    }

    fun getYear(time: Long): Int = calendarOf(time).get(Calendar.YEAR)

    fun getMonth(time: Long): Int = calendarOf(time).get(Calendar.MONTH)

    fun getDay(time: Long): Int = calendarOf(time).get(Calendar.DAY_OF_MONTH)

    /** The number of days in the month; [month] counts from 0. */
    fun getMonthDayCount(year: Int, month: Int): Int =
        Calendar.getInstance().run {
            // Day 1 keeps a lenient Calendar from rolling into the next month before the maximum
            // is read; month 1 gives 29 in 2024 and 28 in 2023.
            clear()
            set(year, month, 1)
            getActualMaximum(Calendar.DAY_OF_MONTH)
        }

    private fun calendarOf(time: Long) = Calendar.getInstance().apply { timeInMillis = time }
}

/** The months the month wheel offers: 0 (January) to 11. */
fun Date.monthsOfDate(): List<Int> = (0..11).toList()

/** The days of this date's month, from 1. */
fun Date.daysOfDate(): List<Int> = (1..DateUtils.getMonthDayCount(year, month)).toList()

/** The same day in [year]; a day past the month's end (29 February) becomes its last day. */
fun Date.withYear(year: Int): Date = Date(year, month, day.coerceAtMost(DateUtils.getMonthDayCount(year, month)))

/**
 * Date(2024, 0, 31).withMonth(1) gives Date(2024, 1, 29).
 */
fun Date.withMonth(month: Int): Date = Date(year, month, day.coerceAtMost(DateUtils.getMonthDayCount(year, month)))

/**
 * withDay(0) gives 1, and withDay(31) in April (month 3) gives 30.
 */
fun Date.withDay(day: Int): Date = Date(year, month, day.coerceIn(1, DateUtils.getMonthDayCount(year, month)))
