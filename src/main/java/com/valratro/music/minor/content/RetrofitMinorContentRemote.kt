/*
 * Adapts two Retrofit services to MinorContentRemote and turns each call into a MinorRemoteResult:
 * a success, an HTTP failure with its status code, or a network failure. Content lists arrive as
 * Response-wrapped pages, which response() checks and mapPage() reduces to their items. Favorites
 * hydration and complaints return bodies directly, so direct() reads HTTP errors from
 * HttpException instead. Coroutine cancellation is rethrown, not reported as a failure.
 */
package com.valratro.music.minor.content

import com.valratro.music.bean.classify.MusicModel
import com.valratro.music.minor.network.CreateMinorComplaintRequest
import com.valratro.music.minor.network.MinorApiService
import com.valratro.music.minor.network.MinorComplaintReceipt
import com.valratro.music.minor.network.MinorMusicByIdsRequest
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.Response

class RetrofitMinorContentRemote(
    private val contentApi: MinorContentApiService,
    private val minorApi: MinorApiService
) : MinorContentRemote {
    override suspend fun rankings(): MinorRemoteResult<List<MusicModel>> =
        response { contentApi.rankings() }.mapPage()

    override suspend fun newest(): MinorRemoteResult<List<MusicModel>> =
        response { contentApi.newest() }.mapPage()

    /**
     * Failure cases are rebuilt instead of passed through because the type parameter changes from
     * the page to a list of classifications.
     */
    override suspend fun classifications(): MinorRemoteResult<List<MinorClassification>> =
        when (val result = response { contentApi.classifications() }) {
            is MinorRemoteResult.Success -> MinorRemoteResult.Success(
                result.value.items.map { MinorClassification(it.id, it.name) }
            )
            is MinorRemoteResult.HttpFailure -> MinorRemoteResult.HttpFailure(result.statusCode)
            MinorRemoteResult.NetworkFailure -> MinorRemoteResult.NetworkFailure
        }

    override suspend fun musicByClassification(id: String): MinorRemoteResult<List<MusicModel>> =
        response { contentApi.musicByClassification(id) }.mapPage()

    override suspend fun hydrateFavoriteIds(ids: List<String>): MinorRemoteResult<List<MusicModel>> =
        direct { minorApi.getMusicByIds(MinorMusicByIdsRequest(ids)) }

    override suspend fun createComplaint(
        category: String,
        description: String,
        contentId: String?
    ): MinorRemoteResult<MinorComplaintReceipt> =
        direct {
            minorApi.createComplaint(
                CreateMinorComplaintRequest(category, description, contentId)
            )
        }

    /**
     * A call succeeds only with a 2xx code and a non-null body, so a 204 with no body becomes
     * HttpFailure(204).
     */
    private suspend fun <T> response(call: suspend () -> Response<T>): MinorRemoteResult<T> = try {
        val response = call()
        val body = response.body()
        if (response.code() in 200..299 && body != null) {
            MinorRemoteResult.Success(body)
        } else {
            MinorRemoteResult.HttpFailure(response.code())
        }
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        MinorRemoteResult.NetworkFailure
    }

    /**
     * Used for calls that return the body itself, where Retrofit signals a non-2xx reply with
     * HttpException; any other exception, such as a parse error, becomes NetworkFailure.
     */
    private suspend fun <T> direct(call: suspend () -> T): MinorRemoteResult<T> = try {
        MinorRemoteResult.Success(call())
    } catch (error: CancellationException) {
        throw error
    } catch (error: HttpException) {
        MinorRemoteResult.HttpFailure(error.code())
    } catch (_: Exception) {
        MinorRemoteResult.NetworkFailure
    }

    /**
     * Keeps only the page's items, and a failure keeps its status code.
     */
    private fun <T> MinorRemoteResult<MinorPage<T>>.mapPage():
        MinorRemoteResult<List<T>> = when (this) {
        is MinorRemoteResult.Success -> MinorRemoteResult.Success(value.items)
        is MinorRemoteResult.HttpFailure -> MinorRemoteResult.HttpFailure(statusCode)
        MinorRemoteResult.NetworkFailure -> MinorRemoteResult.NetworkFailure
    }
}
