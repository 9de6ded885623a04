/*
 * Builds a Pager that takes both its page size and initial load size from pageParams.pageSize and
 * prefetches one item from the end. Each generation gets a new BasePagingResource sharing
 * pageParams.
 */
package com.valratro.music.net.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.valratro.music.bean.ListModelWrapper
import retrofit2.Response

inline fun <T : Any> pager(
        pageParams: PagingParams,
        noinline block: suspend (pageParams: PagingParams) -> Response<out ListModelWrapper<T>>
): Pager<Int, T>
        = Pager(
        PagingConfig(pageSize = pageParams.pageSize, prefetchDistance = 1, initialLoadSize = pageParams.pageSize)
) { BasePagingResource(pageParams, block) }
