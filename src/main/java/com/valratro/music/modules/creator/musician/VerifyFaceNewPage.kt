/*
 * Collects a musician's real name, ID number and photos of both sides of an ID card, uploads each
 * photo as soon as it is chosen, and submits everything with the profile values passed in from the
 * earlier step. Tapping either card image records which side is being filled and opens a bottom
 * sheet offering the gallery or the camera. Either source yields a file that uploadFileDeal sends
 * to the server, and the returned UploadFileModel is stored in the front or back state. The Next
 * button runs onNextClick, which validates in a fixed order and only then calls createSinger to
 * build a SingerModelRequest from those states, while vm.isLoading carries the shared loading
 * feedback.
 */
package com.valratro.music.modules.creator.musician

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.valratro.music.R
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.bean.album.SingerModelRequest
import com.valratro.music.di.AppModule
import com.valratro.music.dialog.AgreementDialog
import com.valratro.music.dialog.PermissionExplainDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.mine.MineViewModel
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.utils.RegexUtil
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BaseImage
import com.valratro.music.widgets.BaseTextField
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicBottomSheet
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.JoinProgressWidget
import com.valratro.music.widgets.VSpacer
import com.zendaro.download.DownUploadManager
import com.google.accompanist.permissions.rememberPermissionState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Form state lives in remembered MutableStates that are passed as objects to createSinger, so the
 * request reads the values current at submit time; avatarId, sex, singerInfo and nickName are
 * forwarded unchanged.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class, com.google.accompanist.permissions.ExperimentalPermissionsApi::class)
@Composable
fun VerifyFaceNewPage(
    navController: NavHostController? = null,
    avatarId: String = "",
    sex: String = "",
    singerInfo: String = "",
    nickName: String = "",
    vm: SubmitProfileViewModel = hiltViewModel(),
    mineVm: MineViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // realName and idCard use remember, so they are lost when the activity is recreated and the
    // LaunchedEffect below refills them from mineVm, replacing unsaved edits; isAgreed survives
    // recreation through rememberSaveable.
    var realName = remember { mutableStateOf("") }
    var idCard = remember { mutableStateOf("") }
    var isAgreed = rememberSaveable { mutableStateOf(false) }
    var idTopCard = remember { mutableStateOf<UploadFileModel?>(null) }
    var idBackCard = remember { mutableStateOf<UploadFileModel?>(null) }
    var showAgreement = remember { mutableStateOf(false) }
    // Starts as BACK but is overwritten by every card tap before the sheet opens, so an upload is
    // tied to whichever image was tapped last.
    var idCardType by remember { mutableStateOf(IdCardType.BACK) }
    // Holds the content URI handed to the camera; the TakePicture callback has to read it back
    // here because that contract only reports success as a Boolean.
    val cameraImageUri = remember {
        mutableStateOf<Uri?>(null)
    }
    val idCardSheetState = rememberModalBottomSheetState()
    // Despite its name, this flag decides whether the photo-source bottom sheet is shown; card
    // taps set it and dismissIdCardSheet clears it.
    val showBottomSheetLoading = remember {
        mutableStateOf<Boolean>(false)
    }
    val showPermissionExplainDialog = remember {
        mutableStateOf<Boolean>(false)
    }
    // Reading the collected value subscribes this composable to the flow, so every change to
    // vm.isLoading, including those made by the upload callbacks, updates the scaffold's loading
    // state.
    val isLoading = vm.isLoading.collectAsStateWithLifecycle().value
    // Keyed on Unit, this runs once each time the page enters composition and copies the singer
    // currently held by mineVm into the form; a null singer leaves both text fields empty and both
    // cards null, and later changes to mineVm.singer are not picked up.
    LaunchedEffect(Unit) {
        val s = mineVm.singer.value
        realName.value = s?.realName ?: ""
        idCard.value = s?.idCard ?: ""
        idBackCard.value = s?.idCardBackFile
        idTopCard.value = s?.idCardFrontFile
    }

    // Reads the card side only once the upload has finished
    fun uploadFileDeal(file: File) {
        scope.launch {
            // The upload endpoint is the app's base URL followed by the fixed segment file.
            val url = AppModule.BASE_URL + "file"
            // The response body is parsed as a JSON array of UploadFileModel and its first element
            // becomes the card for the current side; it.string() consumes the body, so it can be
            // read only once.
            val success: ((ResponseBody) -> Unit) = {
                vm.isLoading.value = false
                toast("上传成功")
                val json = it.string()
                val result: List<UploadFileModel> =
                    Gson().fromJson(json, object : TypeToken<List<UploadFileModel>>() {}.type)

                if (idCardType == IdCardType.FRONT) {
                    idTopCard.value = result[0]
                } else {
                    idBackCard.value = result[0]
                }
            }
            // Every progress tick sets the shared loading flag, so the overlay appears with the
            // first reported value and stays until the success or failure callback clears it.
            val onProgress: ((Int) -> Unit) = {
                Log.d("上传中", it.toString())
                vm.isLoading.value = true
            }
            val onFail: ((Throwable) -> Unit) = {
                toast("上传失败")
                vm.isLoading.value = false

            }
            // The callbacks are passed positionally as progress, failure, success, so swapping
            // them would wire the wrong handler to each outcome.
            DownUploadManager.upload(file, url, onProgress, onFail, success)
        }
    }

    // A true result means the camera wrote the picture to cameraImageUri; that URI is turned into
    // a path by getUriRealPath, and a false result or a null path skips the upload.
    val launcherCamera =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.TakePicture(),
            onResult = {
                scope.launch {
                    if (it) {
                        cameraImageUri.value?.let { uri -> context.getUriRealPath(uri) }
                            ?.let { uploadFileDeal(File(it)) }
                    }
                }
            }
        )

    // An empty JPEG file is created first and exposed through FileProvider so the camera app can
    // write into it; the authority packageName plus .fileprovider must match a provider declared
    // in the manifest, otherwise getUriForFile throws IllegalArgumentException.
    fun takePhoto() {
        val file = context.createImageFile()
        cameraImageUri.value = FileProvider.getUriForFile(
            context, context.packageName + ".fileprovider",
            file
        )
        cameraImageUri.value?.let { launcherCamera.launch(it) }
    }

    // The callback runs after the system permission dialog closes: it hides the explanation dialog
    // in both outcomes and opens the camera only when access was granted.
    val cameraPermissionState = rememberPermissionState(
        Manifest.permission.CAMERA, {
            showPermissionExplainDialog.value = false
            if (it) {
                takePhoto()
            }
        })

    rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) {
        it?.let { uri ->
            scope.launch {
                val filePath = context.getUriRealPath(uri)
                if (filePath != null) {
                    uploadFileDeal(File(filePath))
                }
            }
        }
    }

    // 获取图片
    val pickImageLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            // Only a successful result that carries an Intent is handled; the picked content URI
            // comes from data.data and is resolved to a path inside a coroutine, and a null path
            // ends the flow without a message.
            if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                val data: Intent? = it.data
                data?.data?.let { uri ->
                    scope.launch {
                        val filePath = context.getUriRealPath(uri)
                        if (filePath != null) {
                            uploadFileDeal(
                                File(filePath)
                            )
                        }
                    }
                }
            }
        }

    // The checks run top to bottom and only the first failing one shows a toast, so an empty name
    // with both cards missing reports only the empty-field message. The back card is checked
    // before the front, and createSinger is reached only when every check passes.
    val onNextClick = {
        when {
            realName.value.isEmpty() || idCard.value.isEmpty() -> {
                toast("姓名或身份证号不能为空")
            }

            // The format check runs only after the emptiness check, so RegexUtil.isValidIdCard
            // never receives an empty ID number from here.
            !RegexUtil.isValidIdCard(idCard.value) -> {
                toast("身份证号格式错误，请检查后重试")
            }

            idBackCard.value == null -> {
                toast("身份证反面不能为空")
            }

            idTopCard.value == null -> {
                toast("身份证正面不能为空")
            }

            !isAgreed.value -> {
                toast("请同意服务协议")
            }

            else -> {
                createSinger(
                    scope,
                    vm,
                    avatarId,
                    singerInfo,
                    sex,
                    nickName,
                    realName,
                    idCard,
                    idTopCard,
                    idBackCard,
                    navController
                )
            }
        }
    }

    BasicScaffold(
        isLoading = isLoading,
        topAppBar = {
            BasicAppBar(
                title = "音乐人入驻",
                onNavigationClick = {
                    navController?.popBackStack()
                }
            )
        },
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VSpacer(20.dp)
            JoinProgressWidget(2)
            VSpacer(20.dp)
            Text("上传身份证照")
            VSpacer(5.dp)
            Text("请上传真实有效且清晰的证件照片，照片模糊不予通过", color = Black999, fontSize = 12.sp)
            VSpacer(20.dp)
            Row(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each card image has weight 1, so the two split the row width minus the 5dp
                // spacer, and aspectRatio 1.75 sets each height to its width divided by 1.75; a
                // null file path shows the placeholder drawable.
                BaseImage(
                    idTopCard.value?.highQualityFilePath,
                    modifier = Modifier
                        .weight(1.0f)
                        .clip(RoundedCornerShape(10.dp))
                        .aspectRatio(1.75f)
                        .clickableWithoutIndication {
                            // The side is set before the sheet opens, because the success callback
                            // in uploadFileDeal uses idCardType to choose which state receives the
                            // uploaded file.
                            idCardType = IdCardType.FRONT
                            showBottomSheetLoading.value = true
                        },
                    contentScale = ContentScale.Crop,
                    placeholder = painterResource(id = R.drawable.ic_id_card_upload_foreground),
                    error = painterResource(id = R.drawable.ic_id_card_upload_foreground),
                )
                HSpacer(5.dp)
                BaseImage(
                    idBackCard.value?.highQualityFilePath,
                    modifier = Modifier
                        .weight(1.0f)
                        .clip(RoundedCornerShape(10.dp))
                        .aspectRatio(1.75f)
                        .clickableWithoutIndication {
                            idCardType = IdCardType.BACK
                            showBottomSheetLoading.value = true
                        },
                    contentScale = ContentScale.FillWidth,
                    placeholder = painterResource(id = R.drawable.ic_id_card_upload_back),
                    error = painterResource(id = R.drawable.ic_id_card_upload_back),
                )
            }
            VSpacer(20.dp)
            // 姓名
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "姓名", modifier = Modifier.width(80.dp))
                HSpacer(20.dp)
                BaseTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = realName.value,
                    hint = "请输入真实姓名",
                    onValueChanged = {
                        realName.value = it
                    },
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(
                    start = 0.dp, top = 10.dp, end = 0.dp, bottom = 20.dp
                ), thickness = 0.5.dp
            )
            // 身份证号
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "身份证号", modifier = Modifier.width(80.dp))
                HSpacer(20.dp)
                BaseTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = idCard.value,
                    hint = "请输入身份证号码",
                    onValueChanged = {
                        idCard.value = it
                    },
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(
                    start = 0.dp, top = 10.dp, end = 0.dp, bottom = 20.dp
                ), thickness = 0.5.dp
            )

            Row(
                Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and its tint both follow isAgreed, and tapping it toggles the flag that
                // onNextClick checks last.
                Image(
                    painterResource(id = if (isAgreed.value) R.drawable.ic_check_circle else R.drawable.ic_outlined_circle),
                    null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickableWithoutIndication {
                            isAgreed.value = !isAgreed.value
                        },
                    colorFilter = ColorFilter.tint(if (isAgreed.value) FF00ECC7 else Black999)
                )
                Text("我已阅读并同意", fontSize = 10.sp)
                Text(
                    "《星川乐坊创作者服务协议》",
                    modifier = Modifier.clickableWithoutIndication {
                        showAgreement.value = true
                    },
                    fontSize = 10.sp,
                    style = TextStyle(color = FF00ECC7)
                )

            }
            Spacer(modifier = Modifier.weight(1.0f))
            BasicButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickableWithoutIndication(
                        onClick = onNextClick
                    ),
                text = "下一步",
                borderRadius = 99.dp
            )
            VSpacer(40.dp)


        }

        if (showAgreement.value) {
            AgreementDialog(
                title = "星川乐坊创作者服务协议",
                url = "https://web.xingchuan.example/creator",
                sureText = "关闭",
                onSure = {
                    showAgreement.value = false
                }
            )
        }
        // The explanation dialog is always composed and shown or hidden through its first
        // argument; the camera option sets that flag while the system permission request is open.
        PermissionExplainDialog(
            showPermissionExplainDialog.value,
            "申请摄像头权限是为了实现：扫码享优惠、创作者中心的实名认证",
            onConfirmClick = {
                showPermissionExplainDialog.value = false
            },
        )

        // Dismissing by gesture or outside tap goes through dismissIdCardSheet, which animates the
        // sheet away before clearing its show flag.
        BasicBottomSheet(
            isShow = showBottomSheetLoading.value,
            sheetState = idCardSheetState,
            onDismiss = {
                dismissIdCardSheet(scope, idCardSheetState, showBottomSheetLoading)
            },
            dragHandle = {}) {
            Text(text = "相册",
                modifier = Modifier
                    .padding(vertical = 20.dp)
                    .fillMaxWidth()
                    .clickableWithoutIndication {
                        val intent = Intent().apply {
                            action = Intent.ACTION_GET_CONTENT
                            type = "image/*"
                            putExtra(
                                Intent.EXTRA_MIME_TYPES,
                                arrayOf("image/jpeg", "image/png")
                            )
                        }
                        pickImageLauncher.launch(intent)
                        // The sheet is hidden right after the picker starts; the picked result
                        // still arrives later through pickImageLauncher whatever the sheet's
                        // state.
                        dismissIdCardSheet(scope, idCardSheetState, showBottomSheetLoading)
                    }, textAlign = TextAlign.Center)
            HorizontalDivider(thickness = 0.5.dp)
            Text(text = "相机",
                modifier = Modifier
                    .padding(vertical = 20.dp)
                    .fillMaxWidth()
                    .clickableWithoutIndication {
                        // With permission already granted the camera opens at once; otherwise the
                        // explanation is shown and the request made, and the camera opens from
                        // cameraPermissionState's callback. The sheet is dismissed in every
                        // branch.
                        if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            takePhoto()
                        } else {
                            showPermissionExplainDialog.value = true
                            cameraPermissionState.launchPermissionRequest()
                        }
                        dismissIdCardSheet(scope, idCardSheetState, showBottomSheetLoading)

                    }, textAlign = TextAlign.Center)
        }

    }

}

/**
 * Hides the sheet in a coroutine and clears the show flag only after the hide completes and the
 * sheet is no longer visible, which keeps the flag and the sheet state in step; if the hide ends
 * while the sheet is still visible, the flag stays set. The returned handle can remove the
 * completion listener.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
private fun dismissIdCardSheet(
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheetLoading: MutableState<Boolean>
): DisposableHandle {
    return scope.launch {
        sheetState.hide()
    }.invokeOnCompletion {
        if (!sheetState.isVisible) {
            showBottomSheetLoading.value = false
        }
    }
}

/**
 * Creates a new empty file in the app's external Pictures directory. The prefix carries a
 * timestamp to the second and createTempFile inserts generated characters before .jpg, so two
 * photos in the same second still get distinct names; if getExternalFilesDir returns null,
 * createTempFile uses the default temporary directory.
 */
private fun Context.createImageFile(): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val imageFileName = "JPEG_${timeStamp}_"
    return File.createTempFile(
        imageFileName, /* prefix */
        ".jpg", /* suffix */
        getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
    )
}

/**
 * Builds the request from the current values of the shared states and hands it to the view model
 * with failure and success handlers. The non-null asserts on both cards rely on onNextClick having
 * checked them first; a call with a missing card would throw at that assert inside the launched
 * coroutine.
 */
private fun createSinger(
    scope: CoroutineScope,
    vm: SubmitProfileViewModel,
    avatarId: String,
    singerInfo: String,
    sex: String,
    nickName: String,
    realName: MutableState<String>,
    idCard: MutableState<String>,
    idTopCard: MutableState<UploadFileModel?>,
    idBackCard: MutableState<UploadFileModel?>,
    navController: NavHostController?,
) {

    scope.launch {
        // Arguments are positional, so their order must match the SingerModelRequest constructor;
        // only the ids of the uploaded card files are sent, not the file models themselves.
        val request = SingerModelRequest(
            avatarId,
            singerInfo,
            sex,
            nickName,
            realName.value,
            idCard.value,
            idTopCard.value!!.id,
            idBackCard.value!!.id
        )
        // A failure toasts a retry hint; on success the flow goes on to the "under review" page,
        // and with a null navController it stays where it is.
        vm.createSinger(
            request,
            { onCreateSingerFailed(it)
            },
            onSucceedDeal = {
                navigateToVerifySucceed(navController, it)
            }
        )

    }
}
