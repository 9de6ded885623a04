/*
 * One order line, giving a count of a membership plus that membership's id.
 */
package com.valratro.music.bean.vip

data class OrderDetail(
    val count: Int,
    val id: String,
    val membership: Membership,
    val membershipId: String
)
