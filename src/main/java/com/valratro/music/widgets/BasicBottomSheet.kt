/*
 * Shows a Material 3 modal bottom sheet only while isShow is true; it fills the sheet with the
 * caller's content on the theme's bgColor and passes the sheet state, dismiss callback and drag
 * handle straight through.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import com.valratro.music.ui.theme.bgColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BasicBottomSheet(
    isShow: Boolean,
    sheetState: SheetState,
    onDismiss: () -> Unit = {},
    dragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() },
    content: @Composable ColumnScope.() -> Unit
) {
      // Nothing here resets isShow, so the sheet stays on screen until the caller sets it false,
      // for example from onDismiss.
      if (isShow) {
           ModalBottomSheet(
               onDismissRequest = onDismiss,
               sheetState = sheetState,
               containerColor = bgColor,
               dragHandle = dragHandle,
               content = content
           )
      }
}
