package com.valratro.music.modules.creator

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

/**
 * The device's media store as SelectAudioPage reads it: the MP3 files a test put on the device,
 * one row each with the columns the page asks for (id, display name, duration, size, path).
 */
class MediaStoreHost : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(projection).apply {
            queriedOnMainThread = Looper.myLooper() == Looper.getMainLooper()
            songs.forEachIndexed { i, file ->
                addRow(projection!!.map { column ->
                    when (column) {
                        MediaStore.Audio.Media._ID -> i + 1L
                        MediaStore.Audio.Media.DISPLAY_NAME -> file.name
                        MediaStore.Audio.Media.DURATION -> 1000L
                        MediaStore.Audio.Media.SIZE -> file.length()
                        MediaStore.Audio.Media.DATA -> file.absolutePath
                        else -> null
                    }
                })
            }
        }

    override fun getType(uri: Uri) = "audio/mpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private var songs = listOf<File>()
        /** Whether the latest query ran on the main thread, where a device's would freeze the screen. */
        var queriedOnMainThread: Boolean? = null

        fun install(vararg files: File) {
            songs = files.toList()
            Robolectric.setupContentProvider(MediaStoreHost::class.java, MediaStore.AUTHORITY)
        }
    }
}
