/*
 * Renders the password-reset screen as one composable that keeps the phone, SMS code, new password
 * and server-issued uuid in remembered state. Tapping the code label requests an SMS code through
 * the view model, stores the returned uuid and runs a sixty-step, one-second countdown that also
 * drives the label text. The confirm button checks the four fields in order, and only when all are
 * filled does it send them to the reset endpoint, reporting success through a toast and the
 * onResetPasswdSucceed callback. The network calls and the countdown run in one remembered
 * coroutine scope, which is cancelled when the screen leaves composition.
 */
package com.valratro.music.modules.forgetpasswd

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.register.RegisterViewModel
import com.valratro.music.net.executeHttp
import com.valratro.music.params.ResetPasswdBody
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Both callbacks are optional and are called with ?.invoke, so passing null makes back navigation
 * or the post-reset action do nothing; the view model defaults to a Hilt-provided
 * RegisterViewModel.
 */
@Composable
fun ForgetPasswordPage(
    viewModel: RegisterViewModel = hiltViewModel(),
    onResetPasswdSucceed: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    // seconds left before the SMS code may be requested again; 60 means idle
    var duration by remember {
        // The click handler treats exactly 60 as the idle value, so any reset must restore it to
        // 60L, not 0.
        mutableStateOf(60L)
    }
    var codeText by remember {
        // Label of the code button; it is replaced by the remaining seconds during a countdown and
        // restored to this text when the countdown ends.
        mutableStateOf("获取验证码")
    }
    val scope = rememberCoroutineScope()
    var phone by remember {
        mutableStateOf("")
    }
    var password by remember {
        mutableStateOf("")
    }
    var code by remember {
        mutableStateOf("")
    }
    // Token returned by the SMS-code request; the submit handler refuses to proceed while it is
    // empty, so a code must be requested on this screen before resetting.
    var uuid by remember {
        mutableStateOf("")
    }
    val context = LocalContext.current

    // Keyed on Unit, so the effect is set up once and its onDispose runs when the page leaves
    // composition, cancelling the scope and with it any pending request or running countdown.
    DisposableEffect(key1 = Unit, effect = {
        onDispose {
            scope.cancel()
        }
    })

    // Drives the scaffold's loading overlay and also guards against starting a second code request
    // while one is in flight.
    var isLoading by remember {
        mutableStateOf(false)
    }

    // Runs the code request and then the countdown inside one coroutine, so the countdown starts
    // only after the response has been handled.
    fun getMessageCode() {
        scope.launch {
            isLoading = true
            val response = viewModel.captchaPhoneResetPassword(phone)
            // Cleared before the response is inspected, so the overlay disappears before the
            // countdown starts.
            isLoading = false
            response.dealResponse {
                uuid = it.uuid
                // Worked example: the first tick after one second takes duration from 60 to 59 and
                // shows "59 S"; the sixtieth tick reaches 0, which resets duration to 60 and
                // restores the idle label, so the loop ends in the idle state.
                repeat(60) {
                    delay(1000)
                    duration--
                    codeText = "$duration S"
                    if (duration == 0L) {
                        duration = 60
                        codeText = "获取验证码"
                    }
                }
            }
        }
    }

    BasicScaffold(
        isLoading = isLoading
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VSpacer(space = 10.dp)
            // The clickable is applied before size and padding, so the whole 50dp box responds to
            // taps while the padding shrinks the drawn arrow inside it.
            Image(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = null,
                modifier = Modifier
                    .clickableWithoutIndication {
                        onBack?.invoke()
                    }
                    .size(50.dp)
                    .padding(vertical = 10.dp)
                    .padding(end = 20.dp)
            )
            VSpacer(40.dp)
            Text(
                text = "忘记密码？", fontSize = 20.sp
            )
            VSpacer(40.dp)
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The phone field sits in a Row so that weight(1f) can make it span the remaining
                // width.
                BaseTextField(
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp),
                    value = phone,
                    hint = "请输入手机号",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    trailingIcon = painterResource(R.drawable.ic_account_login),
                    inputType = InputType.Number(11),
                ) {
                    phone = it
                }
            }
            VSpacer(space = 20.dp)
            // IntrinsicSize.Min lets the Box take the text field's height, so the countdown label
            // aligned to CenterEnd overlays the field's right edge.
            Box(modifier = Modifier.height(IntrinsicSize.Min)) {
                BaseTextField(
                    modifier = Modifier
                        .fillMaxSize()
                        .height(45.dp),
                    hint = "短信验证码",
                    value = code,
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    trailingIcon = painterResource(R.drawable.ic_verify_code),
                    inputType = InputType.Number(8),
                ) {
                    code = it
                }
                Text(
                    text = codeText,
                    modifier = Modifier
                        .wrapContentWidth()
                        .align(Alignment.CenterEnd)
                        .padding(end = 15.dp)
                        .defaultMinSize(minWidth = 100.dp)
                        .clickableWithoutIndication {
                            // Acts only when the countdown is idle and no request is running; an
                            // empty phone gets a toast instead of a request.
                            if (duration == 60L && !isLoading) {
                                if (phone.isEmpty()) {
                                    toast("请输入手机号")
                                } else {
                                    // Set here as well as inside getMessageCode, so a second tap
                                    // arriving before the launched coroutine runs already sees the
                                    // flag and is ignored.
                                    isLoading = true
                                    scope.launch {
                                        getMessageCode()
                                    }
                                }
                            }
                        },
                    textAlign = TextAlign.End
                )
            }
            VSpacer(space = 20.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                BaseTextField(
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp),
                    value = password,
                    hint = "重置密码",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    trailingIcon = painterResource(R.drawable.ic_passwd),
                ) {
                    password = it
                }
            }
            VSpacer(space = 20.dp)
            BasicButton(
                text = "确 认 修 改",
                fontSize = 20.sp,
                modifier = Modifier
                    .clickableWithoutIndication {
                        // Checks run in a fixed order: phone, uuid, code, password. The first
                        // empty field produces its toast, and only when all four are non-empty is
                        // the reset request launched.
                        if (phone.isEmpty()) toast("请输入手机号") else if (uuid.isEmpty()) toast("请重新获取验证码") else if (code.isEmpty()) toast(
                            "请输入验证码"
                        ) else if (password.isEmpty()) toast("请输入密码") else scope.launch {
                            // executeHttp wraps the suspend apiService call. Its result goes to
                            // dealResponse, whose onSucceedDeal block shows the success toast and
                            // then calls onResetPasswdSucceed if one was given.
                            val response = executeHttp {
                                viewModel.apiService.resetPassword(
                                    ResetPasswdBody(
                                        phone = phone,
                                        password = password,
                                        uuid = uuid,
                                        code = code
                                    )
                                )
                            }
                            response.dealResponse(onSucceedDeal = {
                                toast("密码修改成功")
                                onResetPasswdSucceed?.invoke()
                            })
                        }
                    }
                    .fillMaxWidth()
                    .height(45.dp),
                bgColor = FF00ECC7,
                borderRadius = Int.MAX_VALUE.dp,
            )
        }
    }
}
