/*
 * Shows the personal page. It collects MineViewModel's loading, user info, manager flag and own
 * music list, and on first composition loads the stored phone number and the account data. Manager
 * users see the upload, review and album entries plus the titles of their own music, and everyone
 * else sees a single creator-centre entry. Logging out goes through a confirmation dialog whose
 * flag is passed to helper functions, with clearLoginAndNavigate doing the work.
 */
package com.valratro.music.modules.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.datastore.get
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.creator.review.album.AlbumReviewViewModel
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * 我的: profile summary, links to the account pages and the creator area, and log out.
 */
@Composable
fun MinePage(
    navController: NavHostController? = null,
    vm: CommonViewModel? = null,
    mineViewModel: MineViewModel = hiltViewModel(),
    albumReviewViewModel: AlbumReviewViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isLoading by mineViewModel.isLoading.collectAsStateWithLifecycle()
    val userInfo by mineViewModel.userInfoModel.collectAsStateWithLifecycle()
    val userIsManager by mineViewModel.userIsManager.collectAsStateWithLifecycle()
    val ownMusicList by mineViewModel.ownMusicList.collectAsStateWithLifecycle()
    // The phone number is plain remembered state and stays empty until the stored value has been
    // read.
    var phoneNumber by remember { mutableStateOf("") }
    // The dialog flag stays a MutableState object, not a delegated var, because the helpers
    // receive the holder itself.
    val showExitLoginDialog = remember { mutableStateOf(false) }

    // These calls run one after another in this coroutine. myMusicList runs only if
    // userIsManager.value is already true when userIsManager() returns.
    LaunchedEffect(Unit) {
        phoneNumber = context.get("PHONE_NUMBER")
        mineViewModel.fetchUserInfo()
        mineViewModel.userIsManager()
        if (mineViewModel.userIsManager.value) mineViewModel.myMusicList()
    }

    BasicScaffold(isLoading = isLoading) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            VSpacer(30.dp)
            Text(text = "我的", fontSize = 20.sp)
            VSpacer(10.dp)
            Row(
                modifier = Modifier.fillMaxWidth().clickableWithoutIndication { navController?.navigate("USER_INFO") },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AsyncImage(
                    modifier = Modifier.size(50.dp).clip(CircleShape),
                    model = userInfo?.icon ?: R.mipmap.ic_launcher,
                    contentDescription = null,
                )
                HSpacer(10.dp)
                Column {
                    // The placeholder nick shows until user info arrives, or when it has none.
                    Text(text = userInfo?.nick ?: "萌新", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(text = phoneNumber, fontSize = 13.sp)
                }
            }
            VSpacer(20.dp)
            MineItem("开通会员") { navController?.navigate("VIP") }
            MineItem("我的订单") { navController?.navigate("ORDER_LIST") }
            if (userIsManager) {
                // Upload goes through openUploadMusic, which receives the album review view model
                // and the nullable navController.
                MineItem("上传音乐") { scope.launch { openUploadMusic(albumReviewViewModel, navController) } }
                MineItem("我的审核/发行") { navController?.navigate("REVIEW_MUSIC_LIST") }
                MineItem("我的专辑") { navController?.navigate("REVIEW_ALBUM") }
                MineItem("创建专辑") { navController?.navigate("CREATE_ALBUM") }
                // The titles are drawn directly in the scrolling Column, so every entry is
                // composed at once, however long the list is.
                ownMusicList.forEach { Text(text = it.name, modifier = Modifier.padding(vertical = 5.dp), fontSize = 13.sp) }
            } else {
                MineItem("创作者中心") { navController?.navigate("CREATOR_WELCOME") }
            }
            MineItem("更多设置") { navController?.navigate("MORE") }
            // Log out only opens the confirmation dialog; nothing is cleared yet.
            MineItem("退出登录") { setShowExitLoginDialog(showExitLoginDialog, true) }
        }
        // Dismissing the dialog and tapping cancel both reset the same flag to false.
        BasicDialog(show = showExitLoginDialog.value, onDismiss = { setShowExitLoginDialog(showExitLoginDialog, false) }) {
            Text(text = "是否退出登录", modifier = Modifier.fillMaxWidth().padding(10.dp), textAlign = TextAlign.Center)
            Row(modifier = Modifier.fillMaxWidth().padding(10.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                Text(text = "取消", modifier = Modifier.clickableWithoutIndication { setShowExitLoginDialog(showExitLoginDialog, false) })
                Text(text = "确认", modifier = Modifier.clickableWithoutIndication {
                    // Confirm hands the context, the nullable vm, navController and the dialog
                    // flag to clearLoginAndNavigate in the page's scope.
                    scope.launch { clearLoginAndNavigate(context, vm, navController, showExitLoginDialog) }
                })
            }
        }
    }
}

@Composable
private fun MineItem(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).clickableWithoutIndication(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = text, fontSize = 15.sp)
        Spacer(Modifier.weight(1f))
        Text(text = ">", fontSize = 15.sp)
    }
}
