/*
 * Records agreement to the protocol both in storage and in its Compose state, then reloads the
 * stored privacy agreement into its own state.
 */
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
    put(context, "AGREE_PROTOCOL", "true")
    agreeProtocolState.value = "true"

    agreePrivacyState.value = get(context, "AGREE_PRIVACY")
}
