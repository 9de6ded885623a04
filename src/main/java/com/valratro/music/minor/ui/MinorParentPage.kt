/*
 * Renders a scrollable parent-management screen for minor mode. It shows the current settings and,
 * when the status allows, recent daily usage, with one button per parent action. Pressing an
 * action button only records it as pending. A PIN dialog then opens, and on confirmation the
 * pending action is cleared and handed to the caller with the PIN and, for three of the actions, a
 * number parsed from its text field. ActionButton gives every button the same spacing and full
 * width, and actionTitle supplies the dialog heading.
 */
package com.valratro.music.minor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.valratro.music.minor.data.MinorModeState

/** Parent management page; every action is confirmed with the PIN before it is passed to [onAuthorizedAction]. */
@Composable
fun MinorParentPage(
    state: MinorModeState,
    status: MinorUiStatus,
    onAuthorizedAction: (MinorParentAction, CharArray, Int?) -> Unit,
    onOpenPolicy: () -> Unit = {},
    onOpenComplaint: () -> Unit = {},
) {
    // A null value means no dialog is shown. At most one action is pending, and setting it is what
    // opens the PIN dialog at the end of this function.
    val pendingAction = remember { mutableStateOf<MinorParentAction?>(null) }
    // Starts empty, so confirming SwitchAgeBand without typing a value passes a null argument.
    val ageBandInput = remember { mutableStateOf("") }
    // Keyed on the stored limit (not the whole state, which changes as usage is counted) so the
    // field resets only when the limit changes; without an active state it starts at 60.
    val storedLimit = (state as? MinorModeState.Active)?.settings?.dailyLimitMinutes
    val dailyLimitInput = remember(storedLimit) {
        mutableStateOf((storedLimit ?: 60).toString())
    }
    // Unkeyed, so the typed value survives recomposition but does not follow changes to the stored
    // state.
    val extraMinutesInput = remember { mutableStateOf("15") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("家长管理")
        (state as? MinorModeState.Active)?.let { active ->
            Text("当前年龄段：${active.settings.ageBand?.name.orEmpty()}，每日默认 ${active.settings.dailyLimitMinutes} 分钟")
            if (status.showUsageHistory) {
                // Each day is shown as its date and minutes, joined with joinToString's default ",
                // " separator.
                Text("近7日使用：" + active.usageHistory.joinToString { usage ->
                    "${usage.date}:${usage.dailySeconds / 60}分钟"
                })
            }
        }
        // Message and error are independent, so both can appear at once.
        status.message?.let { message -> Text(message) }
        status.error?.let { error -> Text(error) }

        ActionButton("保护规则与隐私摘要", onOpenPolicy)
        ActionButton("投诉与反馈", onOpenComplaint)
        ActionButton("查看使用记录") { pendingAction.value = MinorParentAction.UsageHistory }

        OutlinedTextField(
            value = dailyLimitInput.value,
            onValueChange = { dailyLimitInput.value = it.filter(Char::isDigit).take(3) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("每日时长") },
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        ActionButton("更改每日时长") { pendingAction.value = MinorParentAction.ChangeDailyLimit }

        OutlinedTextField(
            value = extraMinutesInput.value,
            onValueChange = { extraMinutesInput.value = it.filter(Char::isDigit).take(2) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("增加时长分钟数") },
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        ActionButton("今日增加时长") { pendingAction.value = MinorParentAction.GrantExtraTime }
        ActionButton("授予今晚例外") { pendingAction.value = MinorParentAction.GrantNightExemption }

        OutlinedTextField(
            value = ageBandInput.value,
            onValueChange = { ageBandInput.value = it.filter(Char::isDigit).take(2) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("目标年龄段") },
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        ActionButton("切换年龄段") { pendingAction.value = MinorParentAction.SwitchAgeBand }
        ActionButton("清空本机未成年人收藏") { pendingAction.value = MinorParentAction.ClearFavorites }
        ActionButton("退出未成年人模式") { pendingAction.value = MinorParentAction.ExitMode }
        // The retry button exists only while the state is locked for a pending transition, so
        // RetryPendingTransition cannot be chosen otherwise.
        if (state is MinorModeState.Locked && state.reason == MinorModeState.Locked.Reason.TRANSITION_PENDING) {
            ActionButton("重试未完成的家长操作") { pendingAction.value = MinorParentAction.RetryPendingTransition }
        }

        Spacer(Modifier.height(16.dp))
        Text("忘记 PIN 时当前版本需清除应用数据并重新设置，清除后本机收藏和使用记录会丢失。")
        Text("建议监护人同时开启终端系统级未成年人/家长控制。应用无法阻止卸载或清除应用数据。")
    }

    // Composed after the Column so the dialog is drawn over the page while an action is pending.
    pendingAction.value?.let { action ->
        MinorPinDialog(
            actionTitle = actionTitle(action),
            onDismiss = { pendingAction.value = null },
            onConfirm = { pin ->
                pendingAction.value = null
                val arg = when (action) {
                    // The fields hold only digits, so toIntOrNull yields null only when a field is
                    // empty. With at most three digits, the value always fits an Int. All other
                    // actions pass null.
                    MinorParentAction.ChangeDailyLimit -> dailyLimitInput.value.toIntOrNull()
                    MinorParentAction.GrantExtraTime -> extraMinutesInput.value.toIntOrNull()
                    MinorParentAction.SwitchAgeBand -> ageBandInput.value.toIntOrNull()
                    else -> null
                }
                onAuthorizedAction(action, pin, arg)
            },
        )
    }
}

@Composable
private fun ActionButton(label: String, action: () -> Unit) {
    // The spacer comes before each button, so each button sits 8dp below whatever precedes it,
    // including the status text.
    Spacer(Modifier.height(8.dp))
    OutlinedButton(
        onClick = action,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(label) }
}

/**
 * This gives the heading shown in the PIN dialog. As an expression with no else branch, the when
 * must cover every action, so a new action won't compile until it is given a title here.
 */
private fun actionTitle(action: MinorParentAction): String = when (action) {
    MinorParentAction.ChangeDailyLimit -> "更改每日时长"
    MinorParentAction.GrantExtraTime -> "增加今日时长"
    MinorParentAction.SwitchAgeBand -> "切换年龄段"
    MinorParentAction.UsageHistory -> "查看使用记录"
    MinorParentAction.GrantNightExemption -> "授予今晚例外"
    MinorParentAction.ClearFavorites -> "清空收藏"
    MinorParentAction.ExitMode -> "退出未成年人模式"
    MinorParentAction.RetryPendingTransition -> "重试未完成操作"
}
