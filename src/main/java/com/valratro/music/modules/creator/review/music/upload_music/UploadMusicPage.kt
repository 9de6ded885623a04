/*
 * Renders a form for uploading a new song, or for editing one when a MusicReviewModel is passed
 * in, and submits it through UploadMusicViewModel. Form fields are seeded from the model and held
 * in composition state. The album, scene and classification lists are fetched once on entry and
 * shown in bottom selection dialogs. The song file is picked on a separate SELECT_AUDIO screen
 * after a read-audio permission check, and its result comes back through the back stack entry's
 * SavedStateHandle. The cover comes from a system image picker, and both picked files are copied
 * asynchronously while a shared isLoading flag drives the scaffold's spinner.
 */
package com.valratro.music.modules.creator.review.music.upload_music

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.valratro.music.Constants
import com.valratro.music.bean.MusicReviewModel
import com.valratro.music.bean.album.toUploadFileModel
import com.valratro.music.dialog.PermissionExplainDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.classification.ClassificationViewModel
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel
import com.valratro.music.modules.scene.SceneViewModel
import com.valratro.music.modules.selectAudio.AudioFile
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.BottomSelectionDialog
import com.valratro.music.widgets.ItemType
import com.valratro.music.widgets.MusicFormItem
import com.valratro.music.widgets.VSpacer
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.launch

@OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)
@Composable
fun UploadMusicPage(
    navController: NavController? = null,
    model: MusicReviewModel? = null,
    vmClassification: ClassificationViewModel = hiltViewModel(),
    vmScene: SceneViewModel = hiltViewModel(),
    vmAlbum: AlbumReviewViewModel = hiltViewModel(),
    vmUploadMusic: UploadMusicViewModel = hiltViewModel()
) {
    // Each field starts from the model when editing, or empty or null when uploading, so the same
    // form serves both modes; rememberSaveable lets these values survive recreation where they can
    // be saved.
    val songName = rememberSaveable { mutableStateOf(model?.name ?: "") }
    val musicFile = rememberSaveable { mutableStateOf(model?.musicFile?.toUploadFileModel ?: null) }
    val coverFile = rememberSaveable { mutableStateOf(model?.coverFile?.toUploadFileModel ?: null) }
    val showAlbumListDialog = rememberSaveable { mutableStateOf(false) }
    val showSceneListDialog = rememberSaveable { mutableStateOf(false) }
    val showClassificationListDialog = rememberSaveable { mutableStateOf(false) }
    // Only the first album, scene and classification of the model are preselected, because the
    // form holds a single choice for each.
    val selectedAlbum = rememberSaveable { mutableStateOf(model?.albums?.firstOrNull() ?: null) }
    val selectedScene = rememberSaveable { mutableStateOf(model?.scenes?.firstOrNull() ?: null) }
    val selectedClassification = rememberSaveable { mutableStateOf(model?.classifications?.firstOrNull() ?: null) }
    // Plain remember, unlike the fields above, so an in-flight copy flag does not outlive the
    // composition; both file-copy helpers receive this same state to toggle.
    val isLoading = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // A null classification model becomes an empty list, so the dialog always receives a list.
    val classificationList = vmClassification.classificationModel.collectAsStateWithLifecycle().value?.items ?: emptyList()
    val sceneList = vmScene.sceneList.collectAsStateWithLifecycle().value
    val albumList = vmAlbum.albumReviewViewList.collectAsStateWithLifecycle().value
    val albumListIsLoading = vmAlbum.isLoading.collectAsStateWithLifecycle().value
    // The loading flags are chained, each ORing in the one before, so uploadMusicLoading is true
    // while any of the four view models reports loading; for example, album loading alone makes
    // all four derived flags true.
    val sceneListIsLoading = albumListIsLoading || vmScene.isLoading.collectAsStateWithLifecycle().value
    val classificationLoading = sceneListIsLoading || vmClassification.isLoading().collectAsStateWithLifecycle().value
    val uploadMusicLoading = classificationLoading || vmUploadMusic.isLoading.collectAsStateWithLifecycle().value
    // Keyed on Unit, so the three list requests run once each time the page enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        vmClassification.classify()
        vmScene.getSceneList()
        // Only albums fetched with the "Approved" argument are offered in the album dialog.
        vmAlbum.personalAlbumList("Approved")
    }
    val photoPickLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A RESULT_OK result carrying no data Uri is ignored, leaving the previous cover
                // in place.
                val selectedUri = result.data?.data
                selectedUri?.let {
                    // The copy is launched in the composition's coroutine scope, so it is
                    // cancelled if the page leaves composition before onDone assigns the cover.
                    coroutineScope.launch {
                        copyCoverUriToInternalStorageAsUploadFileModel(
                            context = context,
                            uri = it,
                            isLoading = isLoading,
                            onDone = { file ->
                                coverFile.value = file
                            }
                        )
                    }
                }
            }
        }
    // Controls PermissionExplainDialog; it is set just before the system prompt is launched and
    // cleared when the prompt returns or the user confirms the dialog.
    var hasReadAudioPromptShown by remember { mutableStateOf(false) }
    // API 33 and above use READ_MEDIA_AUDIO, and older versions use READ_EXTERNAL_STORAGE; the
    // same rule is repeated in the click handler and both must stay in sync.
    val permissionState = rememberPermissionState(
        permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
    ) { success ->
        hasReadAudioPromptShown = false
        // Granting opens the audio selector straight away, so the user does not have to tap the
        // field again; a denial only hides the explanation.
        if (success) {
            navController?.navigate("SELECT_AUDIO")
        }
    }
    // Null when there is no NavController or no current entry, in which case no audio result can
    // ever reach the form.
    val savedStateHandle = navController?.currentBackStackEntry?.savedStateHandle

    // observeForever is not tied to a lifecycle, so the observer is removed when the effect
    // leaves composition or the handle changes. The key is the back stack entry's handle, so the
    // effect reruns only when that entry changes.
    DisposableEffect(savedStateHandle) {
        // Listens on this entry's handle under the key "SELECT_AUDIO", the same string as the
        // route, so a value stored there under that key reaches the observer below.
        val audioLiveData = savedStateHandle?.getLiveData<AudioFile>("SELECT_AUDIO")
        // A null emission is still passed on, as an empty path with "audio/mpeg" as the MIME type,
        // so the copy helper decides what an empty path produces.
        val audioObserver = Observer<AudioFile?> {
            coroutineScope.launch {
                copyMusicUriToInternalStorageAsUploadFileModel(
                    it?.path ?: "",
                    it?.mimeType ?: "audio/mpeg",
                    isLoading = isLoading,
                    onDone = { file ->
                        musicFile.value = file
                    }
                )
            }
        }
        // LiveData replays its current value to a new observer, so an audio result already stored
        // on the handle is copied again each time this effect runs.
        audioLiveData?.observeForever(audioObserver)
        onDispose {
            audioLiveData?.removeObserver(audioObserver)
        }
    }
    // The title prefix switches on whether a model was passed, so it shows in both the app bar and
    // the page heading below.
    val title = "${if (model == null) "上传" else "修改"}音乐"
    // The spinner combines the view-model loading flags with the local copy flag; album loading is
    // already part of uploadMusicLoading.
    BasicScaffold(
        isLoading = (albumListIsLoading || uploadMusicLoading || isLoading.value),
        topAppBar = {
            BasicAppBar(
                title = title
            ) { navController?.popBackStack() }
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 15.dp, vertical = 0.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                VSpacer(100.dp)
                Text(text = title, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                Text(text = "输入你的歌曲信息")
                VSpacer(40.dp)
                MusicFormItem(
                    title = "歌名",
                    value = songName.value,
                    hint = "请输入歌名",
                    onValueChanged = {
                        songName.value = it
                    }
                )
                VSpacer(10.dp)
                // The field shows the copied file's name, or the hint while no file has been
                // picked.
                MusicFormItem(
                    title = "上传歌曲",
                    value = musicFile.value?.fileName ?: "",
                    hint = "点击上传",
                    itemType = ItemType.SELECTOR,
                    onClick = {
                        val result = context.checkSelfPermission(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            navController?.navigate("SELECT_AUDIO")
                        } else {
                            // The explanation is shown together with the system prompt rather than
                            // before it.
                            hasReadAudioPromptShown = true
                            permissionState.launchPermissionRequest()
                        }
                    }
                )
                VSpacer(10.dp)
                MusicFormItem(
                    title = "歌曲封面",
                    cover = coverFile.value,
                    itemType = ItemType.UPLOAD,
                    onClick = {
                        val pickIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                            type = "image/*"
                            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
                        }
                        photoPickLauncher.launch(pickIntent)
                    }
                )
                VSpacer(10.dp)
                // The album, classification and scene fields only open their dialogs; the
                // selection is made inside the matching BottomSelectionDialog further down.
                MusicFormItem(
                    title = "专辑",
                    value = selectedAlbum.value?.name ?: "",
                    hint = "请选择专辑",
                    itemType = ItemType.SELECTOR,
                    onClick = { showAlbumListDialog.value = true }
                )
                VSpacer(10.dp)
                MusicFormItem(
                    title = "分类",
                    value = selectedClassification.value?.name ?: "",
                    hint = "请选择分类",
                    itemType = ItemType.SELECTOR,
                    onClick = { showClassificationListDialog.value = true }
                )
                VSpacer(10.dp)
                MusicFormItem(
                    title = "场景",
                    value = selectedScene.value?.name ?: "",
                    hint = "请选择场景",
                    itemType = ItemType.SELECTOR,
                    onClick = { showSceneListDialog.value = true }
                )
                VSpacer(100.dp)
                BasicButton(
                    modifier = Modifier.fillMaxWidth().clickableWithoutIndication onClick@{
                        if (songName.value.isEmpty()) {
                            toast("歌名不能为空")
                            return@onClick
                        }
                        if (musicFile.value == null) {
                            toast("歌曲文件不能为空")
                            return@onClick
                        }
                        if (coverFile.value == null) {
                            toast("歌曲封面不能为空")
                            return@onClick
                        }
                        if (selectedAlbum.value == null) {
                            toast("专辑不能为空")
                            return@onClick
                        }
                        if (selectedClassification.value == null) {
                            toast("分类不能为空")
                            return@onClick
                        }
                        if (selectedScene.value == null) {
                            toast("场景不能为空")
                            return@onClick
                        }
                        // By this point every selection is non-null, so the empty-string fallbacks
                        // for the ids are never used from this click path.
                        coroutineScope.launch {
                            vmUploadMusic.uploadMusic(
                                model?.id,
                                songName.value,
                                musicFile.value,
                                coverFile.value,
                                selectedClassification.value?.id ?: "",
                                selectedScene.value?.id ?: "",
                                selectedAlbum.value?.id ?: ""
                            ).fold(
                                onSuccess = {
                                    navController?.navigate("UPLOAD_MUSIC_SUCCEED/false")
                                },
                                onFailure = {}
                            )
                        }
                    },
                    text = if (model == null) "上传" else "修改",
                    borderRadius = 99.dp
                )
                VSpacer(10.dp)
            }
            PermissionExplainDialog(
                show = hasReadAudioPromptShown,
                content = Constants.READ_AUDIO_EXPLAIN_DESCRIPTION,
                onConfirmClick = {
                    hasReadAudioPromptShown = false
                }
            )
            BottomSelectionDialog(
                show = showAlbumListDialog.value,
                list = albumList,
                title = "请选择专辑",
                onDismiss = { showAlbumListDialog.value = false },
                content = { item, isLast ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = item.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .padding(10.dp)
                                .clickableWithoutIndication {
                                    // Setting the value and clearing the flag in one tap both
                                    // records the choice and closes the sheet.
                                    selectedAlbum.value = item
                                    showAlbumListDialog.value = false
                                },
                            textAlign = TextAlign.Center
                        )
                        // A divider separates each pair of rows, and none is drawn after the last
                        // row.
                        if (!isLast) {
                            HorizontalDivider(thickness = 0.5.dp)
                        }
                    }
                }
            )
            BottomSelectionDialog(
                show = showClassificationListDialog.value,
                list = classificationList,
                title = "请选择分类",
                onDismiss = { showClassificationListDialog.value = false },
                content = { item, isLast ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = item.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .padding(10.dp)
                                .clickableWithoutIndication {
                                    // Same pattern as the album rows: it stores the tapped
                                    // classification object itself, whose id and name are read
                                    // later.
                                    selectedClassification.value = item
                                    showClassificationListDialog.value = false
                                },
                            textAlign = TextAlign.Center
                        )
                        if (!isLast) {
                            HorizontalDivider(thickness = 0.5.dp)
                        }
                    }
                }
            )
            BottomSelectionDialog(
                show = showSceneListDialog.value,
                list = sceneList,
                title = "请选择场景",
                onDismiss = { showSceneListDialog.value = false },
                content = { item, isLast ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = item.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 15.dp, vertical = 5.dp)
                                .padding(10.dp)
                                .clickableWithoutIndication {
                                    // The scene picked here supplies the scene id that is passed
                                    // to uploadMusic on submit.
                                    selectedScene.value = item
                                    showSceneListDialog.value = false
                                },
                            textAlign = TextAlign.Center
                        )
                        // As in the other two dialogs, the isLast flag from BottomSelectionDialog
                        // keeps a trailing divider off the final scene row.
                        if (!isLast) {
                            HorizontalDivider(thickness = 0.5.dp)
                        }
                    }
                }
            )
        }
    )
}
