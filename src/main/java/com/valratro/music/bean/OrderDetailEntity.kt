/*
 * Pairs a membership and its id with a purchased count.
 */
package com.valratro.music.bean

import com.valratro.music.bean.vip.MemberShipModel

data class OrderDetailEntity(
    val count: Int,
    val id: String,
    val membership: MemberShipModel,
    val membershipId: String
)
