/*
 * Lists the device's MP3 files from MediaStore, newest first, and hands the tapped one back to the
 * previous screen. On first composition a LaunchedEffect queries on the IO dispatcher and fills a
 * state list that the LazyColumn renders. A tap stores the AudioFile in the previous back stack
 * entry's SavedStateHandle under "SELECT_AUDIO" and then pops, so the caller reads that key when
 * it resumes. With a null controller, taps and the back button do nothing.
 */
package com.valratro.music.modules.selectAudio

import android.content.Context
import android.provider.MediaStore
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SelectAudioPage(controller: NavHostController? = null
) {
    val context = LocalContext.current

    // A snapshot state list survives recomposition, and each change to it recomposes the
    // LazyColumn.
    val musicList = remember { mutableStateListOf<AudioFile>() }

    // 在组合时加载音频文件列表
    LaunchedEffect(Unit) {
        // Clearing first keeps the list from doubling if the effect runs again while the
        // remembered list still holds entries.
        musicList.clear()
        // Only the query leaves the main thread; the list is filled back on the effect's
        // coroutine.
        musicList.addAll(withContext(Dispatchers.IO) { getAllAudioFiles(context) })
    }

    BasicScaffold(
        topAppBar = {
            BasicAppBar(title = "选择上传的音频文件") {
                controller?.popBackStack()
            }
        }
    ) {
        LazyColumn {
            items(musicList.size) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = musicList[it].name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 15.dp, vertical = 5.dp)
                            .padding(10.dp)
                            .clickableWithoutIndication {
                                // The result is saved before popping so it is already in the
                                // previous entry when that screen resumes; with no previous entry
                                // nothing is stored.
                                controller?.previousBackStackEntry?.savedStateHandle?.set(
                                    "SELECT_AUDIO", musicList[it]
                                )
                                controller?.popBackStack()
                            },
                        textAlign = TextAlign.Center
                    )

                    // Dividers go only between rows, so three rows get two dividers.
                    if (it != musicList.size - 1)
                        HorizontalDivider(thickness = 0.5.dp)
                }
            }
        }

    }

}

/**
 * Returns an empty list when the query yields a null cursor or no rows.
 */
private fun getAllAudioFiles(context: Context): List<AudioFile> {
    val audioItems = mutableListOf<AudioFile>()
    // 指定我们要查询的列
    val projection = arrayOf(
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DATA
    )
    // 指定我们只想查询的文件类型
    val selection = "${MediaStore.Audio.Media.MIME_TYPE} = ?"
    // Only rows whose MIME type is exactly "audio/mpeg" match the selection.
    val selectionArgs = arrayOf("audio/mpeg")  // MP3 MIME_TYPE
    // Newest additions come first.
    val sortOrder = "${MediaStore.Audio.Media.DATE_ADDED} DESC"

    val cursor = context.contentResolver.query(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        projection,
        selection,
        selectionArgs,
        sortOrder
    )

    // use closes the cursor even if reading a row throws.
    cursor?.use { cursorBody ->
        val idColumn = cursorBody.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
        val nameColumn =
            cursorBody.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
        val audioLengthColumn =
            cursorBody.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
        val sizeColumn = cursorBody.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
        val dataColumn =
            cursorBody.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        while (cursorBody.moveToNext()) {
            val id = cursorBody.getLong(idColumn)
            val name = cursorBody.getString(nameColumn)
            val audioLength =
                cursorBody.getLong(audioLengthColumn)
            val size = cursorBody.getLong(sizeColumn)
            val data = cursorBody.getString(dataColumn)
            // Arguments follow AudioFile's order: id, name, duration, size, data.
            val audioItem = AudioFile(id, name, audioLength, size, data)
            audioItems.add(audioItem)
        }
    }

    return audioItems
}
