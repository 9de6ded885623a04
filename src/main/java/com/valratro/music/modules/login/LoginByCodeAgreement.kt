/*
 * Marks the protocol as agreed in storage and in Compose state, then syncs the privacy state from
 * storage.
 */
package com.valratro.music.modules.login

import android.content.Context

import androidx.compose.runtime.MutableState

import com.valratro.music.datastore.get
import com.valratro.music.datastore.put

suspend fun loginByCodeAgreement(context: Context, agreeProtocol: MutableState<String>, agreePrivacy: MutableState<String>) {
    put(context, "AGREE_PROTOCOL", "true")
    setAgreeProtocol(agreeProtocol, "true")
    // Privacy is not set here; it takes whatever value was stored earlier under AGREE_PRIVACY.
    setAgreePrivacy(agreePrivacy, get(context, "AGREE_PRIVACY"))
}

fun setAgreeProtocol(agreeProtocol: MutableState<String>, value: String) {
    agreeProtocol.value = value
}

fun setAgreePrivacy(agreePrivacy: MutableState<String>, value: String) {
    agreePrivacy.value = value
}
