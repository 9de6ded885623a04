/*
 * Shows a scrollable page of daily usage minutes for the seven days ending at the current usage
 * date, only for Active state, then a button invoking onParentSettings.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratro.music.minor.data.MinorModeState

@Composable
fun MinorUsageHistoryPage(state: MinorModeState, onParentSettings: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("近7日使用记录（上海日期）")
        (state as? MinorModeState.Active)?.let { active ->
            val entries = (active.usageHistory + active.currentUsage).associateBy { it.date }
            repeat(7) { offset ->
                val day = active.currentUsage.date.minusDays(offset.toLong())
                // Integer division truncates, so 119 seconds shows as 1 minute; days without an
                // entry show 0.
                val minutes = entries[day]?.dailySeconds?.div(60) ?: 0L
                Text("$day：${minutes}分钟")
            }
        }
        Text("每日时长、额外时长和夜间例外均需在家长管理中验证六位PIN。")
        Button(onClick = onParentSettings) { Text("家长管理") }
    }
}
