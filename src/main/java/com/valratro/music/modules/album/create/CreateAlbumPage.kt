/*
 * Shows a form that creates an album, or edits one when albumModel is non-null; in edit mode the
 * text fields, date and cover start from that model and submission goes to updateAlbum with its id
 * instead of createAlbum. A cover is chosen through a system content picker, copied to a file,
 * uploaded, and the first entry of the parsed JSON response becomes the cover. The date field is
 * filled only by SelectTimeDialog. Submission validates four fields in a fixed order, builds a
 * string map and, on success, navigates to the same success route in both modes. The view model's
 * loading flag is collected here and handed to the scaffold.
 */
package com.valratro.music.modules.album.create

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.valratro.music.bean.UploadFileModel
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.bean.album.toUploadFileModel
import com.valratro.music.di.AppModule
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.formTimeTo_yyyyMMdd
import com.valratro.music.extensions.formatTime
import com.valratro.music.extensions.parseToTimeStamp
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HeightMode
import com.valratro.music.widgets.ItemType
import com.valratro.music.widgets.MusicFormItem
import com.valratro.music.widgets.VSpacer
import com.valratro.music.widgets.time_selector.SelectTimeDialog
import com.valratro.music.widgets.time_selector.datepicker.model.Date
import com.valratro.music.widgets.time_selector.datepicker.utils.DateUtils
import com.zendaro.download.DownUploadManager
import com.zendaro.download.uriToFileCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

/**
 * 创建专辑、修改专辑
 * 传递不为空即为修改专辑
 */
@Composable
fun CreateAlbumPage(
    navController: NavController? = null,
    albumModel: AlbumReviewModel? = null,
    vm: CreateAlbumViewModel = hiltViewModel()
) {
    // Collected with the lifecycle so the flag only updates while the screen is at least started;
    // it is passed to BasicScaffold at the end so create and update calls can show their loading
    // state.
    val isLoading = vm.isLoading.collectAsStateWithLifecycle().value
    // Text state uses remember, so these values reset if the composition is recreated (for example
    // after a configuration change); only the cover below uses rememberSaveable.
    var albumName by remember { mutableStateOf(albumModel?.name ?: "") }
    var singerName by remember { mutableStateOf(albumModel?.singerName ?: "") }
    var albumDesc by remember { mutableStateOf(albumModel?.description ?: "") }
    var showDatePicker by remember { mutableStateOf(false) }
    // Holds the MutableState itself rather than delegating, so it is read and written through
    // .value; the upload callback writes it and both the upload form item and the submit check
    // read it.
    var albumCover = rememberSaveable { mutableStateOf(albumModel?.coverFile?.toUploadFileModel) }
    // When editing, the stored release date is shown in the same format the picker writes.
    var time: String by remember { mutableStateOf(albumModel?.releaseDate?.formTimeTo_yyyyMMdd ?: "") }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Shared by the app bar and the page heading; the submit button picks its own label with a
    // separate check on albumModel.
    val title = if (albumModel == null) {
        "创建"
    } else {
        "修改"
    }
    // Only a RESULT_OK result with a non-null data URI goes on; a cancelled pick or a missing URI
    // leaves the current cover unchanged.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val uri = it.data?.data
            if (uri != null) {
                coroutineScope.launch {
                    // A null file ends the flow silently, with no toast and no upload.
                    val file = context.uriToFileCompat(uri)
                    if (file != null) {
                        // Posts the file to BASE_URL + "file"; progress is only logged. On success
                        // the body is parsed as a JSON list of UploadFileModel and its first
                        // element replaces the cover, so a later submit sends that element's id.
                        DownUploadManager.upload(
                            file,
                            url = AppModule.BASE_URL + "file",
                            onProgress = {
                                Log.d("上传中",it.toString())
                            },
                            onFailure = {
                                "上传失败".toast()
                            },
                            onSuccess = { response ->
                                "上传成功".toast()
                                val res: List<UploadFileModel> =
                                    Gson().fromJson(
                                        response.string(),
                                        object :
                                            TypeToken<List<UploadFileModel>>() {}.type
                                    )
                                albumCover.value = res[0]
                            }
                        )
                    }
                }
            }
        }
    }

    // With the default null navController, the back arrow and both success navigations do nothing.
    BasicScaffold(
        topAppBar = {
            BasicAppBar(title = "${title}专辑", onNavigationClick = {
                navController?.popBackStack()
            })
        },
        content = {

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 15.dp, vertical = 0.dp)
                    .verticalScroll(rememberScrollState())
                    .imePadding()
            ) {
                VSpacer(100.dp)
                Text(text = "${title}专辑", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(text = "输入你的专辑信息")
                VSpacer(40.dp)

                MusicFormItem(
                    title = "专辑名",
                    value = albumName,
                    hint = "请输入专辑名",
                    onValueChanged = { albumName = it },
                    isRequired = true
                )
                VSpacer(10.dp)
                // Not editable by typing; a tap opens SelectTimeDialog, which starts at the
                // current time when time is empty and otherwise at time parsed back into a
                // timestamp.
                MusicFormItem(
                    title = "发行时间",
                    value = time,
                    hint = "发行时间",
                    onClick = { showDatePicker = true },
                    itemType = ItemType.SELECTOR,
                    isRequired = true
                )

                VSpacer(10.dp)
                MusicFormItem(
                    title = "专辑描述",
                    value = albumDesc,
                    hint = "专辑描述",
                    onValueChanged = { albumDesc = it },
                    heightMode = HeightMode.WrapContent(),
                    isRequired = true
                )
                VSpacer(10.dp)
                MusicFormItem(
                    title = "专辑封面",
                    hint = "点击上传",
                    onClick = {
                        val intent = Intent("android.intent.action.GET_CONTENT")
                        intent.type = "image/*"
                        intent.putExtra(
                            Intent.EXTRA_MIME_TYPES,
                            arrayOf("image/jpeg", "image/png")
                        )
                        launcher.launch(intent)
                    },
                    itemType = ItemType.UPLOAD,
                    cover = albumCover.value,
                    isRequired = true
                )
                VSpacer(100.dp)
                // The click is handled by the clickableWithoutIndication modifier, not by a button
                // callback, so the whole button area triggers submission without a ripple.
                BasicButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickableWithoutIndication {
                            // Checks run in order and the first failing one toasts and returns;
                            // with both name and date empty only the name message appears. isEmpty
                            // means a value of only spaces passes.
                            if (albumName.isEmpty()){
                                "专辑名不能为空".toast()
                                return@clickableWithoutIndication
                            }
                            if (time.isEmpty()){
                                "请选择发行时间".toast()
                                return@clickableWithoutIndication
                            }
                            if (albumDesc.isEmpty()){
                                "专辑描述不能为空".toast()
                                return@clickableWithoutIndication
                            }
                            if (albumCover.value == null){
                                "专辑封面不能为空".toast()
                                return@clickableWithoutIndication
                            }
                            // Validation runs before this launch, so an incomplete form never
                            // builds a request.
                            coroutineScope.launch {
                                // All values are strings: releaseDate is the displayed time text
                                // and coverFileId is the uploaded file's id; the non-null
                                // assertion follows the null check above in the same click.
                                val map = mutableMapOf<String, String>(
                                    "name" to albumName,
                                    "description" to albumDesc,
                                    "releaseDate" to time,
                                    "coverFileId" to albumCover.value!!.id
                                )
                                // Both branches send the same map and navigate to the same route
                                // on success; the error callbacks are empty, so a failure adds
                                // nothing on this page beyond what the view model does.
                                if (albumModel == null) {
                                    // 添加新专辑
                                    vm.createAlbum(params = map,
                                        onSucceedDeal = {
                                            navController?.navigate("UPLOAD_MUSIC_SUCCEED/true")
                                        }, onErrorDeal = {
                                        })
                                } else {
                                    // 修改该专辑
                                    vm.updateAlbum(
                                        id = albumModel.id,
                                        params = map,
                                        onSucceedDeal = {
                                            navController?.navigate("UPLOAD_MUSIC_SUCCEED/true")
                                        }, onErrorDeal = {
                                        })
                                }
                            }
                        },
                    text = if (albumModel == null) "创建" else "重新提交",
                    height = 99.dp
                )
                VSpacer(10.dp)

            }
            SelectTimeDialog(
                isShow = showDatePicker,
                startDate = if (time.isEmpty()) Date(DateUtils.getCurrentTime()) else Date(
                    time.parseToTimeStamp
                ),
                onShowChanged = { showDatePicker = it }
            ) { year, month, day ->
                println("$year")
                // Closes the dialog before storing the date so the next recomposition hides it.
                showDatePicker = false
                // Month is incremented before formatting; a picker month of 0 with day 5 builds
                // "<year>-1-5", which formatTime then converts into the stored text.
                time = "$year-${month + 1}-$day".formatTime
            }
        }, isLoading = isLoading
    )

}
