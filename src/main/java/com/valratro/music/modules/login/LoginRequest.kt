package com.valratro.music.modules.login

import androidx.compose.runtime.MutableState
import com.valratro.music.bean.login.LoginModel
import com.valratro.music.bean.register.GetImageCodeModel
import com.valratro.music.params.LoginBody
import retrofit2.Response

/**
 * Builds the password login request; imageCode must already hold a fetched captcha, since its uuid
 * is read with !! and throws if null.
 */
suspend fun loginRequest(
    viewModel: LoginViewModel,
    tel: MutableState<String>,
    passwd: MutableState<String>,
    smsCode: MutableState<String>,
    imageCode: MutableState<GetImageCodeModel?>
): Response<LoginModel> {
    // The sms code field is sent as code, so the typed captcha answer travels in that slot.
    val loginBody = LoginBody(
        password = passwd.value,
        uuid = imageCode.value!!.uuid,
        code = smsCode.value,
        phone = tel.value
    )
    return viewModel.apiService.login(loginBody)
}
