/*
 * Base ViewModel that gives subclasses a field-injected MusicApiService and a loading flag.
 */
package com.valratro.music.base

import androidx.lifecycle.ViewModel

import com.valratro.music.net.MusicApiService

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

open class BaseViewModel @Inject constructor() : ViewModel() {

    /**
     * Because this is field-injected, it cannot be used in constructors or init blocks.
     */
    @Inject
    lateinit var apiService: MusicApiService
    /**
     * This starts true, so observers see a loading state until a subclass sets it false.
     */
    val isLoading = MutableStateFlow(true)
}
