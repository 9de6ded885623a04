/*
 * Requests an image code through the view model's API service and returns the raw Retrofit
 * response.
 */
package com.valratro.music.modules.login

import com.valratro.music.bean.register.GetImageCodeModel

import retrofit2.Response

suspend fun fetchImageCode(context: LoginViewModel): Response<GetImageCodeModel> {
    return context.apiService.getImageCode()
}
