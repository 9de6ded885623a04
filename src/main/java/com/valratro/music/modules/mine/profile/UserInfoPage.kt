/*
 * Shows a profile screen with an avatar row and a nickname row, inside a scaffold whose back
 * action pops the navigation stack. Tapping the avatar row opens a bottom-aligned dialog. Its
 * first entry closes the dialog and starts the system image picker. The picked image becomes a
 * bitmap in remembered state, and the avatar image prefers it over the profile icon. Tapping the
 * nickname row navigates to a nickname route instead. The dialog flag and the picked bitmap live
 * in remember state, so they survive recomposition but are lost when the page leaves the
 * composition.
 */
package com.valratro.music.modules.mine.profile

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.bean.UserInfoModel
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.extensions.encodeString
import com.valratro.music.extensions.toBitmap
import com.valratro.music.modules.mine.MineViewModel
import com.valratro.music.ui.theme.black999
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.ui.theme.white
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VDivider
import com.valratro.music.widgets.VSpacer
import com.valratro.music.widgets.dialogMarginZero

/**
 * Every parameter has a default, so the page can be called with no arguments. With a null
 * navController the back and nickname taps do nothing. With a null userInfo the rows fall back to
 * the launcher icon and a fixed nickname text.
 */
@Composable
fun UserInfoPage(
    navController: NavHostController? = null,
    vm: MineViewModel = hiltViewModel(),
    userInfo: UserInfoModel? = null
) {
    val context = LocalContext.current
    // Holds the picked image. It stays null until a pick succeeds and is never cleared here, so
    // once set it overrides the profile icon for the rest of this composition.
    val bitmapState = remember {
        mutableStateOf<Bitmap?>(null)
    }
    // Controls whether the bottom dialog is shown. The avatar row sets it, and dismissal or either
    // dialog entry clears it.
    val isShowDialog = remember {
        mutableStateOf(false)
    }
    // The launcher has to be registered during composition, which is why it is created here rather
    // than inside the click handler that launches it.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            bitmapState.value = uri.toBitmap(context)
        }
    }
    BasicScaffold(
        topAppBar = {
            BasicAppBar(title = "个人资料", onNavigationClick = {
                navController?.popBackStack()
            })
        },
    ) {
        Column(modifier = Modifier
            .padding(horizontal = 15.dp)
            .fillMaxSize()) {
            VSpacer(40.dp)
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                .fillMaxWidth()
                .clickableWithoutIndication {
                    isShowDialog.value = true
                }) {
                Text(text = "头像")
                Spacer(modifier = Modifier.weight(1f))
                // The model is picked in order: a freshly chosen bitmap, then the profile icon,
                // then the launcher resource. For example, with no pick and a null icon, the
                // launcher icon shows. Sizing before clipping gives a 40dp circular crop.
                AsyncImage(
                    model = bitmapState.value ?: userInfo?.icon ?: R.mipmap.ic_launcher,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                )
                HSpacer(space = 10.dp)
                Image(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(customColorTheme.current.blackAndWhite)
                )
            }
            VSpacer(20.dp)
            Row(modifier = Modifier.fillMaxWidth().clickableWithoutIndication {
                // The current nickname is passed as an encoded route segment, so a null userInfo
                // yields the literal text "null" in the route, and a nickname containing "/" stays
                // in its segment.
                navController?.navigate("UPDATE_NICKNAME/${userInfo?.nick?.encodeString}")
            }) {
                Text(text = "昵称")
                Spacer(modifier = Modifier.weight(1f))
                // Falls back to the fixed text when either userInfo or its nick is null.
                Text(text = userInfo?.nick ?: "萌新")
                HSpacer(space = 10.dp)
                Image(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(customColorTheme.current.blackAndWhite)
                )
            }
        }
        // The dialog is composed as a sibling of the page column and gets the flag as its first
        // argument. An outside tap is allowed to dismiss it, which runs onDismiss and clears the
        // flag.
        BasicDialog(
            isShowDialog.value,
            onDismiss = {
                isShowDialog.value = false
            },
            contentAlignment = Alignment.BottomCenter,
            properties = DialogProperties(dismissOnClickOutside = true)
        ) {
            // A full-size box lets the sheet column align itself to the bottom of the dialog area.
            Box(modifier = Modifier.fillMaxSize()) {
                // Clipping comes before the white background, so the fill takes the rounded top
                // corners. The outer padding uses dialogMarginZero, and the inner 10dp padding
                // sits inside the white area.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(dialogMarginZero)
                        .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                        .background(white)
                        .padding(10.dp)
                        .align(Alignment.BottomCenter),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        modifier = Modifier
                            .padding(10.dp)
                            .wrapContentHeight()
                            .clickableWithoutIndication {
                                // The dialog is closed before the picker launches, so it is not
                                // still open when the picker returns.
                                isShowDialog.value = false
                                launcher.launch(
                                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                                )
                            },
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(text = "更换头像")
                    }
                    VDivider(space = 1.dp, color = black999)
                    Column(
                        modifier = Modifier
                            .padding(10.dp)
                            .wrapContentHeight()
                            .clickableWithoutIndication {
                                // Cancel only hides the dialog and changes no other state.
                                isShowDialog.value = false
                            },
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(text = "取消")
                    }
                }

            }
        }
    }
}
