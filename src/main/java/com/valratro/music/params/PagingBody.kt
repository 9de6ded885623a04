package com.valratro.music.params

/**
 * 分页参数
 */
class PagingBody(
    val Name: String?,
    val Sorting: String?,
    val SkipCount: Int?,
    val MaxResultCount: Int?
)
