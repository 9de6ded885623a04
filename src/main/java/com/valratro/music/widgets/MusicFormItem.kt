/*
 * Draws one form row: an optional red asterisk, a title 100dp wide, then either a text field or a
 * 50dp cover picker, with a thin divider below. The item type decides which control appears and
 * whether the text field can be edited. Typed text goes out through onValueChanged, and taps on
 * the field or picker go through onClick, so the caller owns the value and any reaction to taps.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.extensions.clickableWithoutIndication

/**
 * Both callbacks may be null, and then typing or tapping reports nothing to the caller. The shown
 * text always comes from the value parameter, because this function keeps no state of its own.
 */
@Composable
fun MusicFormItem(
    title: String = "",
    value: String = "",
    hint: String = "",
    isRequired: Boolean = false,
    itemType: ItemType = ItemType.EDIT,
    isSingleLine: Boolean = true,
    heightMode: HeightMode = HeightMode.HEIGHT(30.dp),
    cover: UploadFileModel? = null,
    onValueChanged: ((String) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(vertical = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The asterisk is drawn before the fixed-width title, so the titles of required rows
            // start further right than those of other rows.
            if (isRequired) {
                Text(text = "*", color = Color.Red)
            }
            Text(text = title, modifier = Modifier.width(100.dp))
            // Every type except UPLOAD gets the text field. Only EDIT enables it, so the other
            // types show the value read-only and respond only through the onClick attached to its
            // modifier.
            if (itemType != ItemType.UPLOAD) {
                // weight(1f) gives the field all the width left after the title. A zero border
                // width, a square shape and zero horizontal padding make it borderless and flush
                // with the title.
                BaseTextField(
                    modifier = Modifier.weight(1f)
                        .clickableWithoutIndication { onClick?.invoke() },
                    value = value,
                    heightMode = heightMode,
                    horizontalPadding = 0.dp,
                    hint = hint,
                    borderWidth = 0.dp,
                    imeAction = ImeAction.Next,
                    borderShape = RoundedCornerShape(0.dp),
                    singleLine = isSingleLine,
                    enabled = itemType == ItemType.EDIT
                ) {
                    onValueChanged?.invoke(it)
                }
            } else {
                // Only this box is clickable in upload mode; the title beside it does not react to
                // taps.
                Box(
                    modifier = Modifier.clickableWithoutIndication { onClick?.invoke() },
                    contentAlignment = Alignment.TopStart
                ) {
                    // With no cover yet, a tinted placeholder asking the user to tap and upload is
                    // shown. Once a cover is set, it is drawn at the same 50dp size: a local copy
                    // not uploaded yet (empty id) from its file, an uploaded one by realFilePath.
                    if (cover == null) {
                        Box(
                            modifier = Modifier
                                .size(50.dp)
                                .background(Color.Gray.copy(alpha = 0.1f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "点击\n上传",
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        BaseImage(
                            if (cover.id.isEmpty()) cover.filePath else cover.realFilePath,
                            Modifier
                                .size(50.dp)
                        )
                    }
                }
            }
        }
        // The 0.5dp divider spans the full column width, so stacked rows read as a ruled list.
        VDivider(
            space = 0.5.dp,
            color = Color.LightGray
        )
    }
}
