/*
 * A Compose screen that asks for a singer name and moves on to the profile submission route. The
 * typed text lives in a rememberSaveable state created inside the scaffold content, so it survives
 * recomposition and activity recreation. The keyboard callback and the button run the same empty
 * check and the same navigation, so a change to one path must be mirrored in the other.
 */
package com.valratro.music.modules.creator

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.VSpacer

/**
 * navController defaults to null, so the back action and both navigate calls use safe calls and do
 * nothing when no controller is given, as in a preview.
 */
@Composable
fun CreatorWelcomePage(navController: NavController? = null) {

    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                onNavigationClick = {
                    navController?.popBackStack()
                }
            )
        }, content = {
            val textState = rememberSaveable {
                // The text starts empty. The checks below use isEmpty, which tests length only, so
                // a name of just spaces counts as entered.
                mutableStateOf("")
            }
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(horizontal = 50.dp)
                    .padding(bottom = 100.dp)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text("欢迎入驻", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                VSpacer(100.dp)
                // The field's onDone repeats the button's logic, so submitting from the keyboard
                // leads to the same route as tapping the button.
                BaseTextField(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    value = textState.value,
                    borderShape = RoundedCornerShape(10.dp),
                    hint = "告诉我们您的歌手名",
                    leadingIcon = null,
                    horizontalPadding = 0.dp,
                    onValueChanged = { textState.value = it },
                    imeAction = ImeAction.Next,
                    onDone = {
                        if (textState.value.isEmpty()) {
                            // With no text, only a toast is shown and the page stays where it is.
                            toast("请输入歌手名")
                        } else {
                            // The route is the fixed prefix plus the name passed through
                            // encodeString. For example, typing Ann navigates to SUBMIT_PROFILE/
                            // followed by the result of encodeString on Ann.
                            navController?.navigate("SUBMIT_PROFILE/${textState.value.encodeString}")
                        }
                    }
                )
                HorizontalDivider(color = FF00ECC7)
                VSpacer(100.dp)
                // The tap is handled by the clickableWithoutIndication modifier passed to
                // BasicButton, not by an onClick argument.
                BasicButton(
                    text = "下一步",
                    modifier = Modifier.fillMaxWidth().clickableWithoutIndication {
                        // This is the same check as in onDone above.
                        if (textState.value.isEmpty()) {
                            toast("请输入歌手名")
                        } else {
                            // The name is encoded into the route path, so a name containing "/"
                            // or "?" arrives whole as one argument.
                            navController?.navigate("SUBMIT_PROFILE/${textState.value.encodeString}")
                        }
                    },
                    borderRadius = 99.dp,
                )
            }
        },

    )
}
