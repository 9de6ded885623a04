/*
 * Has the same fields as Membership but is a separate type, so instances of the two never compare
 * equal.
 */
package com.valratro.music.bean.vip

data class MemberShipModel(
    val discount: Double,
    val discountPrice: Double,
    val id: String,
    val membershipLevel: Int,
    val membershipName: String,
    val price: Double,
    val validity: Int
)
