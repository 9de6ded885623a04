/*
 * Shows a bottom-aligned dialog where the user picks an hour, minute and second on a wheel picker.
 * The picker's change callback writes into three remembered int states, and the confirm text reads
 * them and passes them to onSelected in hour, minute, second order. The cancel text only asks the
 * caller to hide the dialog through onShowChanged.
 */
package com.valratro.music.widgets.time_selector

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.time_selector.datepicker.model.Date
import com.valratro.music.widgets.time_selector.datepicker.utils.DateUtils

@Composable
fun SelectTimeDialog(
    isShow: Boolean = false,
    startDate: Date = Date(DateUtils.getCurrentTime()),
    onShowChanged: (Boolean) -> Unit,
    onSelected: (Int, Int, Int) -> Unit
) {
    BasicDialog(
        isShow,  contentAlignment = Alignment.BottomCenter,
    ) {
        // Each of the three values starts at 0 and changes only through onDateChanged below, so
        // confirming before any change reports zero for that value.
        val typeHour= remember {
            mutableIntStateOf(0)
        }
        val typeMinute= remember {
            mutableIntStateOf(0)
        }
        val typeSecond= remember {
            mutableIntStateOf(0)
        }
        Column {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp,2.5.dp * 2)
            ) {
                Text(
                    text = "取消",
                    modifier = Modifier.clickableWithoutIndication {
                        onShowChanged(false)
                    }
                )
                // The weight fills the free space, pushing the two texts to opposite ends of the
                // row.
                Spacer(
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = "确定",
                    modifier = Modifier.clickableWithoutIndication {
                        // This only reports the values and does not call onShowChanged, so closing
                        // the dialog after confirm is left to the caller.
                        onSelected(typeHour.intValue,typeMinute.intValue,typeSecond.intValue)
                    }
                )
            }
            MusicWheelDatePicker(
                offset = 4,
                startDate = startDate,
                // The picker's three wheels carry second, minute and hour here
                onDateChanged = { year, month, day, _ ->
                    typeHour.intValue=day
                    typeMinute.intValue=month
                    typeSecond.intValue=year
                }
            )

        }

    }

}
