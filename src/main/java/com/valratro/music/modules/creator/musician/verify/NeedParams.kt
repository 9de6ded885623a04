package com.valratro.music.modules.creator.musician.verify

/**
 * 启动刷脸认证sdk所需参数的数据类
 *
 */
data class NeedParams(
        val appId: String,
        val faceId: String,
        val nonce: String,
        var sign: String,
        val orderNo: String,
        val userId: String,
        val version: String,
        val accessToken:String,
        val nonceTicket: String
)
