/*
 * Builds the account-deletion screen: an icon, a heading, a divider, a notice and a button that
 * opens a confirmation dialog. The only local state is mVisibleDialog, which the button sets and
 * the dialog's two actions clear. Confirming closes the dialog and calls
 * cancelViewModel.cancelAccount. Only when its callback gets true does the page toast, remove the
 * TOKEN, USER_ID and PHONE_NUMBER keys, call vmCommon?.initData() and navigate to the password
 * login route.
 */
package com.valratro.music.modules.cancel

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.valratro.music.R
import com.valratro.music.datastore.remove
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.route.navigatorLaunchSingleTop
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicDialog
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

/**
 * navController and vmCommon default to null. When they are null, the safe calls skip going back,
 * re-initialising and navigating, but deletion and key removal still run. cancelViewModel is
 * supplied by hiltViewModel() unless a caller passes one.
 */
@Composable
fun CancelPage(
    navController: NavHostController? = null,
    vmCommon: CommonViewModel? = null,
    cancelViewModel: CancelViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Coroutines launched from this scope are bound to the composition and are cancelled once
    // CancelPage leaves it.
    val scope = rememberCoroutineScope()
    // Kept with remember rather than rememberSaveable, so the flag survives recomposition but
    // resets to false if the composable is recreated.
    var mVisibleDialog by remember { mutableStateOf(false) }
    // Read once from the theme's composition local and used as the text colour of every dialog
    // label.
    val blackAndWhite = customColorTheme.current.blackAndWhite

    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                title = "注销账号",
                onNavigationClick = remember(navController) { { navController?.popBackStack() } }
            )
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                VSpacer(40.dp)
                Image(
                    painter = painterResource(id = R.drawable.ic_cancel_account_cancel_account),
                    contentDescription = null
                )

                VSpacer(20.dp)
                Text(text = "申请注销云极音乐账号", fontSize = 20.sp)

                VSpacer(20.dp)
                // A full-width box 0.5 dp high with a gray background, drawn as a thin divider
                // line.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Color.Gray))
                VSpacer(40.dp)
                Text(text = "你提交的注销申请生效前，云极音乐团队将进行以下验证，以保证你的帐号、财产安全：")

                // The click comes from clickableWithoutIndication on the modifier. Its lambda is
                // remembered with no keys, which works because it only writes the state delegate.
                BasicButton(
                    text = "申请注销",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 100.dp)
                        .clickableWithoutIndication(onClick = remember { { mVisibleDialog = true } }),
                    fontWeight = FontWeight.Bold,
                    height = 40.dp,
                    width = 99.dp
                )
            }

            BasicDialog(
                show = mVisibleDialog,
                content = {
                    Column(
                        modifier = Modifier
                            .padding(10.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Full width with centred text, so the title sits centred even though the
                        // column aligns children to the start.
                        Text(
                            text = "是否确定注销",
                            modifier = Modifier.fillMaxWidth(),
                            color = blackAndWhite,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        VSpacer(20.dp)
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Both actions use weight 1F, so the row splits evenly into two equal
                            // halves.
                            Text(
                                text = "取消",
                                modifier = Modifier
                                    .weight(1F)
                                    .clickableWithoutIndication(onClick = remember { { mVisibleDialog = false } }),
                                color = blackAndWhite,
                                textAlign = TextAlign.Center
                            )

                            // The remember keys list every object the lambda captures, so a new
                            // lambda is built whenever any of them changes.
                            Text(
                                text = "确认",
                                modifier = Modifier
                                    .weight(1F)
                                    .clickableWithoutIndication(onClick = remember(scope, cancelViewModel, context, vmCommon, navController) {
                                        {
                                            // The dialog closes before the request starts. On a
                                            // false result nothing else happens and the user stays
                                            // on this page.
                                            mVisibleDialog = false
                                            scope.launch {
                                                // cancelAccount reports its outcome as a Boolean
                                                // through this callback; only the true branch has
                                                // any effect.
                                                cancelViewModel.cancelAccount {
                                                    // 判断注销是否成功
                                                    if (it) {
                                                        toast("注销成功")
                                                        // Cleanup runs in a new coroutine of the same scope,
                                                        // in this order: remove the stored keys,
                                                        // re-initialise common data, then navigate.
                                                        scope.launch {
                                                            // 删除账号缓存
                                                            remove(context, arrayOf("TOKEN", "USER_ID", "PHONE_NUMBER"))
                                                            // Runs after the keys have been removed, so whatever
                                                            // initData reads no longer includes them.
                                                            vmCommon?.initData()
                                                            // Opens LOGIN_BY_PASSWD with the project's
                                                            // single-top helper.
                                                            navController?.navigatorLaunchSingleTop("LOGIN_BY_PASSWD") {
                                                                // inclusive = true pops MAIN itself as well as every
                                                                // entry above it, so pressing back from the login
                                                                // screen cannot return to MAIN or to the pages above
                                                                // it.
                                                                popUpTo("MAIN") {
                                                                    inclusive = true
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }),
                                color = blackAndWhite,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                },
            )
        }
    )
}
