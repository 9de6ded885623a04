/*
 * A money amount as an integer total, with currency defaulting to CNY.
 */
package com.valratro.music.params.order.wechat

data class Amount(
    val total:Int,
    val currency:String = "CNY"
)
