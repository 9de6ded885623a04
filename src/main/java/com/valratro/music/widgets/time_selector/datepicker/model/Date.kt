/*
 * Models a picked day; equality compares only year, month and day.
 */
package com.valratro.music.widgets.time_selector.datepicker.model

import com.valratro.music.widgets.time_selector.datepicker.utils.DateUtils

/**
 * A calendar day in the local time zone. [month] counts from 0 (January), as in Calendar; [date]
 * is the day's local midnight in epoch milliseconds.
 */
data class Date(val year: Int, val month: Int, val day: Int) {
    constructor(date: Long) : this(DateUtils.getYear(date), DateUtils.getMonth(date), DateUtils.getDay(date))

    /**
     * Recomputed on every read; Date(ms).date gives that day's local midnight, not ms itself.
     */
    val date: Long get() = DateUtils.getTimeMillis(year, month, day)
}
