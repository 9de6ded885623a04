/*
 * Shows a dialog in which the user types a name for a new song list and creates it through
 * SongListViewModel. The caller controls visibility with showAddSongListDialog and must hide the
 * dialog when onDismiss is called. The typed name lives in remembered state, and the two buttons
 * work on it. Cancel dismisses and clears it. Confirm rejects an empty name with a toast;
 * otherwise it dismisses and then, in a coroutine, creates the list and clears the name.
 */
package com.valratro.music.modules.songlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.HeightMode
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VDivider
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * The viewModel parameter defaults to a Hilt-provided instance from the nearest ViewModel owner,
 * so callers normally pass only the visibility flag and the dismiss callback.
 */
@Composable
fun AddSongListDialog(
    showAddSongListDialog: Boolean,
    onDismiss: () -> Unit,
    viewModel: SongListViewModel = hiltViewModel(),
) {
    // Held outside BasicDialog so the typed text survives the dialog being hidden and shown again;
    // each button path clears it so the next opening starts blank.
    val songListName = remember { mutableStateOf("") }
    // The scope is bound to this composable, so leaving composition cancels a creation coroutine
    // that is still running.
    val scope = rememberCoroutineScope()
    BasicDialog(
        show = showAddSongListDialog,
        onDismiss = onDismiss,
        content = {
            VSpacer(10.dp)
            Text("新建歌单")
            VSpacer(10.dp)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 15.dp)
                    .clip(
                        RoundedCornerShape(5.dp)
                    )
                    .background(Color.Black.copy(alpha = 0.1f))
            ) {
                // The trailing clear icon empties the name through onValueChanged.
                BaseTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = songListName.value,
                    onValueChanged = {
                        songListName.value = it
                    },
                    hint = "请输入歌单名称",
                    heightMode = HeightMode.HEIGHT(35.dp),
                    borderShape = RoundedCornerShape(5.dp),
                    trailingIcon = painterResource(R.drawable.ic_clear),
                    singleLine = true,
                    inputType = InputType.Text(),
                )
            }
            VSpacer(10.dp)
            VDivider(
                space = 0.5.dp,
                color = customColorTheme.current.black10AndWhite10
            )
            Row(
                modifier = Modifier
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The cancel button.
                BasicButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clickableWithoutIndication {
                            // Clearing after dismissing still leaves the field empty for the next
                            // opening, since the state is not read until the dialog shows again.
                            onDismiss()
                            songListName.value = ""
                        },
                    text = "取消",
                    textColor = customColorTheme.current.blackAndWhite,
                    bgColor = customColorTheme.current.whiteAndBlack333,
                    fontSize = 14.sp,
                    borderRadius = 0.dp,
                )
                // The Row's IntrinsicSize.Min height lets fillMaxHeight stretch this 0.5dp divider
                // to the 40dp button height rather than the whole screen.
                Divider(
                    modifier = Modifier
                        .width(0.5.dp)
                        .fillMaxHeight(),
                    color = customColorTheme.current.black10AndWhite10,
                )
                BasicButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clickableWithoutIndication {
                            // Only a zero-length name is rejected; for example, a name of three
                            // spaces passes and is sent to createSongList.
                            if (songListName.value.isNotEmpty()) {
                                onDismiss()
                                // The name is read inside the coroutine, after onDismiss has run,
                                // and is cleared only once createSongList returns; if that call
                                // throws, the old text stays in the field.
                                scope.launch {
                                    viewModel.createSongList(songListName.value)
                                    songListName.value = ""
                                }
                            } else {
                                // The dialog stays open and the empty name is kept, so the user
                                // can type and confirm again.
                                toast("歌单名称不能为空")
                            }
                        },
                    bgColor = customColorTheme.current.whiteAndBlack333,
                    text = "确定",
                    textColor = FF00ECC7,
                    fontSize = 14.sp,
                    borderRadius = 0.dp,
                )
            }
        }
    )
}
