/*
 * Parsed reply of the api_ticket request; each Ticket carries its value with expire_in and
 * expire_time kept as strings.
 */
package com.valratro.music.modules.creator.musician.verify

/**
 * 腾讯云 api_ticket 接口的返回: code 为 "0" 时 tickets 中的 value 即签名所用的 ticket
 */
data class TencentApiTicketResponse(
    val code: String,
    val msg: String,
    val transactionTime: String?,
    val tickets: List<Ticket>?
) {
    data class Ticket(
        val value: String,
        val expire_in: String,
        val expire_time: String
    )
}
