package com.valratro.music.minor.content

/**
 * One page of a server list: {"items":[...],"totalCount":n}.
 */
data class MinorPage<T>(
    val items: List<T>,
    val totalCount: Int,
)
