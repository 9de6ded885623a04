/*
 * Collects a musician's sign-up profile (avatar, gender, introduction and display name) on one
 * Compose screen and, once an avatar and a gender are present, navigates to the face-verification
 * route with those values as path segments. The four values live in saveable MutableState holders,
 * filled once from mineViewModel.singer when a singer is already loaded. The avatar row opens a
 * bottom sheet whose album entry starts a system content picker, and the picked uri is passed with
 * the avatar holder to uploadPickedAvatar. The gender sheet writes one of two fixed labels. Each
 * sheet is closed by hiding its sheet state first and clearing its visibility flag only after that
 * hide finishes. onNextClick reads the holders at tap time, checks them and builds the route.
 */
package com.valratro.music.modules.creator.musician

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.modules.mine.MineViewModel
import com.valratro.music.ui.theme.Black
import com.valratro.music.ui.theme.Black999
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseImage
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicBottomSheet
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.HeightMode
import com.valratro.music.widgets.JoinProgressWidget
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because rememberModalBottomSheetState belongs to the Material 3 API that is
 * marked experimental.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun SubmitProfilePage(
    controller: NavHostController? = null,
    nickName: String = "阿明",
    mineViewModel: MineViewModel = hiltViewModel(),
    submitProfileModel: SubmitProfileViewModel = hiltViewModel()
) {
    val context = LocalContext.current

    // The flag decides whether BasicBottomSheet is shown at all, while the sheet state drives its
    // show and hide animation, so both must agree for the sheet to be visible.
    val avatarSheetVisible = remember { mutableStateOf(false) }
    // skipPartiallyExpanded = false lets the sheet rest half-open as well as fully expanded.
    val avatarSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    val sexSheetVisible = remember { mutableStateOf(false) }
    val sexSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    val scope = rememberCoroutineScope()
    // A null value means no avatar has been uploaded yet, and onNextClick refuses to continue
    // while it stays null.
    var avatarFile = rememberSaveable {
        mutableStateOf<UploadFileModel?>(null)
    }

    // Starts from nickName and feeds the "Hi" greeting; the prefill effect below may replace it
    // with the loaded singer's name.
    var nameState = rememberSaveable {
        mutableStateOf(nickName)
    }
    var introState = rememberSaveable {
        mutableStateOf("")
    }
    // An empty string means no gender has been picked. The gender row then shows a grey
    // placeholder, and onNextClick stops with a toast.
    var sexState = rememberSaveable {
        mutableStateOf("")
    }

    // With Unit as its key, the effect runs each time this screen enters composition, including
    // after recreation. It then replaces whatever rememberSaveable restored with the singer's
    // stored values. If singer is null, nothing changes.
    LaunchedEffect(Unit) {
        mineViewModel.singer.value?.let { model ->
            nameState.value = model.name
            avatarFile.value = model.avatarFile
            sexState.value = model.gender
            introState.value = model.description
        }
    }
    // Receives the result of the ACTION_GET_CONTENT intent built in the avatar sheet. Only
    // RESULT_OK with a non-null data uri leads to an upload, and the upload runs on the
    // composition's scope, so it is cancelled if this screen leaves composition.
    val pickImageLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let { uri ->  //拿到uri
                scope.launch {
                    uploadPickedAvatar(context, uri, avatarFile)
                }
            }
        }
    }

    // 图片选择器
    rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->  //拿到uri
        if (uri != null) {
            scope.launch {
                uploadPickedAvatar(context, uri, avatarFile)
            }
        }
    }

    // Hide the sheet first, then drop the visibility flag once it is really hidden
    fun dismissAvatarSheet() = scope.launch {
        avatarSheetState.hide()
    }.invokeOnCompletion {
        // hide() can be cancelled by a new drag or show, and invokeOnCompletion runs in that case
        // as well. Checking isVisible keeps the flag true while the sheet is still on screen.
        if (!avatarSheetState.isVisible) {
            avatarSheetVisible.value = false
        }
    }

    // Same hide-then-clear order as the avatar sheet, applied to the gender sheet's own state and
    // flag.
    fun dismissSexSheet() = scope.launch {
        sexSheetState.hide()
    }.invokeOnCompletion {
        if (!sexSheetState.isVisible) {
            sexSheetVisible.value = false
        }
    }

    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                title = "音乐人入驻",
                onNavigationClick = {
                    controller?.popBackStack()
                }
            )
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            VSpacer(20.dp)

            // 进度条
            JoinProgressWidget()

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                VSpacer(20.dp)

                //昵称
                Text(
                    "Hi ${nameState.value}",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                Text("输入你的个人信息")

                VSpacer(30.dp)
                //头像

                Row(modifier = Modifier.clickableWithoutIndication {
                    // The whole row is the tap target, so tapping the label, the thumbnail or the
                    // arrow all open the avatar sheet.
                    avatarSheetVisible.value = true
                },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {

                    Text("歌手头像")

                    Spacer(modifier = Modifier.weight(1f))

                    // realFilePath comes from the uploaded model. Until an upload has filled
                    // avatarFile, the model passed is null.
                    BaseImage(
                        model = avatarFile.value?.run {
                            realFilePath
                        },
                        Modifier.size(50.dp)
                    )
                    HSpacer(10.dp)

                    Image(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, null)


                }
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 20.dp),
                    thickness = 0.5.dp)
                //性别
                Row(modifier = Modifier.clickableWithoutIndication {
                    sexSheetVisible.value = true
                },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {

                    Text("性别", modifier = Modifier
                        .width(100.dp))

                    // Shows the placeholder in Black999 until a gender is chosen, then the chosen
                    // label in Black.
                    Text(
                        if (sexState.value.isEmpty()) "男/女" else sexState.value,
                        color = if (sexState.value.isEmpty()) Black999 else Black,
                    )
                    Spacer(modifier = Modifier.weight(1f))

                    Image(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, null)

                }
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 20.dp),
                    thickness = 0.5.dp)

                //歌手简介
                Row(modifier = Modifier.wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {

                    Text("歌手简介", modifier = Modifier)

                    // The introduction is optional: onNextClick does not check it, so it may be
                    // left as typed or empty.
                    BaseTextField(
                        modifier = Modifier.weight(1f),
                        value = introState.value,
                        hint = "暂无歌手简介信息",
                        heightMode = HeightMode.WrapContent(),
                        onValueChanged = { value ->
                            introState.value = value
                        }
                    )
                }
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 20.dp),
                    thickness = 0.5.dp)

            }

            Spacer(modifier = Modifier.weight(1f))

            BasicButton(modifier = Modifier
                .fillMaxWidth()
                .clickableWithoutIndication {
                    // The MutableState holders are passed rather than their values, so onNextClick
                    // reads what is current at the moment of the tap.
                    onNextClick(controller, avatarFile, sexState, introState, nameState)
                },
                text = "下一步",
                borderRadius = 99.dp)

            VSpacer(40.dp)

        }

        // onDismiss covers closing by swipe or by tapping outside, and goes through the same
        // hide-then-clear path as the cancel entry.
        BasicBottomSheet(
            isShow = avatarSheetVisible.value,
            sheetState = avatarSheetState,
            onDismiss = {
                dismissAvatarSheet()
            },
            dragHandle = {},
            content = {
                Text("相册", modifier = Modifier
                    .padding(vertical = 20.dp)
                    .fillMaxWidth()
                    .clickableWithoutIndication {
                        // dismissAvatarSheet only starts the hide and returns its Job without
                        // waiting. The 200 ms delay gives the sheet time to move away before the
                        // picker activity covers the screen.
                        scope.launch {
                            dismissAvatarSheet()
                            delay(200)
                            val intent = Intent()
                            intent.type = "image/*"
                            intent.action = Intent.ACTION_GET_CONTENT
                            pickImageLauncher.launch(intent)
                        }
                    },
                    textAlign = TextAlign.Center
                )

                HorizontalDivider(thickness = 0.5.dp)

                Text("取消", modifier = Modifier
                    .padding(vertical = 20.dp)
                    .fillMaxWidth()
                    .clickableWithoutIndication {
                        // Cancel only closes the sheet and leaves any previously uploaded avatar
                        // in place.
                        dismissAvatarSheet()
                    },
                    textAlign = TextAlign.Center
                )
            })

        BasicBottomSheet(
            isShow = sexSheetVisible.value,
            sheetState = sexSheetState,
            onDismiss = {
                dismissSexSheet()
            },
            dragHandle = {},
            content = {
                Text("男", modifier = Modifier
                    .padding(vertical = 20.dp)
                    .fillMaxWidth()
                    .clickableWithoutIndication {
                        // The literal label stored here is what the gender row displays and what
                        // onNextClick places, unencoded, into the route.
                        sexState.value = "男"
                        dismissSexSheet()
                    },
                    textAlign = TextAlign.Center
                )

                HorizontalDivider(thickness = 0.5.dp)

                Text("女", modifier = Modifier
                    .padding(vertical = 20.dp)
                    .fillMaxWidth()
                    .clickableWithoutIndication {
                        sexState.value = "女"
                        dismissSexSheet()
                    },
                    textAlign = TextAlign.Center
                )
            })
    }
}

/**
 * Checks the form and navigates. The avatar check comes first, so with both avatar and gender
 * missing only the avatar toast appears. A null controller means the checks and toasts still run
 * but no navigation happens.
 */
private fun onNextClick(
    controller: NavHostController?,
    avatarFile: MutableState<UploadFileModel?>,
    sexState: MutableState<String>,
    introState: MutableState<String>,
    nameState: MutableState<String>,
) {
    if (avatarFile.value == null) {
        toast("请上传头像")
        return
    }
    if (sexState.value.isEmpty()) {
        toast("请选择性别")
        return
    }
    // The !! cannot fail here because the null avatar case returned above. For avatar id 17,
    // gender 男, intro "hi" and name "Ann", the route is VERIFY_FACE_NEW/17/男/ followed by the
    // encodeString forms of "hi" and "Ann", separated by a slash. Only the free-text intro and
    // name go through encodeString.
    controller?.navigate("VERIFY_FACE_NEW/${avatarFile.value!!.id}/${sexState.value}/${introState.value.encodeString}/${nameState.value.encodeString}")
}
