/*
 * Checks how dealResponse routes a Retrofit Response to its error, empty and success callbacks and
 * what it toasts, and how executeHttp behaves on cancellation and on a thrown network error. deal
 * records each callback into calls, so an assertion on calls shows exactly which branches ran and
 * in what order. Toasts are read from Robolectric's ShadowToast after Toaster is set up with the
 * test application.
 */
package com.valratro.music.utils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.hjq.toast.Toaster
import com.valratro.music.net.executeHttp
import java.net.UnknownHostException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponseDealUtilTest {

    /**
     * New for each test, since JUnit builds a fresh instance for every method.
     */
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() {
        // Runs before each test so Toaster has the application context before any branch toasts.
        Toaster.init(ApplicationProvider.getApplicationContext())
    }

    /**
     * Blocks until dealResponse returns, so calls is complete when the test asserts.
     */
    private fun <T> deal(response: Response<T>) = runBlocking {
        response.dealResponse(
            onErrorDeal = { calls += "error:" + it.error?.message },
            onEmptyDeal = { calls += "empty" },
        ) { calls += "success:$it" }
    }

    @Test
    fun aBodyGoesToSuccessAndNoBodyToEmpty() {
        deal(Response.success("vip"))
        // A 204 success with a null body counts as empty, not as a success carrying null.
        deal(Response.success<String>(204, null))
        assertEquals(listOf("success:vip", "empty"), calls)
    }

    @Test
    fun anErrorAnswerGoesToErrorAndToastsTheServersMessage() {
        val body = """{"error":{"code":"Account:001","message":"该手机号已注册"}}"""
        // The recorded text is error.message from the JSON body; the code field does not appear in
        // calls.
        deal(Response.error<String>(400, body.toResponseBody("application/json".toMediaType())))
        assertEquals(listOf("error:该手机号已注册"), calls)
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anErrorWithoutBodyOnlyToastsAGeneralFailure() {
        // An empty body with no media type reaches no callback at all; only the general failure
        // text is toasted.
        deal(Response.error<String>(502, "".toResponseBody(null)))
        assertEquals(emptyList<String>(), calls)
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anErrorPageThatIsNotJsonOnlyToastsAGeneralFailure() {
        deal(Response.error<String>(502, "<html>Bad Gateway</html>".toResponseBody("text/html".toMediaType())))
        assertEquals(emptyList<String>(), calls)
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCallCancelledWithItsScreenEndsWithoutAToast() = runBlocking {
        val call = launch {
            executeHttp<String> { awaitCancellation() }
            calls += "went on"
        }
        // yield lets the launched coroutine start and suspend in awaitCancellation before it is
        // cancelled.
        yield()
        call.cancel()
        call.join()
        assertEquals(emptyList<String>(), calls)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedCallArrivesAsEmptyWithTheReasonToasted() {
        // A thrown UnknownHostException comes back as a Response that dealResponse treats as
        // empty, and the no-network text is toasted.
        deal(runBlocking { executeHttp<String> { throw UnknownHostException("api") } })
        assertEquals(listOf("empty"), calls)
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast())
    }
}
