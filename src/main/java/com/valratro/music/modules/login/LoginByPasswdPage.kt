/*
 * Renders a password login screen that collects a phone number, a password and an image captcha,
 * then hands them to submitLoginByPasswd in a coroutine. All input, dialog and loading state lives
 * in Compose state objects created inside LoginByPasswdPage, and that state is passed by reference
 * to the top-level helpers. On first composition the stored agreement flags are read and a captcha
 * is fetched through getImageData, which fills imgData and toggles loading. Login is blocked until
 * the fields are filled, a captcha uuid exists and the privacy checkbox is ticked. A WeChat path,
 * gated by the same checkbox, routes new users to phone binding and finishes login for existing
 * ones.
 */
package com.valratro.music.modules.login

import android.app.Activity
import android.content.Context
import android.os.Process
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.bean.register.GetImageCodeModel
import com.valratro.music.bean.wechat.WechatLoginModel
import com.valratro.music.datastore.get
import com.valratro.music.dialog.AgreementDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.net.executeHttp
import com.valratro.music.ui.theme.BLUE
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.bgColor
import com.valratro.music.ui.theme.black999
import com.valratro.music.ui.theme.dividerColor
import com.valratro.music.utils.ImageUtils
import com.valratro.music.utils.WechatUtil
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.InputType
import com.valratro.music.widgets.VDivider
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Most state below uses remember and is rebuilt when the composable leaves composition. Navigation
 * is exposed only as nullable callbacks and an optional NavController, so each is a no-op when not
 * supplied.
 */
@Composable
fun LoginByPasswdPage(
    navController: NavController? = null,
    viewModel: LoginViewModel = hiltViewModel(),
    onLoginSucceed: (() -> Unit)? = null,
    onGotoRegisterByMessageCode: (() -> Unit)? = null,
    onGotoForgetPasswd: (() -> Unit)? = null
) {
    // Phone, password and captcha text are held as MutableState objects, not plain strings,
    // because submitLoginByPasswd receives the objects themselves.
    val phoneStr = remember {
        mutableStateOf("")
    }
    // The scope is tied to this composition and is cancelled when the page leaves it. Captcha
    // fetches, login, agreement saves and the WeChat success path all launch here, including the
    // first captcha fetch started from the LaunchedEffect.
    val scope = rememberCoroutineScope()
    val passwdStr = remember {
        mutableStateOf("")
    }
    val codeStr = remember {
        mutableStateOf("")
    }

    // Set true and false by getImageData around each captcha request, handed to
    // submitLoginByPasswd, and passed to BasicScaffold as its first argument.
    val loading = remember {
        mutableStateOf(false)
    }
    // Null until the first captcha response arrives. Its uuid must be non-empty before login is
    // allowed, and its img feeds the captcha image.
    val imgData = remember {
        mutableStateOf<GetImageCodeModel?>(null)
    }
    val context = LocalContext.current
    // Kept as a string, not a boolean: the dialogs below test for emptiness. The initial "false"
    // is non-empty, so the user agreement dialog stays hidden until a stored empty value replaces
    // it.
    val isAgree = remember {
        mutableStateOf("false")
    }
    val agreePrivacy = remember {
        mutableStateOf("false")
    }
    // The two viewing flags below only open read-only copies of the agreements; neither changes
    // any stored consent.
    val agreeingPrivacy = remember {
        mutableStateOf(false)
    }
    val agreeingUser = remember {
        mutableStateOf(false)
    }
    // The consent checkbox uses rememberSaveable, so its tick survives activity recreation while
    // the typed fields do not. It starts unticked on each new entry and is never loaded from the
    // stored agreement flags.
    val privacyIsAgree = rememberSaveable {
        mutableStateOf(false)
    }

    // Load the stored agreement flags, then fetch the image captcha
    LaunchedEffect(key1 = Unit, block = {
        isAgree.value = get(context, "AGREE_PROTOCOL")
        if (isAgree.value.isNotEmpty()) {
            // The privacy flag is read only when the protocol flag is non-empty; otherwise
            // agreePrivacy keeps its initial "false".
            agreePrivacy.value = get(context, "AGREE_PRIVACY")
        }
        getImageData(scope, loading, viewModel, imgData)
    })
    BasicScaffold(loading.value) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 35.dp)
                .verticalScroll(rememberScrollState())
        ) {
            VSpacer(100.dp)

            Text(text = "登录", fontSize = 20.sp)

            VSpacer(40.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // InputType.Number receives 11 for the phone field and 8 for the captcha field
                // below. The password field passes no inputType.
                BaseTextField(
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp),
                    leadingIcon = painterResource(R.drawable.ic_account_login),
                    hint = "请输入手机号",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    inputType = InputType.Number(11),
                    value = phoneStr.value,
                    onValueChanged = {
                        phoneStr.value = it
                    }
                )
            }
            VSpacer(20.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                BaseTextField(
                    modifier = Modifier
                        .weight(1f)
                        .height(45.dp),
                    value = passwdStr.value,
                    leadingIcon = painterResource(R.drawable.ic_passwd),
                    hint = "请输入密码",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    onValueChanged = {
                        passwdStr.value = it
                    }
                )
            }
            VSpacer(20.dp)
            // The Box is sized to its content's minimum intrinsic height, so the captcha image
            // drawn at CenterEnd sits inside the right end of the captcha field rather than below
            // it.
            Box(Modifier.height(IntrinsicSize.Min)) {
                BaseTextField(
                    modifier = Modifier
                        .fillMaxSize()
                        .height(45.dp),
                    value = codeStr.value,
                    leadingIcon = painterResource(R.drawable.ic_verify_code),
                    hint = "请输入验证码",
                    borderShape = CircleShape,
                    borderColor = Color.Black,
                    borderWidth = 0.5.dp,
                    inputType = InputType.Number(length = 8),
                    onValueChanged = {
                        codeStr.value = it
                    }
                )
                // The base64 captcha goes through changeBase64Bg with the theme background colour
                // before display. While imgData is null, an empty byte array is used as the model.
                AsyncImage(
                    model = if (imgData.value != null) {
                        ImageUtils.changeBase64Bg(
                            imgData.value!!.img,
                            bgColor
                        )
                    } else {
                        ByteArray(0)
                    },
                    contentDescription = null,
                    modifier = Modifier
                        .width(120.dp)
                        .height(40.dp)
                        .padding(end = 15.dp)
                        .clip(CircleShape)
                        .align(Alignment.CenterEnd)
                        .clickableWithoutIndication {
                            // Tapping the image fetches a new captcha and replaces imgData, uuid
                            // included. Any code already typed stays in codeStr and has to be
                            // retyped to match the new image.
                            getImageData(scope, loading, viewModel, imgData)
                        })
            }
            VSpacer(20.dp)
            BasicButton(text = "立即登录",
                modifier = Modifier
                    .clickableWithoutIndication {
                        // The checks run in a fixed order, and the first failure toasts and stops.
                        // With a phone entered but no captcha uuid yet, the user sees the
                        // captcha-refresh toast even if the code and password are still empty.
                        if (phoneStr.value.isEmpty()) {
                            toast("请输入手机号")
                            return@clickableWithoutIndication
                        }
                        if (imgData.value?.uuid.isNullOrEmpty()) {
                            toast("请重新获取验证码")
                            return@clickableWithoutIndication
                        }
                        if (codeStr.value.isEmpty()) {
                            toast("请输入验证码")
                            return@clickableWithoutIndication
                        }
                        if (passwdStr.value.isEmpty()) {
                            toast("请输入密码")
                            return@clickableWithoutIndication
                        }
                        // Consent is checked last, so it only surfaces once every field is filled
                        // and a captcha uuid exists.
                        if (!privacyIsAgree.value) {
                            toast("请同意用户隐私协议")
                            return@clickableWithoutIndication
                        }
                        // Validation reads the values at tap time, but submitLoginByPasswd gets
                        // the state objects, so it sees whatever they hold when the coroutine
                        // runs. It also receives scope and the optional success callback.
                        scope.launch {
                            submitLoginByPasswd(
                                loading,
                                viewModel,
                                phoneStr,
                                passwdStr,
                                codeStr,
                                imgData,
                                scope,
                                context,
                                onLoginSucceed
                            )
                        }
                    }
                    .fillMaxWidth()
                    .height(45.dp),
                fontSize = 20.sp,
                bgColor = FF00ECC7,
                borderRadius = Int.MAX_VALUE.dp)

            VSpacer(20.dp)
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = "忘记密码？",
                    modifier = Modifier
                        .clickableWithoutIndication {
                            onGotoForgetPasswd?.invoke()
                        }
                        .weight(1f),
                    color = BLUE,
                    textAlign = TextAlign.Start)
                Text(
                    text = "快速注册",
                    modifier = Modifier
                        .clickableWithoutIndication {
                            onGotoRegisterByMessageCode?.invoke()
                        }
                        .weight(1f),
                    color = BLUE,
                    textAlign = TextAlign.End)
            }
            VSpacer(20.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(if (privacyIsAgree.value) R.drawable.ic_check_circle else R.drawable.ic_outlined_circle),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickableWithoutIndication {
                            // Toggling only flips local state; nothing is written to storage here.
                            privacyIsAgree.value = !privacyIsAgree.value
                        },
                    colorFilter = ColorFilter.tint(if (privacyIsAgree.value) FF00ECC7 else black999)
                )
                Text(text = "我已阅读并同意", fontSize = 10.sp)
                Text(text = "《示例应用注册协议》",
                    modifier = Modifier.clickableWithoutIndication {
                        // Opens the read-only user agreement dialog further down; the privacy link
                        // does the same through agreeingPrivacy.
                        agreeingUser.value = true
                    },
                    style = TextStyle(
                        color = FF00ECC7
                    ),
                    fontSize = 10.sp
                )
                Text(text = "与", fontSize = 10.sp)
                Text(text = "《示例应用隐私协议》",
                    modifier = Modifier.clickableWithoutIndication {
                        agreeingPrivacy.value = true
                    },
                    style = TextStyle(
                        color = FF00ECC7
                    ),
                    fontSize = 10.sp
                )
            }
            VSpacer(20.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Divider(
                    modifier = Modifier.weight(1f),
                    color = dividerColor
                )
                HSpacer(5.dp)
                Text(text = "选择登录方式", color = black999, fontSize = 14.sp)
                HSpacer(5.dp)
                Divider(
                    modifier = Modifier.weight(1f),
                    color = dividerColor
                )
            }
            VSpacer(10.dp)
            Image(
                painter = painterResource(R.drawable.ic_wechat),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(50.dp)
                    .clickableWithoutIndication {
                        // WeChat login needs only the consent tick. It skips the phone, captcha
                        // and password checks that the password login applies.
                        if (!privacyIsAgree.value) {
                            toast("请同意用户隐私协议")
                            return@clickableWithoutIndication
                        }
                        if (WechatUtil.isWechatInstalled()) {
                            // WechatUtil passes a WechatLoginModel to this callback, which
                            // forwards it with the page's scope and context to wechatLogin.
                            WechatUtil.wechatLogin {
                                wechatLogin(navController, scope, context, it)
                            }
                        } else {
                            toast("微信未安装，请安装后重试")
                        }
                    }

            )

            // Takes any leftover height in the scrolling column before the closing divider.
            Spacer(modifier = Modifier.weight(1f))
            VDivider(40.dp)
        }

        // Shown only while the stored "AGREE_PROTOCOL" value is empty; cancelling finishes the
        // activity and kills the process, so the user cannot reach the login form without
        // accepting. Confirming runs saveAgreements, which is given both isAgree and agreePrivacy.
        if (isAgree.value.isEmpty()) {
            // Both cancel handlers cast context to Activity, so this page must be hosted directly
            // in an Activity context or the cast throws.
            AgreementDialog(title = "示例应用用户协议",
                url = "https://app.example/agreement",
                onCancel = {
                    (context as Activity).finish()
                    Process.killProcess(Process.myPid())
                },
                onSure = {
                    scope.launch {
                        saveAgreements(context, isAgree, agreePrivacy)
                    }
                })
        }

        // The privacy dialog keys off an empty agreePrivacy. Because agreePrivacy starts as
        // "false" and is only reloaded when isAgree is non-empty, on a fresh state this dialog
        // stays hidden until saveAgreements changes agreePrivacy.
        if (agreePrivacy.value.isEmpty()) {
            AgreementDialog(title = "示例应用隐私政策",
                url = "file:///android_asset/privacy_policy.html",
                onCancel = {
                    (context as Activity).finish()
                    Process.killProcess(Process.myPid())
                },
                onSure = {
                    scope.launch {
                        saveAgreePrivacy(context, agreePrivacy)
                    }
                })
        }

        // The two viewing dialogs pass no onSure, only a close label, and closing just clears
        // their flag so they can be reopened.
        if (agreeingPrivacy.value) {
            AgreementDialog(title = "示例应用隐私政策",
                url = "file:///android_asset/privacy_policy.html",
                cancelText = "关闭",
                onCancel = {
                    agreeingPrivacy.value = false
                })
        }

        if (agreeingUser.value) {
            AgreementDialog(title = "示例应用用户协议",
                url = "https://app.example/agreement",
                cancelText = "关闭",
                onCancel = {
                    agreeingUser.value = false
                })
        }
    }
}

/**
 * Splits on newUser. New users need a non-empty openId to continue to phone binding, and a missing
 * one ends in a toast. Returning users complete login through onWechatLoginSuccess.
 */
private fun wechatLogin(
    navController: NavController?,
    scope: CoroutineScope,
    context: Context,
    wechatLoginResp: WechatLoginModel,
) {
    if (wechatLoginResp.newUser) {
        val openId = wechatLoginResp.openId
        if (!openId.isNullOrEmpty()) {
            // The openId is appended as the last path segment of the binding route. Nothing
            // happens if navController is null.
            navController?.navigate("WECHAT_BIND_PHONE/$openId")
        } else {
            toast("微信登录失败，请稍后重试")
        }
    } else {
        // Existing users finish login in a coroutine, since onWechatLoginSuccess is a suspend call.
        scope.launch {
            onWechatLoginSuccess(context, wechatLoginResp, navController)
        }
    }
}

/**
 * Starts the captcha request in the caller's scope and returns immediately. loading is raised
 * before the request and lowered after the response is handled, and imgData changes only if
 * dealResponse runs the lambda, otherwise the previous captcha stays.
 */
fun getImageData(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    model: LoginViewModel,
    imgData: MutableState<GetImageCodeModel?>
) {
    scope.launch {
        loading.value = true
        val res = executeHttp {
            fetchImageCode(model)
        }
        res.dealResponse {
                imgData.value = it
        }
        // Reached after dealResponse returns, so loading drops whether or not imgData was updated.
        loading.value = false
    }
}
