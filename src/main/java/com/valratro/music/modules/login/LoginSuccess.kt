/*
 * On a successful login it shows a toast, decodes the returned token as a JWT, stores the raw
 * token with the user id and phone claims, and finally runs the optional callback.
 */
package com.valratro.music.modules.login

import android.content.Context
import com.valratro.music.bean.login.LoginModel
import com.valratro.music.datastore.put
import com.valratro.music.utils.toast
import com.auth0.android.jwt.JWT

suspend fun onLoginSuccess(
    model: LoginModel,
    context: Context,
    onLoginSucceed: (() -> Unit)?
) {
    toast(txt = "登录成功")
    val jwt = JWT(model.token)
    put(context, "TOKEN", model.token)
    // A missing claim is stored as an empty string.
    put(
        context, "USER_ID",
        jwt.claims["http://schemas.xmlsoap.org/ws/2005/05/identity/claims/nameidentifier"]
            ?.asString() ?: ""
    )
    put(context, "PHONE_NUMBER", jwt.claims["phone_number"]?.asString() ?: "")
    onLoginSucceed?.invoke()
}
