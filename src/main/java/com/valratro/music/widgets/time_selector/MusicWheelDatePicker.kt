/*
 * Shows a year, month and day wheel picker over a gradient overlay and a selector view. A single
 * remembered state, selectedDate, drives the picker. Each wheel's onSelected lambda replaces it
 * through withYear, withMonth or withDay. That rebuilds the month and day lists and restarts the
 * LaunchedEffect that reports the date to onDateChanged. The day wheel is keyed on the day count
 * so it is rebuilt when the month's length changes. darkModeEnabled switches every color between
 * PickerTheme values and the light constants.
 */
package com.valratro.music.widgets.time_selector

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratro.music.widgets.time_selector.datepicker.compose.component.SelectorView
import com.valratro.music.widgets.time_selector.datepicker.model.Date
import com.valratro.music.widgets.time_selector.datepicker.ui.theme.PickerTheme
import com.valratro.music.widgets.time_selector.datepicker.ui.theme.colorLightPrimary
import com.valratro.music.widgets.time_selector.datepicker.ui.theme.colorLightTextPrimary
import com.valratro.music.widgets.time_selector.datepicker.ui.theme.lightPallet
import com.valratro.music.widgets.time_selector.datepicker.utils.DateUtils
import com.valratro.music.widgets.time_selector.datepicker.utils.daysOfDate
import com.valratro.music.widgets.time_selector.datepicker.utils.monthsOfDate
import com.valratro.music.widgets.time_selector.datepicker.utils.withDay
import com.valratro.music.widgets.time_selector.datepicker.utils.withMonth
import com.valratro.music.widgets.time_selector.datepicker.utils.withYear
import com.valratro.music.widgets.time_selector.wheelview.SelectorOptions
import com.valratro.music.widgets.time_selector.wheelview.WheelView

/**
 * The same offset goes to all three wheels and to SelectorView. startDate defaults to the current
 * time. onDateChanged defaults to a no-op.
 */
@Composable
fun MusicWheelDatePicker(
    offset: Int = 4,
    yearsRange: IntRange = 1923..2121,
    startDate: Date = Date(DateUtils.getCurrentTime()),
    textSize: Int = 16,
    selectorEffectEnabled: Boolean = true,
    onDateChanged: (
        day: Int,
        month: Int,
        year: Int,
        timestamp: Long
    ) -> Unit = { _: Int, _: Int, _: Int, _: Long -> },
    darkModeEnabled: Boolean = true
) {
    // remember has no key here, so startDate is read only on first composition. Passing a
    // different startDate later does not reset the selection.
    var selectedDate by remember { mutableStateOf(startDate) }
    // months and days are recomputed from the current selection on every recomposition. A new year
    // or month is reflected in the lists on the next frame.
    val months = selectedDate.monthsOfDate()
    val days = selectedDate.daysOfDate()
    // The range is turned into a list so that wheel index i maps to yearRange[i]. The default
    // 1923..2121 gives 199 entries, with index 0 being 1923.
    val yearRange = yearsRange.toList()

    // This runs on first composition, so onDateChanged also receives the start date. It runs again
    // whenever selectedDate changes.
    LaunchedEffect(key1 = selectedDate) {
        onDateChanged(
            selectedDate.day,
            selectedDate.month,
            selectedDate.year,
            selectedDate.date
        )
    }

    // Font size is clamped, so 25 becomes 19 and 10 becomes 13.
    val textS = textSize.coerceIn(13, 19)
    val containerBackgroundColor = when (darkModeEnabled) {
        true -> PickerTheme.colors.primary
        false -> colorLightPrimary
    }
    // Wheel height follows the clamped text size: the default 16 gives 27dp and the maximum 19
    // gives 30dp.
    val wheelSize = DpSize(
        width = 150.dp,
        height = (textS + 11).dp
    )
    val pallets = if (darkModeEnabled) PickerTheme.pallets else lightPallet

    // prevent unnecessary re-composition calls of WheelView initially
    val onYearSelected = remember(yearRange) { { index: Int -> selectedDate = selectedDate.withYear(yearRange[index]) } }
    // Each lambda is rebuilt only when its list changes, so an index always resolves against the
    // list the wheel was built with. selectedDate is read when the lambda is called, so it always
    // updates the latest selection.
    val onMonthSelected = remember(months) { { index: Int -> selectedDate = selectedDate.withMonth(months[index]) } }
    val onDaySelected = remember(days) { { index: Int -> selectedDate = selectedDate.withDay(days[index]) } }

    // IntrinsicSize.Max sizes the box to its tallest child, and the fillMaxSize overlays below
    // stretch to that height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(containerBackgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // The weights split the padded width equally among the three wheels. Only the year wheel
        // passes loop, and it loops only when there are more than offset * 2 years, which means
        // more than 8 with the default offset of 4.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp,end = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // year selector
            WheelView(
                modifier = Modifier.weight(1f),
                size = wheelSize,
                initialIndex = yearRange.indexOf(selectedDate.year), // current date's index
                itemCount = yearRange.size,
                offset = offset,
                loop = yearRange.size > offset * 2,
                onSelected = onYearSelected,
                options = SelectorOptions().copy(
                    enabled = false,
                    selectEffectEnabled = selectorEffectEnabled
                )
            ) { index: Int ->
                Text(
                    text = yearRange[index].toString(),
                    modifier = Modifier.width(100.dp),
                    color = when (darkModeEnabled) {
                        true -> PickerTheme.colors.textPrimary
                        false -> colorLightTextPrimary
                    },
                    fontSize = textS.sp,
                    textAlign = TextAlign.Center
                )
            }

            // month selector

            WheelView(
                modifier = Modifier.weight(1f),
                size = wheelSize,
                initialIndex = months.indexOf(selectedDate.month).coerceAtLeast(0),
                itemCount = months.size,
                offset = offset,
                onSelected = onMonthSelected,
                options = SelectorOptions().copy(
                    enabled = false,
                    selectEffectEnabled = selectorEffectEnabled
                )
            ) { index: Int ->
                Text(
                    // + 1 because months start from 0
                    text = (months[index] + 1).toString(),
                    modifier = Modifier.width(120.dp),
                    color = when (darkModeEnabled) {
                        true -> PickerTheme.colors.textPrimary
                        false -> colorLightTextPrimary
                    },
                    fontSize = textS.sp,
                    textAlign = TextAlign.Center
                )
            }

            // update days in days WheelView
            key(days.size) { // update on month change
                // key(days.size) disposes and recreates this wheel when the day count changes, for
                // example from 31 to 30. Its initialIndex is then taken from the new list, falling
                // back to index 0 when the day is not in it. While the count stays the same, the
                // wheel keeps its own scroll state.
                WheelView(
                    modifier = Modifier.weight(1f),
                    size = wheelSize,
                    initialIndex = days.indexOf(selectedDate.day).coerceAtLeast(0),
                    itemCount = days.size,
                    offset = offset,
                    onSelected = onDaySelected,
                    options = SelectorOptions().copy(
                        enabled = false,
                        selectEffectEnabled = selectorEffectEnabled
                    )
                ) { index: Int ->
                    Text(
                        text = days[index].toString(),
                        modifier = Modifier.width(50.dp),
                        color = when (darkModeEnabled) {
                            true -> PickerTheme.colors.textPrimary
                            false -> colorLightTextPrimary
                        },
                        fontSize = textS.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // This box comes after the Row, so its vertical gradient is drawn on top of the wheels
        // across the whole box. It has no content of its own.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(pallets)),
            contentAlignment = Alignment.TopStart,
        ) {

        }
        // SelectorView is the last child, so it draws above both the wheels and the gradient.
        SelectorView(
            darkModeEnabled = darkModeEnabled,
            offset = offset
        )

    }
}

/**
 * The preview uses every default, so it renders in dark mode starting from the current time.
 */
@Preview
@Composable
fun DatePickerPreview() {
    MusicWheelDatePicker(
        onDateChanged = { _, _, _, _ -> }
    )
}
