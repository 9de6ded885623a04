/*
 * Compose screen for sending feedback: the user types a title and a body, and the submit button
 * checks both before handing them to the view model. Two remembered string states hold the text.
 * Each text field writes into its state through onValueChanged, and the button reads both states
 * when tapped. A successful submission shows a toast and pops the back stack. The nullable
 * navController makes every navigation step a no-op when no controller is passed, such as in a
 * preview. A centred two-line support notice closes the column.
 */
package com.valratro.music.modules.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController

import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.transparent
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HeightMode
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VSpacer

import kotlinx.coroutines.launch

/**
 * hiltViewModel() resolves the view model from the nearest ViewModelStoreOwner, so it outlives
 * recomposition of this function.
 */
@Composable
fun FeedBackPage(
    navController: NavHostController? = null,
    feedBackViewModel: FeedBackViewModel = hiltViewModel()
) {
    // remember keeps the typed text across recompositions only. A configuration change that
    // recreates the composition starts both fields empty again.
    val title = remember { mutableStateOf("") }
    val content = remember { mutableStateOf("") }
    // Coroutines launched from this scope are cancelled when the page leaves composition, so a
    // pending submission does not outlive the screen.
    val scope = rememberCoroutineScope()
    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                title = "建议反馈",
                onNavigationClick = { navController?.popBackStack() }
            )
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VSpacer(40.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the field all remaining width in the Row. The height is fixed
                // at 45dp even though singleLine is false.
                BaseTextField(
                    value = title.value,
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp),
                    hint = "请输入标题",
                    borderShape = RoundedCornerShape(5.dp),
                    borderColor = transparent,
                    borderWidth = 0.dp,
                    solidColor = customColorTheme.current.whiteAndBlack333,
                    singleLine = false,
                    inputType = InputType.Text(),
                    onValueChanged = {
                        title.value = it
                    }
                )
            }
            VSpacer(20.dp)
            // The Box draws the rounded, filled card and its vertical padding. The field's own
            // border is transparent with zero width, so the card's shape is the only visible
            // outline.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(customColorTheme.current.whiteAndBlack333)
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // needRequester is off here, so opening the page does not focus the content field.
                BaseTextField(
                    value = content.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    heightMode = HeightMode.WrapContent(),
                    hint = "请输入反馈内容",
                    borderColor = transparent,
                    borderWidth = 0.dp,
                    solidColor = customColorTheme.current.whiteAndBlack333,
                    singleLine = false,
                    inputType = InputType.Text(),
                    needRequester = false,
                    onValueChanged = {
                        content.value = it
                    }
                )
            }
            // Because the Column fills the screen, this weighted spacer takes all leftover height
            // and pushes the button and support notice to the bottom.
            Spacer(modifier = Modifier.weight(1f))
            VSpacer(20.dp)
            BasicButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickableWithoutIndication {
                        // Only an exactly empty string is rejected, so a title of spaces passes.
                        // The title is checked first, so with both fields empty only the title
                        // toast appears.
                        if (title.value.isEmpty()) {
                            toast("请输入标题")
                            return@clickableWithoutIndication
                        }

                        if (content.value.isEmpty()) {
                            toast("请输入反馈内容")
                            return@clickableWithoutIndication
                        }
                        scope.launch {
                            // The title and content are read when the click happens. The lambda
                            // passed as the third argument shows a toast and pops back, and the
                            // surrounding code does nothing else after the submission.
                            feedBackViewModel.feedback(title.value, content.value, {
                                toast("提交成功")
                                navController?.popBackStack()
                            })
                        }
                    },
                text = "提交",
                borderRadius = 99.dp
            )
            VSpacer(20.dp)
            Text(
                text = buildAnnotatedString {
                    // The outer TextStyle sets this first line to 14sp. The newline splits the
                    // notice into two centred lines.
                    append("客服电话:0123-45678901")
                    append("\n")
                    // The SpanStyle overrides the font size to 12sp for the bracketed second line
                    // only, while its colour still comes from the outer style.
                    withStyle(SpanStyle(fontSize = 12.sp)) {
                        append("(法定工作日10:00-16:00)")
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = customColorTheme.current.blackAndWhite,
                    fontSize = 14.sp
                ),
                textAlign = TextAlign.Center
            )
            VSpacer(20.dp)
        }
    }
}
