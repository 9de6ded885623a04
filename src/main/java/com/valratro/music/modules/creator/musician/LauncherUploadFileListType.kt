/*
 * Captures the generic type List<UploadFileModel> so Gson can parse upload responses into it.
 */
package com.valratro.music.modules.creator.musician

import com.valratro.music.bean.UploadFileModel
import com.google.gson.reflect.TypeToken

class LauncherUploadFileListType : TypeToken<List<UploadFileModel>>() {}
