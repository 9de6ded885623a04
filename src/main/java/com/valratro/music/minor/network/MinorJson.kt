/*
 * Builds a fresh Gson on each call that serializes nulls and handles Instant via
 * StrictUtcInstantAdapter.
 */
package com.valratro.music.minor.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.time.Instant

object MinorJson {
    fun gson(): Gson = GsonBuilder()
        .serializeNulls()
        .registerTypeAdapter(Instant::class.java, StrictUtcInstantAdapter())
        .create()
}
