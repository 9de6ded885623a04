/*
 * Shows a phone registration form that sends the typed phone number and code together with the
 * uuid of a captcha image issued by the server. A captcha is fetched once when the page first
 * composes and again whenever the image is tapped. Both paths go through getImageData, which sets
 * the shared isLoading flag that drives the scaffold's loading state. The imageCode state links
 * fetching and submitting: the register button refuses to submit until it holds a captcha, and it
 * takes the uuid from whichever captcha is current when tapped. All network work runs in one
 * remembered coroutine scope, which is cancelled when the page leaves composition.
 */
package com.valratro.music.modules.register

import android.util.Base64
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import coil.compose.AsyncImage
import com.valratro.music.bean.register.GetImageCodeModel
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.net.executeHttp
import com.valratro.music.params.RegisterBody
import com.valratro.music.utils.dealResponse
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Both callbacks are optional. When they are null, a back tap or a successful registration does
 * nothing beyond the toast.
 */
@Composable
fun RegisterPage(
    viewModel: RegisterViewModel = hiltViewModel(),
    onRegisterSucceed: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    val buttonText = remember { mutableStateOf("获取验证码") }
    val scope = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    // Holds the latest captcha response and stays null until a fetch succeeds. Only the success
    // callback assigns it, so a failed refetch leaves the previous captcha in place.
    val imageCode = remember { mutableStateOf<GetImageCodeModel?>(null) }
    // Cancelling on dispose stops any captcha fetch or registration request still running in scope
    // once the page leaves composition.
    DisposableEffect(Unit) { onDispose { scope.cancel() } }
    val isLoading = remember { mutableStateOf(false) }
    // Keyed on Unit, so the first captcha is requested once per entry into composition rather than
    // on every recomposition. The fetch itself is launched in scope, not in the effect's own
    // coroutine.
    LaunchedEffect(Unit) { getImageData(scope, isLoading, viewModel, imageCode) }
    // isLoading is set only by getImageData, so captcha fetches show the loading state but
    // registration requests run without it.
    BasicScaffold(isLoading = isLoading.value) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp), Arrangement.Top, Alignment.Start
        ) {
            VSpacer(10.dp)
            Icon(
                Icons.Default.ArrowBack,
                contentDescription = null,
                modifier = Modifier.clickableWithoutIndication {
                    onBack?.invoke()
                }
            )
            VSpacer(10.dp)
            Text("注册", fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            VSpacer(20.dp)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("手机号", modifier = Modifier.width(60.dp))
                BaseTextField(
                    modifier = Modifier.weight(1f),
                    value = phone.value,
                    hint = "请输入手机号"
                ) {
                    phone.value = it
                }
            }
            VSpacer(20.dp)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("验证码", modifier = Modifier.width(60.dp))
                BaseTextField(
                    modifier = Modifier.weight(1f),
                    value = code.value,
                    hint = "请输入验证码"
                ) {
                    code.value = it
                }
                // The captcha arrives as Base64 text in img and is decoded again on every
                // recomposition. Before the first captcha arrives there is nothing to decode, so
                // an empty array is passed instead.
                val captchaBytes = if (imageCode.value != null) Base64.decode(imageCode.value!!.img, Base64.DEFAULT) else ByteArray(0)
                AsyncImage(
                    model = captchaBytes,
                    contentDescription = null,
                    modifier = Modifier
                        .width(100.dp)
                        .height(50.dp)
                        .clickableWithoutIndication {
                            // Tapping the image requests a new captcha. This replaces imageCode
                            // and so also changes the uuid that the next registration sends.
                            getImageData(scope, isLoading, viewModel, imageCode)
                        }
                )
            }
            VSpacer(20.dp)
            BasicButton(
                Modifier
                    .clickableWithoutIndication {
                        scope.launch {
                            // The uuid sent below comes from imageCode, so a submit without a
                            // captcha is stopped here with a toast. Phone and code are sent as
                            // typed, even if they are blank.
                            if (imageCode.value == null) {
                                toast("请获取验证码后再进行注册")
                                return@launch
                            }
                            // The body pairs the typed code with the uuid of the captcha shown at
                            // tap time. For example, refreshing the image after typing sends the
                            // new uuid with the code read from the old image.
                            val response = executeHttp {
                                viewModel.apiService.registerByPhone(
                                    RegisterBody(phone = phone.value, uuid = imageCode.value!!.uuid, code = code.value)
                                )
                            }
                            // Only the success path closes the page through
                            // onRegisterSucceed. Other outcomes leave the user on this page.
                            response.dealResponse(onSucceedDeal = {
                                toast("注册成功")
                                onRegisterSucceed?.invoke()
                            })
                        }
                    }
                    .fillMaxWidth(),
                text = "注册",
            )
        }
    }
}

// Loads a fresh captcha image into imageCode, showing the loading indicator meanwhile
private fun getImageData(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    viewModel: RegisterViewModel,
    imageCode: MutableState<GetImageCodeModel?>
) {
    scope.launch {
        isLoading.value = true
        val response = executeHttp { viewModel.apiService.getImageCode() }
        // On a non-success response imageCode keeps its previous value. isLoading is cleared once
        // dealResponse returns, unless the coroutine was cancelled first.
        response.dealResponse(onSucceedDeal = { imageCode.value = it })
        isLoading.value = false
    }
}
