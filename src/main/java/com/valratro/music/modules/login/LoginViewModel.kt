/*
 * Hilt view model for login; it receives the music API service by field injection after
 * construction.
 */
package com.valratro.music.modules.login

import androidx.lifecycle.ViewModel
import com.valratro.music.net.MusicApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class LoginViewModel @Inject constructor() : ViewModel() {

    @Inject
    lateinit var apiService: MusicApiService

    suspend fun loginByPasswd(

    ) {

    }


}
