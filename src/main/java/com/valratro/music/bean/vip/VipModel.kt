/*
 * Gives VIP status as a flag, plus an expiry time string that may be null.
 */
package com.valratro.music.bean.vip

data class VipModel(
    val expireTime: String?,
    val isVip: Boolean
)
