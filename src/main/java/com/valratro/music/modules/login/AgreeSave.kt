package com.valratro.music.modules.login

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratro.music.datastore.get
import com.valratro.music.datastore.put

suspend fun saveAgreements(
    context: Context,
    agreeProtocolState: MutableState<String>,
    agreePrivacyState: MutableState<String>
) {
    // Only the protocol flag is written; the privacy state is reloaded from storage, not set.
    context.put("AGREE_PROTOCOL", "true")
    agreeProtocolState.value = "true"

    agreePrivacyState.value = context.get("AGREE_PRIVACY")
}
