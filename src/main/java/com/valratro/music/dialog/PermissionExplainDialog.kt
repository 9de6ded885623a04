/*
 * Compose dialog built inside BasicDialog, with spacers between a bold title, the caller's
 * explanation text and one full-width confirm button. It holds no state of its own.
 */
package com.valratro.music.dialog

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.VSpacer

/**
 * Tells the user, at the top of the screen, why a permission is asked while the system asks for
 * it; the one button (and back) closes it through [onConfirmClick].
 */
@Composable
fun PermissionExplainDialog(show: Boolean, content: String, onConfirmClick: () -> Unit) {
    // Dismissal and the button share one callback, so the caller handles both alike. Nothing here
    // sets show to false; the caller must do that in onConfirmClick.
    BasicDialog(
        show = show,
        onDismiss = onConfirmClick,
        padding = PaddingValues(15.dp),
        margin = PaddingValues(horizontal = 15.dp, vertical = 40.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Text(
            text = "权限说明",
            color = customColorTheme.current.blackAndWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        VSpacer(10.dp)
        // content is shown exactly as given, with no trimming or formatting.
        Text(text = content, color = customColorTheme.current.blackAndWhite, fontSize = 14.sp)
        VSpacer(15.dp)
        // The button gives no ripple or other press feedback, because of
        // clickableWithoutIndication.
        BasicButton(
            modifier = Modifier
                .fillMaxWidth()
                .clickableWithoutIndication { onConfirmClick() },
            text = "我知道了"
        )
    }
}
