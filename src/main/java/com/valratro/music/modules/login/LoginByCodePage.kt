/*
 * Shows the code-login screen. Its form state lives in remembered holders that are passed to
 * top-level helpers, which read and change them. Requesting a code is blocked while loading or
 * whenever duration is not 60, and isLoading is raised before the request starts. Logging in needs
 * a phone number, a code and the ticked privacy box, and WeChat login needs the box and an
 * installed WeChat. Agreement dialogs appear while the stored agreement strings are empty, and
 * cancelling either one finishes the activity.
 */
package com.valratro.music.modules.login

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.valratro.music.R
import com.valratro.music.datastore.get
import com.valratro.music.dialog.AgreementDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.register.RegisterViewModel
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.utils.WechatUtil
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VSpacer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 验证码登录: phone and SMS code, built from the loginByCode* helpers.
 */
@Composable
fun LoginByCodePage(
    navController: NavController? = null,
    viewModel: RegisterViewModel = hiltViewModel(),
    onLoginSucceed: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // isLoading is plain remembered state shared with the helpers, and BasicScaffold reads it for
    // its loading display.
    val isLoading = remember { mutableStateOf(false) }
    val phone = remember { mutableStateOf("") }
    val captcha = remember { mutableStateOf("") }
    val uuid = remember { mutableStateOf("") }
    // LongRef is a mutable box rather than Compose state, so changing it causes no recomposition.
    // The button text comes from getCodeContent instead, and 60 is the value the tap check treats
    // as idle.
    val duration = remember { Ref.LongRef().apply { element = 60L } }
    val getCodeContent = remember { mutableStateOf("获取验证码") }
    // Both agreement holders start as the non-empty string "false", so no agreement dialog shows
    // until the LaunchedEffect has loaded the stored values.
    val agreeProtocol = remember { mutableStateOf("false") }
    val agreePrivacy = remember { mutableStateOf("false") }
    // rememberSaveable keeps the checkbox across configuration changes and saved-state restores,
    // while the plain remember holders above reset to their initial values.
    val privacyIsAgree = rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // agreePrivacy is read only when a protocol value exists. On a first run with an empty
        // protocol value, privacy stays "false", so only the protocol dialog shows at first.
        agreeProtocol.value = context.get("AGREE_PROTOCOL")
        if (agreeProtocol.value.isNotEmpty()) agreePrivacy.value = context.get("AGREE_PRIVACY")
    }
    BasicScaffold(isLoading.value) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 35.dp)) {
            VSpacer(100.dp)
            Text(text = "验证码登录", fontSize = 20.sp)
            VSpacer(40.dp)
            BaseTextField(
                modifier = Modifier.fillMaxWidth().height(45.dp),
                value = phone.value,
                leadingIcon = painterResource(R.drawable.ic_account_login),
                hint = "请输入手机号",
                borderShape = CircleShape,
                borderColor = Color.Black,
                borderWidth = 0.5.dp,
                inputType = InputType.Number(11),
                onValueChanged = { phone.value = it },
            )
            VSpacer(20.dp)
            // IntrinsicSize.Min gives the Box a bounded height, so the field's fillMaxSize and the
            // CenterEnd text both line up with the 45dp field.
            Box(Modifier.height(IntrinsicSize.Min)) {
                BaseTextField(
                    modifier = Modifier.fillMaxSize().height(45.dp),
                    value = captcha.value,
                    leadingIcon = painterResource(R.drawable.ic_verify_code),
                    hint = "请输入验证码",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    inputType = InputType.Number(8),
                    onValueChanged = { captcha.value = it },
                )
                Text(
                    text = getCodeContent.value,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 15.dp)
                        .clickableWithoutIndication {
                            // A loading request or a running countdown ignores taps
                            if (duration.element != 60L || isLoading.value) return@clickableWithoutIndication
                            if (phone.value.isEmpty()) {
                                toast("请输入手机号")
                                return@clickableWithoutIndication
                            }
                            // The flag is set before launching, so a quick second tap already
                            // fails the check above before the request coroutine starts.
                            isLoading.value = true
                            scope.launch {
                                // The helper receives the scope and every holder it may update:
                                // loading, phone, uuid, the countdown box and the button text.
                                loginByCodeMessageCode(scope, viewModel, isLoading, phone, uuid, duration, getCodeContent)
                            }
                        },
                )
            }
            VSpacer(20.dp)
            BasicButton(
                text = "立即登录",
                modifier = Modifier
                    .clickableWithoutIndication {
                        // The checks run in this order and stop at the first failure. The privacy
                        // box is needed to log in but not to request a code.
                        if (phone.value.isEmpty()) {
                            toast("请输入手机号")
                            return@clickableWithoutIndication
                        }
                        if (captcha.value.isEmpty()) {
                            toast("请输入验证码")
                            return@clickableWithoutIndication
                        }
                        if (!privacyIsAgree.value) {
                            toast("请同意用户隐私协议")
                            return@clickableWithoutIndication
                        }
                        // isLoading is not set here; loginByCodeSubmit receives it along with the
                        // phone and code holders and the success callback.
                        scope.launch {
                            loginByCodeSubmit(isLoading, viewModel, phone, captcha, context, onLoginSucceed)
                        }
                    }
                    .fillMaxWidth()
                    .height(45.dp),
                fontSize = 20.sp,
                bgColor = FF00ECC7,
                borderRadius = Int.MAX_VALUE.dp,
            )
            VSpacer(20.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(if (privacyIsAgree.value) R.drawable.ic_check_circle else R.drawable.ic_outlined_circle),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickableWithoutIndication { privacyIsAgree.value = !privacyIsAgree.value },
                    colorFilter = ColorFilter.tint(if (privacyIsAgree.value) FF00ECC7 else Black999),
                )
                Text(text = "我已阅读并同意用户协议与隐私协议", fontSize = 10.sp)
            }
            VSpacer(20.dp)
            Image(
                painter = painterResource(R.drawable.ic_wechat),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(50.dp)
                    .clickableWithoutIndication {
                        // WeChat login checks the privacy box but not the phone field.
                        if (!privacyIsAgree.value) {
                            toast("请同意用户隐私协议")
                            return@clickableWithoutIndication
                        }
                        if (!WechatUtil.isWechatInstalled()) {
                            toast("微信未安装，请安装后重试")
                            return@clickableWithoutIndication
                        }
                        WechatUtil.wechatLogin {
                            // A new WeChat user binds a phone first, as on the password login page
                            if (it.newUser) {
                                if (!it.openId.isNullOrEmpty()) navController?.navigate("WECHAT_BIND_PHONE/${it.openId}")
                                else toast("微信登录失败，请稍后重试")
                            } else {
                                // Existing users are handled by loginByCodeWechatNavigate in the
                                // page's scope.
                                scope.launch { loginByCodeWechatNavigate(context, it, navController) }
                            }
                        }
                    },
            )
        }

        // First-run agreements: declining leaves the app
        if (agreeProtocol.value.isEmpty()) {
            // Only the first pending agreement shows, because agreePrivacy stays "false" until a
            // protocol value has been stored and read.
            AgreementDialog(title = "示例应用用户协议",
                url = "https://app.example/agreement",
                onCancel = { (context as Activity).finish() },
                onSure = { scope.launch { loginByCodeAgreement(context, agreeProtocol, agreePrivacy) } })
        }
        // This dialog shows once agreePrivacy is empty. Confirming passes the holder to
        // saveAgreePrivacy.
        if (agreePrivacy.value.isEmpty()) {
            AgreementDialog(title = "示例应用隐私政策",
                url = "file:///android_asset/privacy_policy.html",
                onCancel = { (context as Activity).finish() },
                onSure = { scope.launch { saveAgreePrivacy(context, agreePrivacy) } })
        }
    }
}
