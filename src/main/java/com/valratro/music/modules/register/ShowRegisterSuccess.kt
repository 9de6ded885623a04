/*
 * Shows a success toast, then runs the optional callback if given.
 */
package com.valratro.music.modules.register

import com.valratro.music.utils.toast

/**
 * 注册成功处理。
 */
internal fun showRegisterSuccess(onRegisterSucceed: (() -> Unit)?) {
    toast("注册成功")
    onRegisterSucceed?.invoke()
}
