package com.valratro.music.modules.mine

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.valratro.music.datastore.remove
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.route.navigatorLaunchSingleTop

/**
 * 清除登录信息并导航到登录页面。
 *
 * 该函数会清除与登录相关的数据（Token、用户ID和手机号），
 * 关闭退出登录对话框，然后初始化数据，并导航至登录页。
 *
 * @param context 上下文，用于清除数据。
 * @param commonViewModel 共享的公共 ViewModel，初始化数据。
 * @param navController 导航控制器，用于页面跳转。
 * @param showExitLoginDialog 控制退出登录对话框的状态。
 */
suspend fun clearLoginAndNavigate(
    context: Context,
    commonViewModel: CommonViewModel?,
    navController: NavHostController?,
    showExitLoginDialog: MutableState<Boolean> // 控制是否显示退出登录弹窗
) {
    context.remove("TOKEN", "USER_ID", "PHONE_NUMBER") // 清空用户数据
    setShowExitLoginDialog(showExitLoginDialog, false) // 关闭登录退出弹窗
    // Runs after the keys are removed, so storage no longer holds the old token, user ID or phone
    // number.
    commonViewModel?.initData() // 初始化共享 ViewModel 的数据

    // 跳转到登录页面
    navController?.navigatorLaunchSingleTop("LOGIN_BY_PASSWD") {
        // Popping MAIN as well leaves the login page at the root, so Back cannot return to
        // signed-in screens.
        popUpTo("MAIN") {
            inclusive = true // 连同 MAIN 页面一起弹出
        }
    }
}

fun setShowExitLoginDialog(showExitLoginDialog: MutableState<Boolean>, show: Boolean) {
    showExitLoginDialog.value = show
}
