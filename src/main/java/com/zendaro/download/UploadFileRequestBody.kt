/*
 * Streams a file as an OkHttp request body in reads of up to 8192 bytes, calling onProgress each
 * time the whole percentage changes.
 */
package com.zendaro.download

import java.io.File
import java.net.URLConnection
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * The file as a request body that reports how much of it has been written, from 0 to 100.
 */
class UploadFileRequestBody(
    private val file: File,
    private val onProgress: ((Int) -> Unit)?
) : RequestBody() {

    /**
     * Guessed from the file name's extension, falling back to application/octet-stream when
     * nothing matches.
     */
    override fun contentType(): MediaType? =
        (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        var last = -1
        file.source().use { source ->
            while (true) {
                val read = source.read(sink.buffer, 8192)
                if (read == -1L) break
                written += read
                // Flushing after every read makes progress count bytes handed on from the sink,
                // not bytes merely buffered.
                sink.flush()
                // A 20,000-byte file reports 40 after the first 8192 bytes, then 81, then 100; a
                // total of zero counts as done.
                val progress = if (total > 0) (written * 100 / total).toInt() else 100
                if (progress != last) {
                    last = progress
                    onProgress?.invoke(progress)
                }
            }
        }
        // An empty file leaves the loop before any report, so 100 is sent once here.
        if (last == -1) onProgress?.invoke(100)
    }
}
