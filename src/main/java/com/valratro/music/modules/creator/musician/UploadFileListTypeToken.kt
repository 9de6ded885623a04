package com.valratro.music.modules.creator.musician

import com.valratro.music.bean.UploadFileModel
import com.google.gson.reflect.TypeToken

// Gson type for parsing a list of uploaded files
class UploadFileListTypeToken : TypeToken<List<UploadFileModel>>()
