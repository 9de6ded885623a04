/*
 * Pairs a trade number with an Amount; the other fields fall back to their defaults unless the
 * caller sets them.
 */
package com.valratro.music.params.order.wechat

data class CreateWechatOrderBody(
    val out_trade_no:String,
    val amount: Amount,
    val description:String = "云极音乐会员",
    val notify_url:String = "",
    val appid:String = "YOUR_WECHAT_APP_ID",
    val mchid:String = "YOUR_WECHAT_MCH_ID",
)
