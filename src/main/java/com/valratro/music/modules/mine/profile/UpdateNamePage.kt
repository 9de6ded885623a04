/*
 * Lets the user edit a nickname and submit it through MineViewModel.updateNickname. The text lives
 * in one remembered state seeded from name: the field writes each edit into it, the counter reads
 * its length, and the confirm button validates and submits it. Submission runs in a coroutine
 * scope tied to this composition. After the view model calls back, the page shows a toast and
 * navigates to MINE. Every navigation step is skipped when navController is null, as in previews.
 */
package com.valratro.music.modules.mine.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.mine.MineViewModel
import com.valratro.music.route.navigatorLaunchSingleTop
import com.valratro.music.ui.theme.FF73FAE4
import com.valratro.music.ui.theme.black999
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.transparent
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VDivider
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

@Composable
fun UpdateNamePage(
    navController: NavHostController? = null,
    name: String = "",
    vm: MineViewModel = hiltViewModel()
) {
    // remember has no keys, so name only seeds the field; if the caller later passes a different
    // name, the typed text is kept rather than reset.
    val state = remember { mutableStateOf(name) }
    // Coroutines launched from this scope are cancelled when the page leaves the composition, so
    // backing out mid-request cancels the pending launch.
    val scope = rememberCoroutineScope()
    // The back action pops one entry off the back stack and does nothing when navController is
    // null.
    BasicScaffold(topAppBar = {
        BasicAppBar(title = "设置昵称", showDivider = false) { navController?.popBackStack() }
    }) {
        Column(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 50.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The field takes the remaining row width through weight(1f); the clear icon
                    // empties it.
                    BaseTextField(
                        modifier = Modifier
                            .weight(1f)
                            .height(45.dp),
                        value = state.value,
                        hint = "请输入昵称",
                        solidColor = transparent,
                        borderShape = RoundedCornerShape(5.dp),
                        borderWidth = 0.dp,
                        trailingIcon = painterResource(id = R.drawable.ic_clear),
                        inputType = InputType.Text(15),
                        singleLine = true,
                        onValueChanged = { state.value = it },
                    )
                }
                // The field has a zero-width border and transparent fill, so this 0.5dp line under
                // it is the only visible outline of the input.
                VDivider(
                    space = 0.5.dp,
                    color = black999
                )
            }
            VSpacer(40.dp)
            // Shows the current length against the same 15 passed to InputType.Text, for example
            // "abc" gives 3/15; length counts UTF-16 chars, so some emoji count as 2.
            Text(
                text = "${state.value.length}/15",
                color = customColorTheme.current.blackAndWhite
            )
            VSpacer(40.dp)
            Text(
                text = "确定",
                modifier = Modifier
                    .clickableWithoutIndication {
                        // Only the empty string is rejected here; whitespace-only input such as
                        // two spaces passes and is submitted as is.
                        if (state.value.isEmpty()) {
                            "昵称不能为空".toast()
                        } else {
                            scope.launch {
                                // The trailing lambda holds the toast and the navigation; when, or
                                // whether, it runs is decided by updateNickname.
                                vm.updateNickname(state.value) {
                                    "更新昵称成功".toast()
                                    // popUpTo("MINE") with inclusive removes the existing MINE
                                    // entry and everything above it, including this page, before
                                    // MINE is pushed again, so Back does not return here.
                                    navController?.navigatorLaunchSingleTop("MINE") {
                                        popUpTo("MINE") {
                                            inclusive = true
                                        }
                                    }
                                }
                            }
                        }

                    }
                    .clip(RoundedCornerShape(999.dp))
                    .background(FF73FAE4)
                    .padding(horizontal = 25.dp, vertical = 2.dp),
                fontSize = 12.sp,
                lineHeight = 12.sp
            )
        }
    }
}
