/*
 * Opens the system content picker for JPEG or PNG images through the caller's launcher, then
 * closes the avatar bottom sheet.
 */
package com.valratro.music.modules.creator.musician

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
private fun launchImagePicker(pickImageLauncher: ActivityResultLauncher<Intent>, scope: CoroutineScope, avatarSheetState: SheetState, showAvatarSheet: MutableState<Boolean>) {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = "image/*"
    intent.putExtra(
        Intent.EXTRA_MIME_TYPES,
        arrayOf("image/jpeg", "image/png")
    )
    pickImageLauncher.launch(intent)
    // The sheet is dismissed right after launching, without waiting for a pick.
    dismissAvatarSheet(scope, avatarSheetState, showAvatarSheet)
}
