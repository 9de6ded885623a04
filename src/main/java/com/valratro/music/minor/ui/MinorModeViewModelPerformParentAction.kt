/*
 * Validates a parent action's value, then runs the action through parentOperations with the PIN
 * and maps the result onto mutableStatus. An invalid value wipes the PIN and returns before any
 * operation runs. The busy flag is set only after validation passes.
 */
package com.valratro.music.minor.ui

import com.valratro.music.minor.usage.MinorParentSettingsStore.Companion.DAILY_STEP_MINUTES
import com.valratro.music.minor.usage.MinorParentSettingsStore.Companion.EXTRA_MINUTES
import com.valratro.music.minor.usage.MinorParentSettingsStore.Companion.MAX_DAILY_MINUTES
import com.valratro.music.minor.usage.MinorParentSettingsStore.Companion.MIN_DAILY_MINUTES

internal suspend fun MinorModeViewModel.performParentAction(
    action: MinorParentAction,
    value: Int?,
    pin: CharArray,
) {
    val validationError = when (action) {
        MinorParentAction.ChangeDailyLimit ->
            if (
                value?.let {
                    // A null value makes let return null, which fails the == true check, so a
                    // missing limit is rejected.
                    it in MIN_DAILY_MINUTES..MAX_DAILY_MINUTES &&
                        it % DAILY_STEP_MINUTES == 0
                } == true
            ) {
                null
            } else {
                "每日时长必须为15–240分钟，且按15分钟递增"
            }

        MinorParentAction.GrantExtraTime ->
            if (value in EXTRA_MINUTES) null else "今日额外时长只能为15、30或60分钟"

        // A null age is rejected because IntRange's contains returns false for null.
        MinorParentAction.SwitchAgeBand ->
            if (value in 0..17) null else "年龄必须在0到17周岁之间"

        else -> null
    }
    if (validationError != null) {
        // Wipe the PIN before rejecting invalid input
        pin.fill('\u0000')
        // This replaces the whole status rather than copying the current one.
        mutableStatus.value = MinorUiStatus(error = validationError)
        return
    }

    mutableStatus.value = mutableStatus.value.copy(busy = true, error = null)
    val result = parentOperations.execute(action, pin, value)
    when (result) {
        // Copying keeps the other status fields and clears only busy.
        MinorParentOperationResult.Completed ->
            mutableStatus.value = mutableStatus.value.copy(busy = false)
        MinorParentOperationResult.Busy ->
            mutableStatus.value = MinorUiStatus(error = "家长操作正在进行，请勿重复提交")
        MinorParentOperationResult.Rejected ->
            mutableStatus.value = MinorUiStatus(error = "PIN错误")
        is MinorParentOperationResult.Locked ->
            mutableStatus.value = MinorUiStatus(
                error = "尝试次数过多，请在${(result.retryAfterMillis + 999) / 1000}秒后重试",
            )
        MinorParentOperationResult.Unavailable ->
            mutableStatus.value = MinorUiStatus(error = "PIN状态不可用，已保持锁定")
        is MinorParentOperationResult.Failed -> failClosedMessage(result.message)
    }
}
