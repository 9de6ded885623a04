/*
 * Adapts a page-numbered list endpoint to a Paging 3 PagingSource. Each load writes the page
 * number and load size into the shared PagingParams and calls block with it. It then wraps the
 * body's items in a Page with neighbouring keys. Any exception, HTTP errors included, becomes
 * LoadResult.Error.
 */
package com.valratro.music.net.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.valratro.music.bean.ListModelWrapper
import retrofit2.HttpException
import retrofit2.Response

class BasePagingResource<T : Any>(
        private val pageParams: PagingParams,
        private val block: suspend (pageParams: PagingParams) -> Response<out ListModelWrapper<T>>
) : PagingSource<Int, T>() {

    /**
     * A null key makes every refresh restart from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        return try {
            val pageIndex = params.key ?: 1
            val pageSize = params.loadSize
            // pageParams is mutated in place, so block reads the values for this load.
            pageParams.page = pageIndex
            pageParams.pageSize = pageSize
            val response = block(pageParams)
            // An error status fails the load; a successful null body yields an empty page, which
            // also ends paging.
            if (!response.isSuccessful) throw HttpException(response)
            val responseData = response.body()?.items ?: emptyList()
            val prevKey = if (pageIndex > 1) pageIndex - 1 else null
            // A short page ends paging. With pageSize 20, 20 items give nextKey pageIndex+1, while
            // 12 items give null.
            val nextKey = if (responseData.size < pageSize) null else pageIndex + 1
            LoadResult.Page(responseData, prevKey, nextKey)
        } catch (e: Exception) {
            e.printStackTrace()
            LoadResult.Error(e)
        }
    }

}
