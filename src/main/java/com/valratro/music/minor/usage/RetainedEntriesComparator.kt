package com.valratro.music.minor.usage

import java.time.LocalDate
import java.util.Comparator
import kotlin.comparisons.compareValues

/** Orders map entries by their date key, oldest first. */
class RetainedEntriesComparator<T> : Comparator<Map.Entry<LocalDate, T>> {
    /**
     * Uses LocalDate natural order, so sorting yields oldest dates first; equal keys compare as
     * zero.
     */
    override fun compare(
        left: Map.Entry<LocalDate, T>,
        right: Map.Entry<LocalDate, T>,
    ): Int = compareValues(left.key, right.key)
}
