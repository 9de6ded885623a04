package com.valratro.music.datastore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.valratro.music.minor.network.IdentityProviderRegistry
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

val Context.dataStore by preferencesDataStore(name = "dataStore")

/**
 * 设置dataStore
 */
suspend fun Context.put(key: String, value: String) {
    dataStore.edit { preferences ->
        preferences[stringPreferencesKey(key)] = value
    }
    // The TOKEN key is also mirrored into the registry after the store write.
    if (key == "TOKEN") {
        IdentityProviderRegistry.rememberAdultToken(value)
    }
}

/**
 * A missing key reads as an empty string. The cast is unchecked, so only String is sound for T.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> Context.get(key: String): T = dataStore.data.map { preferences -> preferences[stringPreferencesKey(key)] ?: ""}.first() as T

suspend fun Context.remove(key: Array<String>) {
    if (key.contains("TOKEN")) {
        IdentityProviderRegistry.rememberAdultToken(null)
    }
    dataStore.edit { preferences ->
        for (i in key) preferences.remove(stringPreferencesKey(i))
    }
}

suspend fun Context.clear() {
    // The registry token is dropped too.
    IdentityProviderRegistry.rememberAdultToken(null)
    dataStore.edit { preferences ->
        preferences.clear()
    }
}
