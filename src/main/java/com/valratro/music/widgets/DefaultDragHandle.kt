package com.valratro.music.widgets

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

// Default drag handle shown at the top of the bottom sheet
@OptIn(ExperimentalMaterial3Api::class)
internal val defaultDragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
}
