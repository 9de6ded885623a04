/*
 * Carries seven prepay fields as non-null strings under camelCase names, timestamp included.
 */
package com.valratro.music.bean.vip

data class PrepayIdModel(
    val appId: String,
    val nonceStr: String,
    val packageValue: String,
    val partnerId: String,
    val prepayId: String,
    val sign: String,
    val timeStamp: String
)
