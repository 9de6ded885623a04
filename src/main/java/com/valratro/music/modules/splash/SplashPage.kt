/*
 * Shows the splash background and gates start-up on two stored consents, asking for each missing
 * one in turn through a dialog. Once both are set, it initializes third-party libraries and calls
 * onDelayedFinish after two seconds. Accepting a dialog persists the flag and updates state, which
 * restarts the keyed effect.
 */
package com.valratro.music.modules.splash

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.valratro.music.datastore.get
import com.valratro.music.datastore.put
import com.valratro.music.dialog.AgreementDialog
import com.valratro.music.utils.ThirdPartyUtil
import com.valratro.music.widgets.BasicScaffold
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashPage(
    isMinorMode: Boolean = false, // 是否为审查模式
    onDelayedFinish: (() -> Unit)? = null // 启动时间结束后的回调
) {
    // 获取当前 Context
    val context = LocalContext.current
    // Lets the non-suspending onSure callbacks launch the suspend put writes, tied to this
    // composition.
    val scope = rememberCoroutineScope()

    // 状态：是否同意协议
    var agreeProtocol by remember { mutableStateOf<String?>(null) }
    // 状态：是否同意隐私政策
    var agreePrivacy by remember { mutableStateOf<String?>(null) }
    // 状态：是否已延迟
    var isDelayedFinished by remember { mutableStateOf(false) }
    // 状态：是否已初始化三方依赖
    var isThirdPartyInitialized by remember { mutableStateOf(false) }

    // 加载本地数据：是否同意协议
    LaunchedEffect(Unit) {
        // Both values stay null until this load finishes, and null shows no dialog, so nothing
        // appears before the stored answers are known.
        agreeProtocol = get(context, "AGREE_PROTOCOL")
        agreePrivacy = get(context, "AGREE_PRIVACY")
    }

    // 监听三方依赖
    LaunchedEffect(agreeProtocol, agreePrivacy, isMinorMode) {
        // True only when both values are non-null and non-empty, e.g. "true" and "true"; otherwise
        // init and the delay are skipped.
        val isAgreeProtocol =
            (agreeProtocol.isNullOrEmpty() == false && agreePrivacy.isNullOrEmpty() == false)
        // 如果已经同意协议，并且审查模式或尚未初始化，则初始化三方依赖
        if (isAgreeProtocol && (isMinorMode || isThirdPartyInitialized == false)) {
            // In minor mode this runs on every restart of the effect; otherwise it stops once it
            // has returned true.
            isThirdPartyInitialized = ThirdPartyUtil.initThirdPartyLibraries(isMinorMode, true)
        }
        // The flag is set once the delay has passed: a restart on a key change during the delay
        // (the mode state settling) starts the delay again, and a later restart returns here.
        if (isDelayedFinished) return@LaunchedEffect
        // 已经同意，但是还没延迟，进行延迟处理
        if (isAgreeProtocol) {
            delay(2000L)
            // 设置 isDelayedFinished 为 true
            isDelayedFinished = true
            // Runs at most once while this state is remembered, since the flag is set first and
            // checked on later restarts.
            onDelayedFinish?.invoke()
        }
    }

    // 设置最底层的框架
    BasicScaffold(enableSafeSystemBarPaddings = false, content = ComposableSingletonsSplashPage.splashBackground)
    // 显示 App 协议相关
    if (agreeProtocol?.isEmpty() == true) {
        AgreementDialog(
            title = "示例音乐用户协议",
            url = "https://web.music-app.example/agreement",
            onCancel = {
                // 退出应用
                if (context is Activity) {
                    // Outside an Activity, cancel does nothing and the dialog stays.
                    context.finish()
                }
            },
            onSure = {
                scope.launch {
                    put(context, "AGREE_PROTOCOL", "true")
                    // Set only after the write completes; this shows the privacy dialog and
                    // restarts the effect.
                    agreeProtocol = "true"
                }
            }
        )
    }
    // 显示 App 隐私政策相关
    if (agreeProtocol.isNullOrEmpty() == false && agreePrivacy?.isEmpty() == true) {
        // Requires an accepted protocol, so the two dialogs never show together.
        AgreementDialog(
            title = "示例音乐隐私政策",
            url = "file:///android_asset/privacy_policy.html",
            onCancel = {
                // 退出应用
                if (context is Activity) {
                    context.finish()
                }
            },
            onSure = {
                scope.launch {
                    put(context, "AGREE_PRIVACY", "true")
                    agreePrivacy = "true"
                }
            }
        )
    }
}
