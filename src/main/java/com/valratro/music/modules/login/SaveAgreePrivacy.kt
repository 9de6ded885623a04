/*
 * Persists privacy consent under the AGREE_PRIVACY key, then mirrors it into Compose state once
 * the write returns.
 */
package com.valratro.music.modules.login

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratro.music.datastore.put

/**
 * 保存用户同意隐私政策
 * @param agreePrivacy 用户同意隐私政策状态
 */
suspend fun saveAgreePrivacy(
    context: Context, agreePrivacy: MutableState<String>
) {
    put(context, "AGREE_PRIVACY", "true")
    agreePrivacy.value = "true"
}
