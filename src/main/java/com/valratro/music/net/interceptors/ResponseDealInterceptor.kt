/*
 * Checks every response passing through the OkHttp chain. On status 500 it removes the stored
 * TOKEN, USER_ID and PHONE_NUMBER entries and relaunches MainActivity as a fresh task. The
 * response itself is always returned unchanged.
 */
package com.valratro.music.net.interceptors

import android.content.Intent
import com.valratro.music.MainActivity
import com.valratro.music.app.App
import com.valratro.music.datastore.remove
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class ResponseDealInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val result = chain.proceed(chain.request())
        // 服务端返回 500 时，清除登录信息并回到主页
        if (result.code == 500) {
            // runBlocking holds this network thread until the removal and the launch have both
            // run.
            runBlocking {
                App.application.remove("TOKEN", "USER_ID", "PHONE_NUMBER")
                // The intent starts from the application context, hence NEW_TASK. CLEAR_TASK then
                // drops the existing back stack.
                val intent = Intent(App.application, MainActivity::class.java)
                // 重新启动MainActivity 清除其他Activity 并将此Activity置顶
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                App.application.startActivity(intent)
            }
        }
        return result
    }
}
