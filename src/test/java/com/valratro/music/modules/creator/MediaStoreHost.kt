package com.valratro.music.modules.creator

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

/**
 * The device's media store as SelectAudioPage reads it: the MP3 files a test put on "external
 * storage", one row each (id, display name, duration, size, path).
 */
class MediaStoreHost : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA)
        val cursor = MatrixCursor(columns)
        songs.filter { args == null || "audio/mpeg" in args }.forEachIndexed { i, file ->
            cursor.addRow(columns.map { column ->
                when (column) {
                    MediaStore.Audio.Media._ID -> (i + 1).toLong()
                    MediaStore.Audio.Media.DISPLAY_NAME -> file.name
                    MediaStore.Audio.Media.DURATION -> 1000L
                    MediaStore.Audio.Media.SIZE -> file.length()
                    MediaStore.Audio.Media.DATA -> file.absolutePath
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun getType(uri: Uri) = "audio/mpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val songs = mutableListOf<File>()

        fun install() {
            Robolectric.setupContentProvider(MediaStoreHost::class.java, MediaStore.AUTHORITY)
        }
    }
}
