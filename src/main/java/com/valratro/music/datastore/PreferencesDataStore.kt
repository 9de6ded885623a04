package com.valratro.music.datastore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.valratro.music.minor.network.IdentityProviderRegistry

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
 * Read under the store's write lock: a read beside a write can fall between the removal of the old
 * file and the move of the new one into place and see an empty store. An update that changes
 * nothing writes nothing.
 */
@Suppress("UNCHECKED_CAST")
suspend operator fun <T> Context.get(key: String): T = (dataStore.updateData { it }[stringPreferencesKey(key)] ?: "") as T

suspend fun Context.remove(vararg key: String) {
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

/**
 * The same store called with the context as first argument.
 */
@JvmName("putValue")
suspend fun put(context: Context, key: String, value: String) = context.put(key, value)

@JvmName("getValue")
suspend fun get(context: Context, key: String): String = context.get(key)

@JvmName("removeKeys")
suspend fun remove(context: Context, key: Array<String>) = context.remove(*key)
