/*
 * Downloads a URL's body into a local file and uploads a file as a multipart part, both through a
 * service obtained per URL from DownUploadRetrofitClient. Download runs on the IO dispatcher and
 * hands progress, success and failure back on the main dispatcher. Upload stays on the caller's
 * context, with progress reported by UploadFileRequestBody. Errors are caught and passed to the
 * optional onFailure callback instead of being thrown.
 */
package com.zendaro.download

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

object DownUploadManager {

    private val TAG = DownUploadManager::class.java.simpleName

    fun configureApiIdentityClient(client: OkHttpClient, apiBaseUrl: String) {
        DownUploadRetrofitClient.configureApiIdentityClient(client, apiBaseUrl)
    }

    private fun apiService(url: String): DownUploadApiService =
        DownUploadRetrofitClient.getService(DownUploadApiService::class.java, url)

    /**
     * 下载文件
     *
     * @param absoluteSaveName 下载后的文件绝对路径
     * @param onProgress   下载进度 (0-100)
     * @param onDownloadSuccess 下载成功回调
     */
    suspend fun download(
        url: String,
        absoluteSaveName: String,
        onProgress: ((progress: Int) -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
        onDownloadSuccess: ((fileAbsolutelyPath: String) -> Unit)
    ) {
        withContext(Dispatchers.IO) {
            kotlin.runCatching {
                // 文件url
                val service = apiService(url)
                val body: ResponseBody = service.download(url)
                // The save file is created if absent, and FileOutputStream then writes it from the
                // start, replacing any earlier content.
                val saveFile = File(absoluteSaveName)
                if (!saveFile.exists()) {
                    saveFile.createNewFile()
                }

                //保存到本地
                FileOutputStream(saveFile).use { fos ->
                    body.byteStream().use { inputStream ->
                        val buf = ByteArray(8192)
                        var sum = 0L
                        var len = inputStream.read(buf)
                        while (len >= 0) {
                            fos.write(buf, 0, len)

                            sum += len

                            withContext(Dispatchers.Main) {
                                // Progress is the percent of bytes written against the declared
                                // length: 4096 of 16384 bytes gives 409600 / 16384 = 25. The
                                // callback runs on Main once per chunk read.
                                onProgress?.invoke(((sum * 100) / body.contentLength()).toInt())
                            }

                            len = inputStream.read(buf)
                        }
                    }
                }
                // The absolute path becomes the runCatching result that onSuccess hands to
                // onDownloadSuccess.
                saveFile.absolutePath
            }.onSuccess {
                withContext(Dispatchers.Main) {
                    onDownloadSuccess(it)
                }
            }.onFailure {
                it.printStackTrace()
                withContext(Dispatchers.Main) {
                    if (onFailure != null) {
                        onFailure(it)
                    }
                }
            }
        }
    }

    /**
     * 上传文件
     */
    suspend fun upload(
        file: File,
        url: String,
        onProgress: ((progress: Int) -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
        onSuccess: ((ResponseBody) -> Unit)
    ) {
        val body = UploadFileRequestBody(file, onProgress)
        // The file is sent under the form field "file", with its own name as the filename.
        val filePart = MultipartBody.Part.createFormData("file", file.name, body)

        // There is no dispatcher switch here, so the service call and both callbacks run in the
        // caller's coroutine context.
        kotlin.runCatching {
            val service = apiService(url)
            service.upload(url, filePart)
        }.onSuccess {
            onSuccess(it)
        }.onFailure {
            if (onFailure != null) {
                onFailure(it)
            }
        }
    }

}

/**
 * Plain-function form of the Context extension, for callers that pass the context as an argument.
 */
fun uriToFileCompat(context: Context, uri: Uri): File? = context.uriToFileCompat(uri)
