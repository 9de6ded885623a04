/*
 * Builds the phone-number registration screen in Compose: phone, password and SMS-code fields, an
 * agreement checkbox with two dialog links, and a register button. All input lives in remembered
 * state local to the page, and one remembered coroutine scope runs both network steps. Tapping the
 * code label calls model.captchaPhone, and on a handled response startCountdown receives setters
 * for leftTime, uuid and the label text. The register button needs a non-empty uuid from that step
 * plus every field and the checkbox before it launches registerAndDeal with the current values.
 */
package com.valratro.music.modules.register

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.valratro.music.R
import com.valratro.music.dialog.AgreementDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * Navigation is left to the caller: onBack runs from the arrow icon, and onRegisterSucceed is only
 * passed on to registerAndDeal; either may be null, and then its tap does nothing.
 */
@Composable
fun RegisterByMessageCodePage(
    model: RegisterViewModel = hiltViewModel(),
    onRegisterSucceed: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    // Toggled only by the circle icon; the register button refuses to proceed while it is false,
    // and it also picks the icon drawable and tint.
    var agreed by remember {
        mutableStateOf(false)
    }

    // Set by the second agreement link and cleared by that dialog's onSure; while true the dialog
    // is composed at the end of the scaffold.
    var showAgreement by remember {
        mutableStateOf(false)
    }

    var showUserAgreement by remember {
        mutableStateOf(false)
    }

    // leftTime is remembered state that starts at 60; the countdown callback below is what moves
    // it off that value.
    var leftTime by remember {
        mutableStateOf(60L)
    }

    // Label shown on the tappable text inside the code field; it starts at its initial string and
    // is replaced only through the getCodeText callback handed to startCountdown.
    var getCodeText by remember {
        mutableStateOf("获取验证码")
    }

    val scope = rememberCoroutineScope()

    var phone by remember {
        mutableStateOf("")
    }

    var password by remember {
        mutableStateOf("")
    }

    var verifyCode by remember {
        mutableStateOf("")
    }

    // Stays empty until startCountdown calls uuidSetter, so the register button shows its
    // re-request toast until a code request has been handled.
    var uuid by remember {
        mutableStateOf("")
    }

    // Keyed on Unit, this effect runs once per entry into composition, and its onDispose hands the
    // remembered scope to CancelScopeOnDispose when the page leaves.
    DisposableEffect(key1 = Unit) {
        onDispose {
            CancelScopeOnDispose(scope).dispose()
        }
    }

    // One flag serves two roles: it is passed to BasicScaffold, and the code label ignores taps
    // while it is true.
    var isLoading by remember {
        mutableStateOf(false)
    }

    // Requests an SMS code for the entered phone and starts the resend countdown
    fun getMessageCode() {
        scope.launch {
            isLoading = true

            // isLoading is cleared as soon as captchaPhone returns, before dealResponse runs, so
            // the flag is already false whichever branch dealResponse takes.
            val response = model.captchaPhone(phone)
            isLoading = false
            response.dealResponse {
                // The countdown state is written only through these three lambdas; the
                // remaining-time value it passes is converted with toLong to match the Long held
                // in leftTime.
                startCountdown(
                    it,
                    remainTimeSetter = { leftTime = it.toLong() },
                    uuidSetter = { uuid = it },
                    getCodeText = { getCodeText = it })
            }
        }
    }

    // Everything below, including the agreement dialogs, is content of BasicScaffold, which gets
    // the current isLoading on each recomposition.
    BasicScaffold(isLoading) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 35.dp),
            Arrangement.Top,
            Alignment.Start
        ) {
            VSpacer(10.dp)

            // Modifier order sets the sizes: clickable wraps the 50dp box, so the tap target is
            // 50x50dp, while the later padding (10dp top and bottom, 20dp at the end) leaves
            // 30x30dp for the arrow itself.
            Image(
                Icons.Default.ArrowBack,
                null,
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
                "快速注册",
                fontSize = 20.sp
            )

            VSpacer(40.dp)

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the field take the whole row width; each keystroke replaces
                // phone through onValueChanged.
                BaseTextField(
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp),
                    value = phone,
                    hint = "请输入手机号",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    leadingIcon = painterResource(R.drawable.ic_account_login),
                    inputType = InputType.Number(11),
                    onValueChanged = {
                        phone = it
                    }
                )
            }

            VSpacer(20.dp)

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This field has no inputType argument, unlike the phone and code fields, so it
                // uses whatever BaseTextField defaults to.
                BaseTextField(
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp),
                    value = password,
                    hint = "请设置密码",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    leadingIcon = painterResource(R.drawable.ic_passwd),
                    onValueChanged = {
                        password = it
                    }
                )
            }

            VSpacer(20.dp)

            // IntrinsicSize.Min makes the Box only as tall as its tallest child, so the overlaid
            // label centres against the field's 45dp height.
            Box(Modifier.height(IntrinsicSize.Min)) {
                // fillMaxSize stretches the field across the Box, and the label below is drawn on
                // top of its end side.
                BaseTextField(
                    modifier = Modifier
                        .fillMaxSize()
                        .height(45.dp),
                    value = verifyCode,
                    hint = "请输入验证码",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    leadingIcon = painterResource(R.drawable.ic_verify_code),
                    inputType = InputType.Number(8),
                    onValueChanged = {
                        verifyCode = it
                    }
                )

                // Aligned CenterEnd with 15dp end padding and at least 100dp wide, the label sits
                // inside the field's rounded border and keeps a stable tap area as its text
                // changes.
                Text(
                    modifier = Modifier
                        .wrapContentWidth()
                        .align(Alignment.CenterEnd)
                        .padding(end = 15.dp)
                        .defaultMinSize(minWidth = 100.dp)
                        .clickableWithoutIndication {
                            // The code request is only sent while leftTime still holds its
                            // starting value of 60 and no request is loading, so taps made while a
                            // request or a countdown is running are ignored.
                            if (leftTime != 60L || isLoading) return@clickableWithoutIndication
                            // Only emptiness is checked here; length and format of the phone are
                            // not validated before the request.
                            if (phone.isEmpty()) {
                                toast("请输入手机号")
                                return@clickableWithoutIndication
                            }
                            // isLoading is raised at once, before the coroutine starts, so a quick
                            // second tap already fails the guard above.
                            isLoading = true
                            scope.launch {
                                getMessageCode()
                            }
                        },
                    text = getCodeText,
                    textAlign = TextAlign.End,
                )
            }

            VSpacer(20.dp)

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The same agreed flag picks both the drawable and the tint, so the two always
                // change together when the icon is tapped.
                Image(
                    painterResource(
                        id = if (agreed)
                            R.drawable.ic_check_circle
                        else
                            R.drawable.ic_outlined_circle
                    ),
                    null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickableWithoutIndication {
                            agreed = !agreed
                        },
                    colorFilter = ColorFilter.tint(if (agreed) FF00ECC7 else Black999)
                )

                Text(
                    "我已阅读并同意",
                    fontSize = 10.sp
                )

                // Tapping this link and the one after it only sets a flag; the matching
                // AgreementDialog is composed at the end of the scaffold on the next
                // recomposition.
                Text(
                    "《云极音乐注册协议》",
                    modifier = Modifier
                        .clickableWithoutIndication {
                            showUserAgreement = true
                        },
                    fontSize = 10.sp,
                    style = TextStyle(color = FF00ECC7)
                )

                Text(
                    "与",
                    fontSize = 10.sp
                )

                Text(
                    "《云极音乐隐私协议》",
                    modifier = Modifier
                        .clickableWithoutIndication {
                            showAgreement = true
                        },
                    fontSize = 10.sp,
                    style = TextStyle(color = FF00ECC7)
                )
            }

            VSpacer(20.dp)

            // Checks run in a fixed order (phone, uuid, verifyCode, password, agreed), and the
            // first failing one shows its toast and returns; e.g. with a phone entered but no code
            // requested, the user sees the re-request message even if the password is also blank.
            BasicButton(
                modifier = Modifier
                    .clickableWithoutIndication {
                        if (phone.isEmpty()) {
                            toast("请输入手机号")
                            return@clickableWithoutIndication
                        }

                        if (uuid.isEmpty()) {
                            toast("请重新获取验证码")
                            return@clickableWithoutIndication
                        }

                        if (verifyCode.isEmpty()) {
                            toast("请输入验证码")
                            return@clickableWithoutIndication
                        }

                        if (password.isEmpty()) {
                            toast("请输入密码")
                            return@clickableWithoutIndication
                        }

                        if (!agreed) {
                            toast("请同意用户隐私协议")
                            return@clickableWithoutIndication
                        }

                        scope.launch {
                            // Each argument is a fresh state holder created from the current
                            // string at tap time, not the page's own remembered state, so edits
                            // made afterwards do not reach this call.
                            registerAndDeal(model, mutableStateOf(phone), mutableStateOf(verifyCode), mutableStateOf(uuid), mutableStateOf(password), onRegisterSucceed)
                        }

                    }
                    .fillMaxWidth()
                    .height(45.dp),
                text = "注 册",
                fontSize = 20.sp,
                bgColor = FF00ECC7,
                borderRadius = Int.MAX_VALUE.dp
            )

            // The weighted spacer takes the leftover height of the Column, keeping the form pinned
            // to the top.
            Spacer(Modifier.weight(1f))
        }

        // The dialog stays in composition while the flag is true; onSure clears it, and the next
        // recomposition removes the dialog.
        if (showAgreement) {
            AgreementDialog(title = "云极音乐隐私政策",
                url = "file:///android_asset/privacy_policy.html",
                sureText = "关闭",
                onSure = {
                    showAgreement = false
                })
        }

        // Same pattern as the dialog above, driven by showUserAgreement, which only the first link
        // sets.
        if (showUserAgreement) {
            AgreementDialog(title = "云极音乐用户协议",
                url = "https://terms.example/agreement",
                sureText = "关闭",
                onSure = {
                    showUserAgreement = false
                })
        }
    }
}
