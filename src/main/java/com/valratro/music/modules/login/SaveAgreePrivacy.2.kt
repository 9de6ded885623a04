package com.valratro.music.modules.login

import android.content.Context

import androidx.compose.runtime.MutableState

import com.valratro.music.datastore.put

/**
 * 保存用户同意隐私政策
 * @param agreePrivacy 用户同意隐私政策状态
 */
suspend fun saveAgreePrivacy(context: Context, agreePrivacy: MutableState<String>) {
    // Persist the flag first so the UI state only changes once the stored value is written.
    context.put("AGREE_PRIVACY", "true")
    setAgreePrivacy(agreePrivacy, "true")
}
