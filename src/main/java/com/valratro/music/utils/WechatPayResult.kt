/*
 * Three payment outcomes, each carrying a display label in typeName.
 */
package com.valratro.music.utils

enum class WechatPayResult(
    val typeName: String,
) {
    Succeed("支付成功"),
    Failed("支付失败"),
    Cancel("支付取消"),
}
