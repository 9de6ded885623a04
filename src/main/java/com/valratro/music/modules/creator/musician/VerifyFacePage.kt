/*
 * Collects a real name, an ID number and a consent tick, then starts face verification once camera
 * permission is held. Pressing the button checks the permission first. If it is granted, the
 * button checks the fields and the consent tick and then calls verify. If not, it shows an
 * explanation dialog and requests the permission. The permission callback calls verify directly
 * when the form is already complete. verify runs on the page's coroutine scope and toggles the
 * view model's loading flag, which the scaffold observes. It fetches parameters, passes them to
 * VerifyUtil.openCloudFaceService, and from that callback saves the name and ID number before
 * navigating to the success route.
 */
package com.valratro.music.modules.creator.musician

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.valratro.music.R
import com.valratro.music.dialog.AgreementDialog
import com.valratro.music.dialog.PermissionExplainDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.creator.musician.verify.VerifyUtil
import com.valratro.music.modules.creator.musician.verify.VerifyViewModel
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.JoinProgressWidget
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds the screen from local form state plus the injected VerifyViewModel. navController may be
 * null, and then back navigation and the success navigation do nothing.
 */
@OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)
@Composable
fun VerifyFacePage(
    navController: NavHostController? = null,
    vm: VerifyViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The name and ID number use plain remember, so they reset on a configuration change. The
    // agreement flag uses rememberSaveable and survives one.
    val name: MutableState<String> = remember { mutableStateOf("") }
    val identifyCode: MutableState<String> = remember { mutableStateOf("") }
    val agreement = rememberSaveable { mutableStateOf(false) }
    val showAgreementDialog = remember {
        mutableStateOf(false)
    }
    // This reads the view model's loading flow, which verify sets and clears, and hands it to
    // BasicScaffold as its loading indicator.
    val loading = vm.isLoading.collectAsStateWithLifecycle().value
    val showPermissionExplain: MutableState<Boolean> = remember {
        mutableStateOf(false)
    }

    // The callback first hides the explanation dialog, whatever the result. It only continues to
    // verification when the permission was granted, both text fields are non-empty and the
    // agreement is ticked. The same checks run on the button path, but here a failure shows no
    // toast.
    val cameraState = rememberPermissionState(
        Manifest.permission.CAMERA,
        onPermissionResult = {
            showPermissionExplain.value = false
            if (it && name.value.isNotEmpty() && identifyCode.value.isNotEmpty() && agreement.value) {
                // This path starts verification as soon as the grant arrives when the fields are
                // filled and the agreement is ticked, so the user does not have to press the button
                // a second time.
                verify(scope, vm, name, identifyCode, context, navController)
            }
        })
    BasicScaffold(
        isLoading = loading,
        topAppBar = {
            BasicAppBar(
                title = "音乐人入驻",
                onNavigationClick = {
                    navController?.popBackStack()
                }
            )
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                VSpacer(20.dp)
                JoinProgressWidget(2)
                VSpacer(20.dp)
                Row(modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("姓名",
                        modifier = Modifier.width(80.dp)
                        )
                    HSpacer(20.dp)
                    BaseTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = name.value,
                        hint = "请输入真实姓名",
                        onValueChanged = {
                            name.value = it
                        }
                    )
                }
                HorizontalDivider(modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
                    thickness = 0.5.dp)
                Row(modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("身份证号",
                        modifier = Modifier.width(80.dp)
                    )
                    HSpacer(20.dp)
                    BaseTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = identifyCode.value,
                        hint = "请输入身份证号码",
                        onValueChanged = {
                            identifyCode.value = it
                        }
                    )
                }
                HorizontalDivider(modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
                    thickness = 0.5.dp)
                Row(modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    // The icon and its tint both follow agreement.value. Tapping the icon flips
                    // that value, so the same tap switches the icon and the tint colour.
                    Image(painter = painterResource(if (agreement.value)
                        R.drawable.ic_check_circle else
                        R.drawable.ic_outlined_circle),
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clickableWithoutIndication {
                                agreement.value = !agreement.value
                            },
                        colorFilter = ColorFilter.tint(if(agreement.value) FF00ECC7 else Black999))
                    Text("我已阅读并同意", fontSize = 10.sp)
                    Text("《星河乐库创作者服务协议》",
                        modifier = Modifier.clickableWithoutIndication {
                                // Only the agreement title opens the dialog. Tapping the plain
                                // prefix text does nothing.
                                showAgreementDialog.value = true
                             },
                        fontSize = 10.sp,
                        style = TextStyle(color = FF00ECC7))
                }
                Spacer(Modifier.weight(1f))
                // The click is attached through a modifier rather than a click parameter, so the
                // button shows no ripple on press.
                BasicButton(
                    modifier = Modifier.clickableWithoutIndication {
                        // Permission is checked before the form. With no camera permission, empty
                        // fields or an unticked agreement produce no toast. The request goes out
                        // first, and the form is checked silently in the permission callback.
                        if(context.checkSelfPermission(Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED){
                            // Only emptiness is checked here. Any non-empty ID number text,
                            // whatever its length or format, reaches verify.
                            if (name.value.isEmpty() || identifyCode.value.isEmpty()) {
                                toast("姓名或身份证号不能为空")
                                return@clickableWithoutIndication
                            }
                            if (!agreement.value) {
                                toast("请同意服务协议")
                                return@clickableWithoutIndication
                            }
                            verify(scope, vm, name, identifyCode, context, navController)
                        }else{
                            // The explanation dialog is raised at the same moment as the system
                            // request. It is taken down either by the permission callback or by
                            // its own dismiss action.
                            showPermissionExplain.value = true
                            cameraState.launchPermissionRequest()
                        }
                 },
                    text = "下一步",
                    borderRadius = 99.dp
                )
                VSpacer(40.dp)
            }

            if(showAgreementDialog.value){
                // The dialog's confirm text closes it. Its trailing lambda only clears the flag
                // that keeps it composed.
                AgreementDialog(
                    title = "星河乐库创作者服务协议",
                    url = "https://web.musicapp.example/creator",
                    sureText = "关闭",
                ) {
                    showAgreementDialog.value = false
                }
            }

            PermissionExplainDialog(
                show = showPermissionExplain.value,
                "申请摄像头权限是为了实现：扫码享优惠、创作者中心的实名认证",
            ) {
                // Dismissing the explanation only hides it. It does not cancel the permission
                // request already in flight.
                showPermissionExplain.value = false
            }
        }
    )
}

/**
 * Takes the MutableState holders rather than plain strings. The callbacks inside can then read the
 * field values as they are when each callback runs.
 */
private fun verify(
    scope: CoroutineScope,
    vm: VerifyViewModel,
    name: MutableState<String>,
    identifyCode: MutableState<String>,
    context: Context,
    navController: NavHostController?
    ){
    // The coroutine belongs to rememberCoroutineScope, so it is cancelled if VerifyFacePage leaves
    // the composition before the request finishes.
    scope.launch {
        // The flag is set before the network call so the scaffold shows loading while
        // getNeedParams is pending.
        vm.isLoading.value = true
        // body() gives the parsed response, or null. On null the whole let block is skipped: no
        // face service is opened, nothing is saved, and loading is simply cleared.
        vm.getNeedParams(name.value, identifyCode.value).body()?.let {
            VerifyUtil.openCloudFaceService(context, it) {
                // Saving the name and ID number happens only inside the face service callback.
                // Navigation happens only inside the callback of updateNameAndIdCard, so the
                // success route is reached after both steps report back.
                vm.updateNameAndIdCard(name.value, identifyCode.value) {
                    navController?.navigate("VERIFY_FACE_SUCCEED")
                }
            }
        }
        // This runs as soon as the let block returns. That can come before the face service or
        // update callbacks fire, so the spinner may be gone while those steps are still pending.
        vm.isLoading.value = false
    }
}
