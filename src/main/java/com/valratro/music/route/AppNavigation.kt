/*
 * Builds the app's single Compose NavHost. Adult pages are registered through the local adult
 * helper, which wraps adultRoute with the adult-allowed callback, the controller and the current
 * mode state. Minor-mode pages are plain composable destinations. Four view models are obtained
 * once, outside the NavHost, and their flows are collected as Compose state that the destinations
 * read. A LaunchedEffect maps each minor navigation command to a route with destinationFor and
 * navigates there, keeping in saveable state the last handled sequence and the route it led to.
 * Playback state lives in one shared CommonViewModel, which both the adult pages and the minor
 * now-playing page use.
 */
package com.valratro.music.route

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.ui.MinorBlockedPage
import com.valratro.music.minor.ui.MinorClassificationPage
import com.valratro.music.minor.ui.MinorComplaintPage
import com.valratro.music.minor.ui.MinorContentViewModel
import com.valratro.music.minor.ui.MinorFavoritesPage
import com.valratro.music.minor.ui.MinorHomePage
import com.valratro.music.minor.ui.MinorModeViewModel
import com.valratro.music.minor.ui.MinorNowPlayingPage
import com.valratro.music.minor.ui.MinorParentAction
import com.valratro.music.minor.ui.MinorParentPage
import com.valratro.music.minor.ui.MinorPlaceholderPage
import com.valratro.music.minor.ui.MinorPolicyPage
import com.valratro.music.minor.ui.MinorPromptPage
import com.valratro.music.minor.ui.MinorRoutes
import com.valratro.music.minor.ui.MinorScaffold
import com.valratro.music.minor.ui.MinorSetupPage
import com.valratro.music.minor.ui.MinorUsageHistoryPage
import com.valratro.music.minor.ui.destinationFor
import com.valratro.music.bean.MusicReviewModel
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.classification.ClassificationPage
import com.valratro.music.modules.collection.CollectionPage
import com.valratro.music.modules.home.HomePage
import com.valratro.music.modules.home.HomeViewModel
import com.valratro.music.modules.play.PlayPage
import com.valratro.music.modules.scene.AlbumListPage
import com.valratro.music.modules.scene.ScenePage
import com.valratro.music.modules.search.SearchPage
import com.valratro.music.modules.album.AlbumDetailPage
import com.valratro.music.modules.album.create.CreateAlbumPage
import com.valratro.music.bean.album.AlbumReviewModel
import com.valratro.music.modules.selectAudio.SelectAudioPage
import com.valratro.music.modules.singer.SingerPage
import com.valratro.music.modules.songlist.MusicListPage
import com.valratro.music.modules.songlist.MusicListType
import com.valratro.music.modules.songlist.SceneMusicListPage
import com.valratro.music.modules.songlist.SelectSongPage
import com.valratro.music.modules.songlist.SongListMusicListPage
import com.valratro.music.modules.creator.CreatorWelcomePage
import com.valratro.music.modules.creator.musician.SubmitProfilePage
import com.valratro.music.modules.creator.musician.VerifyFaceNewPage
import com.valratro.music.modules.creator.musician.VerifyFacePage
import com.valratro.music.modules.creator.musician.VerifyFaceSucceedPage
import com.valratro.music.modules.creator.review.album.ReviewAlbumPage
import com.valratro.music.modules.creator.review.music.upload_music.ReviewMusicPage
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicPage
import com.valratro.music.modules.creator.review.music.upload_music.UploadMusicSucceedPage
import com.valratro.music.modules.splash.SplashPage
import com.valratro.music.modules.cancel.CancelPage
import com.valratro.music.modules.feedback.FeedBackPage
import com.valratro.music.modules.login.LoginByCodePage
import com.valratro.music.modules.login.LoginByPasswdPage
import com.valratro.music.modules.mine.MinePage
import com.valratro.music.modules.vip.VipPage
import com.valratro.music.modules.forgetpasswd.ForgetPasswordPage
import com.valratro.music.modules.mine.MineViewModel
import com.valratro.music.modules.mine.profile.UpdateNamePage
import com.valratro.music.modules.mine.profile.UserInfoPage
import com.valratro.music.modules.order.MorePage
import com.valratro.music.modules.order.OrderDetailPage
import com.valratro.music.modules.order.OrderListPage
import com.valratro.music.modules.privacy.PrivacyPolicyPage
import com.valratro.music.modules.register.RegisterByMessageCodePage
import com.valratro.music.modules.register.RegisterPage
import com.valratro.music.modules.register.WechatBindPhonePage
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * Content for MinorRoutes.SESSION: a minor placeholder page with a fixed title and detail text and
 * no actions. It is kept as a top-level value so the NavHost can pass it straight in as composable
 * content.
 */
val placeholderPage: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MinorPlaceholderPage(
        title = "正在建立保护会话",
        detail = "成人身份和播放已暂停。"
    )
}

/**
 * The app's one navigation graph. It starts at SPLASH, which hands over to [startupNavigation];
 * minor navigation commands are followed as [destinationFor] maps them; an adult route opened
 * while adult use is not allowed is replaced by the minor destination for it.
 */
@Composable
fun AppNavigation(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isAdultCallbackAllowed: () -> Boolean = { true },
) {
    // Captured once here. The splash hand-over passes it to startupNavigation, and the complaint
    // page uses it to reach the clipboard service.
    val context = LocalContext.current
    // The scope is bound to this composable's composition, so a startupNavigation launched from
    // the splash is cancelled if AppNavigation leaves composition.
    val scope = rememberCoroutineScope()
    // These are obtained outside the NavHost, so they belong to the enclosing ViewModelStoreOwner
    // rather than to any back stack entry. Every destination therefore reads the same instances.
    val minorViewModel: MinorModeViewModel = hiltViewModel()
    val contentViewModel: MinorContentViewModel = hiltViewModel()
    // The graph hands out one CommonViewModel; every page that takes one gets this instance.
    val commonViewModel: CommonViewModel = hiltViewModel()
    // Home's too, so the upgrade notice, once dismissed, stays away after a new login.
    val homeViewModel: HomeViewModel = hiltViewModel()
    // These are collected here and read inside the destinations, so a change in mode state, status
    // or content state recomposes the pages that use them.
    val modeState by minorViewModel.modeState.collectAsState()
    val status by minorViewModel.status.collectAsState()
    val contentState by contentViewModel.state.collectAsState()
    // Null until the mode view model publishes a command; the effect below does nothing while it
    // is null.
    val navigationCommand by minorViewModel.navigationCommands.collectAsState()
    // Highest command sequence already followed. It is saveable so it survives activity
    // recreation. Because it starts at 0, a command counts as new only when its sequence is above
    // 0.
    var handledCommand by rememberSaveable { mutableLongStateOf(0L) }
    // Route the latest followed command led to. It is null when that command arrived during the
    // splash and was left to the startup routing.
    var commandDestination by rememberSaveable { mutableStateOf<String?>(null) }

    // Each command is followed once, by its sequence, so recreating the screen does not repeat it.
    // The mode state may reach this screen after the command that follows it (enabling minor mode
    // asks for MINOR_HOME as the state turns Active): while the screen is still where the latest
    // command led, that command is mapped again for each new state. A command for the page already
    // on top leaves it in place: navigating again would recreate it and close its open dialog.
    LaunchedEffect(navigationCommand, modeState) {
        val command = navigationCommand ?: return@LaunchedEffect
        // Computed before the sequence check because both branches need it: a new command
        // navigates to it, and an old one compares it with the route it led to before.
        val destination = destinationFor(
            requestedRoute = command.route,
            state = modeState,
            systemSignal = minorViewModel.systemSignal(),
            preferHomeForAdultHome = true,
        )
        // A new command is one with a higher sequence. Example: with handledCommand 3, sequence 4
        // is marked handled here. If sequence 4 arrives again, as when only modeState changed, it
        // falls to the else branch instead.
        if (command.sequence > handledCommand) {
            handledCommand = command.sequence
            // Until the splash hands over, the startup routing decides where the app goes.
            if (navController.currentDestination?.route == Routes.SPLASH.name) {
                commandDestination = null
                return@LaunchedEffect
            }
        } else if (destination == commandDestination ||
            navController.currentDestination?.route != commandDestination
        ) {
            // An old command is mapped again only when the new mapping differs and the screen is
            // still on the route the command led to. Example: it led to A and A is on top; a new
            // state that maps it to B moves the screen to B. If the user has already left A, or it
            // still maps to A, nothing happens.
            return@LaunchedEffect
        }
        // Recorded before navigating so the next state change compares against this route.
        commandDestination = destination
        // Skipped when the destination is already on top, so the page there is not recreated and
        // keeps any open dialog.
        if (navController.currentDestination?.route != destination) navController.navigatorLaunchSingleTop(destination)
    }

    // Shared by the three minor list pages. It first stores the list and start index in the shared
    // CommonViewModel, then opens the minor now-playing page, which reads its title and play state
    // from that same view model.
    val onPlay: (List<com.valratro.music.bean.classify.MusicModel>, Int) -> Unit = { list, index ->
        commonViewModel.setMusicList(list, index)
        navController.navigatorLaunchSingleTop(MinorRoutes.PLAY)
    }
    // Tab switches from MinorScaffold go straight to the given route, single-top.
    val onMinorTab: (String) -> Unit = { route -> navController.navigatorLaunchSingleTop(route) }

    // Registers an adult page; page helpers register theirs with it.
    fun NavGraphBuilder.adult(
        route: String,
        content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
    ) = adultRoute(route, isAdultCallbackAllowed, navController, { minorViewModel.modeState.value }, content)

    // Every launch starts at SPLASH; the splash callback, not this host, picks where to go next.
    NavHost(
        navController = navController,
        startDestination = Routes.SPLASH.name,
        modifier = modifier,
    ) {
        composable(Routes.SPLASH.name) {
            // isMinorMode is true for every mode state except Disabled, Locked states included.
            SplashPage(
                isMinorMode = modeState !is MinorModeState.Disabled,
                onDelayedFinish = {
                    scope.launch { startupNavigation(minorViewModel, context, navController) }
                },
            )
        }

        // The adult tabs share the nested graph MAIN, which logging out pops as a whole.
        navigation(route = Routes.MAIN.name, startDestination = Routes.HOME.name) {
            // Page helpers: register HOME, CLASSIFICATION, COLLECTION and MINE here with
            // adult(route) { ... }.
            adult(Routes.HOME.name) { HomePage(navController, commonViewModel, homeViewModel) }
            // These pages take the shared view model under the parameter name viewModelCommon, so
            // it is passed by name.
            adult(Routes.CLASSIFICATION.name) { ClassificationPage(navController, viewModelCommon = commonViewModel) }
            adult(Routes.COLLECTION.name) { CollectionPage(navController, viewModelCommon = commonViewModel) }
            adult(Routes.MINE.name) { MinePage(navController, commonViewModel) }
        }

        // Page helpers: register every other route of Routes here with adult(...), passing
        // commonViewModel to the pages that take a CommonViewModel.
        adult(Routes.PLAY.name) { PlayPage(navController, commonViewModel) }
        adult(Routes.SEARCH.name) { SearchPage(navController, vm = commonViewModel) }
        adult(Routes.SCENE.name) { ScenePage(navController) }
        // Path arguments are read with arg, so a missing segment arrives as an empty string rather
        // than null.
        adult("${Routes.SCENE_MUSIC_LIST.name}/{id}/{name}") {
            SceneMusicListPage(it.arg("id"), it.arg("name"), navController, commonViewModel)
        }
        adult(Routes.ALBUM_LIST.name) { AlbumListPage(navController) }
        // Three path segments in the order id, name, singerId; the page receives them by parameter
        // name.
        adult("${Routes.ALBUM_DETAIL.name}/{id}/{name}/{singerId}") {
            AlbumDetailPage(navController, commonViewModel, id = it.arg("id"), name = it.arg("name"), singerId = it.arg("singerId"))
        }
        adult("${Routes.SINGER.name}/{singerId}") { SingerPage(navController, it.arg("singerId")) }
        adult("${Routes.MUSIC_LIST.name}/{type}") {
            // The type segment must be exactly the name of a MusicListType constant, case
            // included. valueOf throws IllegalArgumentException for anything else, an empty string
            // too.
            MusicListPage(MusicListType.valueOf(it.arg("type")), navController, commonViewModel)
        }
        adult("${Routes.SONG_LIST_DETAIL.name}/{id}/{name}") {
            SongListMusicListPage(it.arg("id"), it.arg("name"), navController, vm = commonViewModel)
        }
        adult(Routes.SELECT_SONG.name) { SelectSongPage(navController, commonViewModel) }
        adult(Routes.SELECT_AUDIO.name) { SelectAudioPage(navController) }
        // The plain route opens the page without an album; the route below passes one decoded from
        // JSON.
        adult(Routes.CREATE_ALBUM.name) { CreateAlbumPage(navController) }
        adult("${Routes.CREATE_ALBUM.name}/{album}") {
            // The album segment is an AlbumReviewModel serialized as JSON. A new Gson instance
            // decodes it each time this entry's content recomposes.
            CreateAlbumPage(navController, Gson().fromJson(it.arg("album"), AlbumReviewModel::class.java))
        }

        // Creator: sign-up, face verification, album and music review, upload.
        adult(Routes.CREATOR_WELCOME.name) { CreatorWelcomePage(navController) }
        // Reads the argument directly instead of through arg; the result is the same, an empty
        // string when it is missing.
        adult("${Routes.SUBMIT_PROFILE.name}/{nickName}") { SubmitProfilePage(navController, it.arguments?.getString("nickName") ?: "") }
        // Four path segments, passed on in the same order as the route template; each becomes an
        // empty string when missing.
        adult("${Routes.VERIFY_FACE_NEW.name}/{avatarId}/{sex}/{singerInfo}/{nickName}") { entry ->
            val args = entry.arguments
            VerifyFaceNewPage(
                navController,
                args?.getString("avatarId") ?: "",
                args?.getString("sex") ?: "",
                args?.getString("singerInfo") ?: "",
                args?.getString("nickName") ?: "",
            )
        }
        adult(Routes.VERIFY_FACE.name) { VerifyFacePage(navController) }
        adult(Routes.VERIFY_FACE_SUCCEED.name) { VerifyFaceSucceedPage(navController) }
        // The opt-in annotation sits on the call expression, so only this call is allowed to use
        // the experimental foundation API.
        adult(Routes.REVIEW_ALBUM.name) { @OptIn(ExperimentalFoundationApi::class) ReviewAlbumPage(navController) }
        adult(Routes.REVIEW_MUSIC_LIST.name) { ReviewMusicPage(navController) }
        // "UPLOAD_MUSIC/" (an empty argument) uploads a new song; a JSON MusicReviewModel edits one.
        adult("${Routes.UPLOAD_MUSIC.name}/{model}") { entry ->
            UploadMusicPage(
                navController,
                entry.arguments?.getString("model")?.takeIf { it.isNotEmpty() }
                    ?.let { Gson().fromJson(it, MusicReviewModel::class.java) },
            )
        }
        // String?.toBoolean is true only for "true" in any letter case: "TRUE" gives true, while
        // "1", "" or a missing argument give false.
        adult("${Routes.UPLOAD_MUSIC_SUCCEED.name}/{isAlbum}") {
            UploadMusicSucceedPage(navController, it.arguments?.getString("isAlbum").toBoolean())
        }

        // Account: log in, register, password reset, WeChat phone binding, profile, VIP, orders and
        // settings. A login replaces the whole back stack with HOME.
        val onLoginSucceed: () -> Unit = {
            navController.navigatorLaunchSingleTop(Routes.HOME.name) { popUpTo(navController.graph.id) { inclusive = true } }
        }
        // Password login. Its links push the message-code registration and password reset pages,
        // and both of those pop back here when they finish.
        adult(Routes.LOGIN_BY_PASSWD.name) {
            LoginByPasswdPage(
                navController,
                onLoginSucceed = onLoginSucceed,
                onGotoRegisterByMessageCode = { navController.navigate(Routes.REGISTER_BY_MESSAGE_CODE.name) },
                onGotoForgetPasswd = { navController.navigate(Routes.RESET_PASSWD.name) },
            )
        }
        // Code login shares onLoginSucceed, so either login clears the whole back stack and lands
        // on HOME.
        adult(Routes.LOGIN_BY_CODE.name) { LoginByCodePage(navController, onLoginSucceed = onLoginSucceed) }
        // Success and back both pop, returning to whichever page pushed this one.
        adult(Routes.REGISTER_BY_IMAGE_CODE.name) {
            RegisterPage(onRegisterSucceed = { navController.popBackStack() }, onBack = { navController.popBackStack() })
        }
        adult(Routes.REGISTER_BY_MESSAGE_CODE.name) {
            RegisterByMessageCodePage(onRegisterSucceed = { navController.popBackStack() }, onBack = { navController.popBackStack() })
        }
        adult(Routes.RESET_PASSWD.name) {
            ForgetPasswordPage(onResetPasswdSucceed = { navController.popBackStack() }, onBack = { navController.popBackStack() })
        }
        adult("${Routes.WECHAT_BIND_PHONE.name}/{openId}") { WechatBindPhonePage(navController, openId = it.arg("openId")) }
        // hiltViewModel called inside a destination is scoped to that back stack entry, so each
        // USER_INFO entry gets its own MineViewModel, separate from other pages.
        adult(Routes.USER_INFO.name) {
            val mineViewModel: MineViewModel = hiltViewModel()
            val userInfo by mineViewModel.userInfoModel.collectAsState()
            // Runs each time this entry enters composition. The page shows whatever userInfoModel
            // holds until the fetch updates it.
            LaunchedEffect(Unit) { mineViewModel.fetchUserInfo() }
            UserInfoPage(navController, mineViewModel, userInfo)
        }
        adult("${Routes.UPDATE_NICKNAME.name}/{name}") { UpdateNamePage(navController, it.arg("name")) }
        adult(Routes.ORDER_LIST.name) { OrderListPage(navController) }
        adult("${Routes.ORDER_DETAIL.name}/{id}") { OrderDetailPage(navController, it.arg("id")) }
        // The VIP and cancel pages get the shared CommonViewModel, as the player pages do.
        adult(Routes.VIP.name) { VipPage(navController, commonViewModel) }
        adult(Routes.CANCEL.name) { CancelPage(navController, commonViewModel) }
        adult(Routes.MORE.name) { MorePage(navController) }
        adult(Routes.FEED_BACK.name) { FeedBackPage(navController) }
        adult(Routes.PRIVACY_POLICY.name) { PrivacyPolicyPage(navController) }

        // systemSignal is a plain call here, not collected state, so a later change shows only
        // when this page recomposes.
        composable(MinorRoutes.PROMPT) {
            MinorPromptPage(
                signal = minorViewModel.systemSignal(),
                onEnable = OnPromptEnableAction(minorViewModel),
                onDecline = OnPromptDeclineAction(minorViewModel),
            )
        }
        // busy and message come from the collected status, so the setup page follows the mode view
        // model as it works.
        composable(MinorRoutes.SETUP) {
            MinorSetupPage(
                busy = status.busy,
                message = status.message,
                onSubmit = SubmitSetupAction(minorViewModel),
            )
        }
        composable(MinorRoutes.SESSION, content = placeholderPage)
        // loadHome runs each time this destination enters composition, such as when the user
        // returns to the tab, but not on every recomposition.
        composable(MinorRoutes.HOME) {
            LaunchedEffect(Unit) { contentViewModel.loadHome() }
            MinorScaffold(MinorRoutes.HOME, onMinorTab) {
                MinorHomePage(
                    state = contentState,
                    onRetry = LoadHomeAction(contentViewModel),
                    onPlay = onPlay,
                    onFavorite = ToggleFavoriteAction(contentViewModel),
                )
            }
        }
        // Category, home and favorites all render from the single contentState; each tab starts
        // its own load on entry.
        composable(MinorRoutes.CATEGORY) {
            LaunchedEffect(Unit) { contentViewModel.loadClassifications() }
            MinorScaffold(MinorRoutes.CATEGORY, onMinorTab) {
                MinorClassificationPage(
                    state = contentState,
                    onRetry = LoadClassificationsAction(contentViewModel),
                    onSelect = SelectClassificationAction(contentViewModel),
                    onPlay = onPlay,
                )
            }
        }
        // Removing from this page goes through its own action, which is separate from the home
        // page's favorite toggle.
        composable(MinorRoutes.FAVORITES) {
            LaunchedEffect(Unit) { contentViewModel.loadFavorites() }
            MinorScaffold(MinorRoutes.FAVORITES, onMinorTab) {
                MinorFavoritesPage(
                    state = contentState,
                    onRetry = LoadFavoritesAction(contentViewModel),
                    onPlay = onPlay,
                    onRemove = ToggleFavoriteInFavoritesAction(contentViewModel),
                )
            }
        }
        // Parent settings show the mode state and status; policy and complaint open single-top
        // over this page.
        composable(MinorRoutes.PARENT) {
            MinorScaffold(MinorRoutes.PARENT, onMinorTab) {
                MinorParentPage(
                    state = modeState,
                    status = status,
                    onAuthorizedAction = PerformParentAction(minorViewModel),
                    onOpenPolicy = { navController.navigatorLaunchSingleTop(MinorRoutes.POLICY) },
                    onOpenComplaint = { navController.navigatorLaunchSingleTop(MinorRoutes.COMPLAINT) },
                )
            }
        }
        composable(MinorRoutes.PLAY) {
            // These are collected inside this destination, so only the now-playing page recomposes
            // when the title or play state changes.
            val title by commonViewModel.currentMediaTitle.collectAsState()
            val isPlaying by commonViewModel.isPlaying.collectAsState()
            // A null title is shown as empty. Play/pause chooses pause or play from the isPlaying
            // value read at the last recomposition.
            MinorNowPlayingPage(
                title = title.orEmpty(),
                isPlaying = isPlaying,
                onPlayPause = { if (isPlaying) commonViewModel.pause() else commonViewModel.play() },
                onPrevious = PreviousAction(commonViewModel),
                onNext = NextAction(commonViewModel),
                onBack = { navController.popBackStack() },
            )
        }
        composable(MinorRoutes.POLICY) {
            MinorPolicyPage(
                state = modeState,
                onComplaint = { navController.navigatorLaunchSingleTop(MinorRoutes.COMPLAINT) },
                onUsage = { navController.navigatorLaunchSingleTop(MinorRoutes.USAGE) },
            )
        }
        // Complaint results come back through contentState. The query code is copied as plain text
        // with the label queryCode and replaces the clipboard's primary clip.
        composable(MinorRoutes.COMPLAINT) {
            MinorComplaintPage(
                state = contentState,
                onSubmit = { category, description, contentId ->
                    contentViewModel.submitComplaint(category, description, contentId)
                },
                onCopyQueryCode = { code ->
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("queryCode", code))
                },
            )
        }
        composable(MinorRoutes.USAGE) {
            MinorUsageHistoryPage(
                state = modeState,
                onParentSettings = { navController.navigatorLaunchSingleTop(MinorRoutes.PARENT) },
            )
        }
        composable(MinorRoutes.BLOCKED) {
            // With the session ended by the server or expired, the guardian's PIN leaves minor mode.
            val sessionInvalid = (modeState as? MinorModeState.Locked)?.reason == MinorModeState.Locked.Reason.SESSION_INVALID
            // Retry is offered in three cases: a PIN-free cleanup is pending, the session is
            // invalid, or the lock reason is TRANSITION_PENDING. A PIN is asked for unless the
            // PIN-free cleanup is pending. With a PIN, an invalid session exits minor mode, and
            // otherwise the pending transition is retried.
            MinorBlockedPage(
                message = status.error,
                retryAvailable = minorViewModel.isPinFreeCleanupPending() || sessionInvalid ||
                    (modeState as? MinorModeState.Locked)?.reason == MinorModeState.Locked.Reason.TRANSITION_PENDING,
                retryRequiresPin = !minorViewModel.isPinFreeCleanupPending(),
                onRetryWithoutPin = { minorViewModel.retrySafetyCleanup() },
                onRetryWithPin = { pin ->
                    minorViewModel.performParentAction(
                        if (sessionInvalid) MinorParentAction.ExitMode else MinorParentAction.RetryPendingTransition, pin)
                },
            )
        }
    }
}

/** A path argument of the entry's route, "" when absent. */
private fun NavBackStackEntry.arg(name: String): String = arguments?.getString(name).orEmpty()
