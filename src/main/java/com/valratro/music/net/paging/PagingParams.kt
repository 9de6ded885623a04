package com.valratro.music.net.paging

/**
 * The page asked for (from 1) and its size; the paging source sets both before each load.
 */
class PagingParams(
    var page: Int = 1,
    var pageSize: Int = 20
)
