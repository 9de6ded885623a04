/*
 * Shows a screen where a user binds a phone number to a WeChat account: they enter a phone,
 * request an SMS code, type it and submit. All state lives in remembered Compose variables that
 * the nested handlers read and write. A successful code request stores a uuid and starts a
 * 60-second countdown on the request label. Submitting needs that uuid, so a code must be
 * requested before binding works. When the bind call answers, the returned token and phone are
 * saved and the app navigates to the HOME route.
 */
package com.valratro.music.modules.register

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.valratro.music.R
import com.valratro.music.datastore.put
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.black999
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * openId is passed unchanged to the bind request; when navController is null, neither the close
 * icon nor the final navigation does anything.
 */
@Composable
fun WechatBindPhonePage(
    navController: NavController? = null,
    viewModel: RegisterViewModel = hiltViewModel(),
    openId: String = ""
) {
    // 获取验证码请求时的loading状态
    var isLoading by remember {
        mutableStateOf(false)
    }

    // 验证码倒计时
    var duration by remember {
        // The value 60 also means that no countdown is running, because the request tap only goes
        // ahead while duration equals 60.
        mutableStateOf(60L)
    }

    // 验证码倒计时的文本
    var codeContent by remember {
        mutableStateOf("获取验证码")
    }
    // 输入的验证码的值
    var code by remember {
        mutableStateOf("")
    }

    // 后台返回的uuid标识
    var uuid by remember {
        // Stays empty until a code request succeeds, and the bind button refuses to submit while
        // it is empty; each later successful request overwrites it.
        mutableStateOf("")
    }
    val context = LocalContext.current
    // 输入的手机号的值
    var phone by remember {
        mutableStateOf("")
    }
    // Coroutines started here are cancelled when the page leaves composition, which also stops a
    // countdown that is still running.
    val scope = rememberCoroutineScope()

    /**
     * 获取短信验证码
     */
    fun getMessageCode() {
        scope.launch {
            // Cleared right after the response returns, whatever the result, so from then on the
            // countdown is gated only by duration.
            isLoading = true
            val response = viewModel.bindWechatCaptchaPhone(phone)
            isLoading = false
            response.dealResponse { GetMessageModel ->
                uuid = GetMessageModel.uuid
                // Counts down one second per tick: after the first tick duration is 59 and the
                // label reads "59 S". The 60th tick brings it to 0, which is immediately reset to
                // 60 together with the label, so "0 S" is never shown.
                repeat(60) {
                    delay(1000)
                    duration--
                    codeContent = "$duration S"
                    // Resetting here puts duration back to 60, which re-enables the request tap.
                    if (duration == 0L) {
                        duration = 60L
                        codeContent = "获取验证码"
                    }
                }
            }
        }
    }
    // The scaffold's loading overlay follows the view model's isLoading; the local isLoading shown
    // here is read only by the request tap's gate.
    BasicScaffold(
        isLoading = viewModel.isLoading.value,
        topAppBar = {
            BasicAppBar(
                backIcon = Icons.Default.Close
            ) {
                if (navController != null) {
                    // Closes this page by returning to the previous destination.
                    navController.popBackStack()
                }
            }
        }
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VSpacer(20.dp)
            Text("绑定手机号", fontSize = 16.sp, color = black999)
            VSpacer(5.dp)
            Text("让你的账号更安全", fontSize = 16.sp, color = black999)
            VSpacer(50.dp)
            // 手机号输入框
            BaseTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(45.dp)
                    .clip(CircleShape)
                    .background(color = black999.copy(alpha = 0.2f)),
                value = phone,
                hint = "请输入手机号",
                inputType = InputType.Number(11),
                trailingIcon = painterResource(id = R.drawable.ic_clear_circle),
                imeAction = ImeAction.Next,
                onValueChanged = {
                    phone = it
                }
            )
            VSpacer(20.dp)
            // The minimum intrinsic height lets the request label overlay the code field at the
            // same height, pinned to the field's right end.
            Box(modifier = Modifier.height(IntrinsicSize.Min), contentAlignment = Alignment.TopStart) {
                // 短信验证码输入框
                BaseTextField(
                    modifier = Modifier
                        .fillMaxSize().height(45.dp),
                    value = code,
                    hint = "请输入验证码",
                    solidColor = black999.copy(alpha = 0.2f),
                    borderShape = CircleShape,
                    inputType = InputType.Number(8),
                    onValueChanged = {
                        code = it
                    }
                )
                // 获取短信验证码
                Text(
                    modifier = Modifier
                        .wrapContentWidth()
                        .align(Alignment.CenterEnd)
                        .padding(end = 15.dp)
                        .defaultMinSize(minWidth = 100.dp)
                        .clickableWithoutIndication(onClick = {
                            if (duration != 60L || isLoading) return@clickableWithoutIndication
                            if (phone.isEmpty()) {
                                toast("手机号不能为空")
                                return@clickableWithoutIndication
                            }
                            isLoading = true
                            scope.launch {
                                // The tap is ignored while a request is loading or duration differs
                                // from 60, so a new code cannot be requested during a running
                                // countdown; an empty phone is rejected before any request is sent.
                                getMessageCode()
                            }
                        }),
                    text = codeContent,
                    color = customColorTheme.current.blackAndWhite,
                    textAlign = TextAlign.End
                )
            }
            VSpacer(20.dp)
            // 绑定按钮
            BasicButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickableWithoutIndication(onClick = {
                        scope.launch {
                            // The checks run in the order phone, uuid, code. The first one that
                            // fails shows a toast and returns, so no bind request is sent.
                            if (phone.isEmpty()) {
                                toast("手机号不能为空")
                                return@launch
                            }
                            if (uuid.isEmpty()) {
                                toast("请重新获取验证码")
                                return@launch
                            }
                            if (code.isEmpty()) {
                                toast("请输入验证码")
                                return@launch
                            }
                            // Everything the server needs is sent together: the typed code, the
                            // uuid from the last code request, the phone and the openId from
                            // navigation.
                            viewModel.bindWechatPhone(code = code, openId = openId, phone = phone, uuid = uuid) {
                                scope.launch {
                                    // A null accessToken or phone is stored as an empty string, so
                                    // both keys are always written once the callback runs.
                                    put(context, "TOKEN", it.accessToken ?: "")
                                    put(context, "PHONE_NUMBER", it.phone ?: "")
                                    // The token and phone are saved even when navController is
                                    // null; only the move to HOME is skipped.
                                    navController?.navigate("HOME") {
                                        navController.popBackStack()
                                    }
                                }
                            }
                        }
                    }),
                text = "一键绑定",
                borderRadius = 999.dp
            )
        }
    }
}
