/*
 * Holds an order summary and maps its raw orderState string to a Chinese display label.
 */
package com.valratro.music.bean

data class OrderModel(
    val amount: Double,
    val creationTime: String,
    val id: String,
    val orderDetails: Any,
    val orderState: String
) {
    /**
     * Both "Success" and "Paid" show as paid; any unlisted value, including different letter case,
     * gets the unknown-state label.
     */
    val orderTypeName: String
        get() = when(orderState){
            "Success","Paid" -> "已支付"
            "UserPaying" -> "支付中"
            "Closed" -> "已关闭"
            "Refund" -> "已退款"
            "NotPay" -> "未支付"
            "PayError" -> "支付失败"
            "Revoked" -> "已撤销"
            else -> "未知状态"
        }
}
