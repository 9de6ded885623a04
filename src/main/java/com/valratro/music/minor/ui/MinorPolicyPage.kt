/*
 * Renders a scrollable page of minor-mode rules. The age band, a version line and the daily limit
 * appear only when the given state is MinorModeState.Active. The night window, the list of
 * disabled features and the privacy notes always show. The two buttons only invoke the complaint
 * and usage callbacks supplied by the caller.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valratro.music.R
import com.valratro.music.minor.data.MinorModeState

@Composable
fun MinorPolicyPage(state: MinorModeState, onComplaint: () -> Unit, onUsage: () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp), Arrangement.Top, Alignment.Start) {
        Text("未成年人保护规则")
        if (state is MinorModeState.Active) {
            // A null age band leaves the text after the label empty instead of printing null.
            Text("年龄段：" + (state.settings.ageBand?.name.orEmpty()))
            Text("策略版本：2026-07-20")
            // The age band's default minutes take precedence, so dailyLimitMinutes from the
            // settings is shown only when there is no age band or it yields no default.
            val limit = state.settings.ageBand?.defaultDailyMinutes ?: state.settings.dailyLimitMinutes
            Text("每日默认：" + limit + "分钟")
        }
        Text("夜间限制：22:00\u201306:00；连续使用30分钟需监护人确认。")
        Text("已停用：支付、订单、创作上传、实名人脸、分享、登录注册、资料修改、成人收藏。")
        Text("隐私说明：不要求未成年人账号或联系方式；投诉不收集联系方式；本机收藏仅存内容ID。")
        Button(onComplaint) { Text(stringResource(R.string.minor_page_complaint)) }
        Button(onUsage) { Text(stringResource(R.string.minor_page_usage)) }
    }
}
