/*
 * Handles a successful login by showing a toast and storing the token. It then decodes the token
 * as a JWT to store the user id and phone claims before calling the optional callback.
 */
package com.valratro.music.modules.login

import android.content.Context

import com.valratro.music.bean.login.LoginModel
import com.valratro.music.datastore.put
import com.valratro.music.utils.toast
import com.auth0.android.jwt.JWT

suspend fun loginByCodeLoginSucceed(
    context: Context,
    model: LoginModel,
    onLoginSucceed: (() -> Unit)?,
) {
    toast("登录成功")
    val jwt = JWT(model.token)
    put(context, "TOKEN", model.token)
    // A missing claim is stored as an empty string rather than skipped.
    val userId: String =
        jwt.claims["http://schemas.xmlsoap.org/ws/2005/05/identity/claims/nameidentifier"]
            ?.asString()
            ?: ""
    put(context, "USER_ID", userId)
    val phoneNumber: String = jwt.claims["phone_number"]?.asString() ?: ""
    put(context, "PHONE_NUMBER", phoneNumber)
    onLoginSucceed?.invoke()
}
