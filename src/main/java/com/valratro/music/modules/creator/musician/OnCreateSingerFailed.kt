/*
 * Reports a failed singer creation by showing one fixed toast message.
 */
package com.valratro.music.modules.creator.musician

import com.valratro.music.bean.MusicErrorResponse
import com.valratro.music.utils.toast

internal suspend fun onCreateSingerFailed(
    response: MusicErrorResponse,
) {
    toast("创建失败，请重试")
}
