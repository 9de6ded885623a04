/*
 * Declares a Context extension for one preferences DataStore named "minor_mode", created lazily by
 * the delegate.
 */
@file:JvmName("MinorSettingsStoreKt")

package com.valratro.music.minor.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.minorModeDataStore: DataStore<Preferences> by preferencesDataStore(name = "minor_mode")
