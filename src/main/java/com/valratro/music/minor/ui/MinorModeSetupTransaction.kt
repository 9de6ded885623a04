/*
 * Runs minor-mode setup as a guarded transaction that allows one call at a time. Input is
 * validated first, then the steps run in order: bootstrap, isolation, session creation, PIN
 * storage and enabling. Any failure after bootstrap triggers a rollback. The input's PINs are
 * cleared before each result is returned.
 */
package com.valratro.music.minor.ui

import com.valratro.music.minor.model.MinorAgeBand
import com.valratro.music.minor.model.MinorSettings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class MinorModeSetupTransaction(private val operations: MinorModeSetupOperations) {
    private val mutex = Mutex()

    suspend fun execute(input: MinorModeSetupInput): MinorModeSetupResult {
        // tryLock does not suspend, so a second submit while one is running gets Failed at once
        // instead of queuing and running twice.
        if (!mutex.tryLock()) {
            input.clearPins()
            return MinorModeSetupResult.Failed("开启操作正在进行，请勿重复提交")
        }
        try {
            return executeLocked(input)
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun executeLocked(input: MinorModeSetupInput): MinorModeSetupResult {
        validate(input)?.let { error ->
            input.clearPins()
            return MinorModeSetupResult.InvalidInput(error)
        }
        val ageBand = MinorAgeBand.fromAge(input.age)
        // Rollback is only needed once the bootstrap has succeeded.
        var bootstrapStarted = false
        return try {
            operations.beginBootstrap(ageBand)
            // Set only after beginBootstrap returns, so a bootstrap that throws is not rolled
            // back.
            bootstrapStarted = true
            operations.isolateAdultPlaybackAndIdentity()
            val session = operations.createSession(ageBand)
            // check throws IllegalStateException, which the handler below catches, so a policy
            // version mismatch rolls back and its message becomes the Failed text.
            check(session.policyVersion == MinorSettings.POLICY_VERSION) { "保护规则版本已更新，请重新阅读并确认" }
            // setPin receives a separate array, so clearing the input's PINs in finally does not
            // wipe what was handed over.
            val pinCopy = input.pin.copyOf()
            operations.setPin(pinCopy)
            operations.enable(ageBand, session)
            MinorModeSetupResult.Enabled(ageBand)
        } catch (error: CancellationException) {
            if (bootstrapStarted) {
                // Rollback must complete even though the caller was cancelled.
                withContext(NonCancellable) { operations.rollback() }
            }
            throw error
        } catch (error: Exception) {
            if (bootstrapStarted) {
                withContext(NonCancellable) { operations.rollback() }
            }
            MinorModeSetupResult.Failed(error.message ?: "开启未成年人模式失败")
        } finally {
            input.clearPins()
        }
    }

    private fun validate(input: MinorModeSetupInput): String? {
        // Checks run in order and the first failing message is returned; the age range is
        // inclusive, so 17 passes and 18 is rejected.
        if (input.age !in 0..17) return "年龄必须在0到17周岁之间"
        if (!input.policyAccepted) return "请阅读并同意未成年人保护规则"
        if (!input.guardianConfirmed) return "需要监护人最终确认"
        if (!input.pin.isSixDigitPin() || !input.confirmedPin.isSixDigitPin()) return "PIN必须为6位数字"
        // Reached only when both entries are six-digit PINs, and it compares their contents, not
        // array identity.
        if (!input.pin.contentEquals(input.confirmedPin)) return "两次PIN输入不一致"
        return null
    }
}
