/*
 * Hosts the app's single Compose screen, which puts a bottom navigation bar, the navigation graph
 * and a minor-mode enforcement overlay around injected minor-protection services. onCreate ties
 * ThirdPartyUtil's adult actions to the protection gate and forwards any requested route to the
 * navigation signal before it builds the UI. The composition collects the minor-mode and
 * enforcement state flows. It shows the bar only on home routes while minor mode is Disabled, and
 * it stacks the overlay over the graph when shouldShowMinorEnforcementOverlay allows it. onStart
 * and onStop report foreground changes to the enforcement coordinator.
 */
package com.valratro.music

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.valratro.music.minor.data.MinorModeRepository
import com.valratro.music.minor.data.MinorModeState
import com.valratro.music.minor.system.MinorProtectionGate
import com.valratro.music.minor.ui.MinorEnforcementOverlay
import com.valratro.music.minor.ui.MinorNavigationSignal
import com.valratro.music.minor.usage.MinorEnforcementCoordinator
import com.valratro.music.minor.usage.shouldShowMinorEnforcementOverlay
import com.valratro.music.route.AppNavigation
import com.valratro.music.route.navigatorLaunchSingleTop
import com.valratro.music.ui.theme.MusicTheme
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.utils.ThirdPartyUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    companion object {
        /**
         * handleExternalNavigation reads this extra first and falls back to the last path segment
         * of the intent's data URI only when the extra is absent.
         */
        const val EXTRA_REQUESTED_ROUTE = "com.valratro.music.extra.REQUESTED_ROUTE"
    }

    /**
     * Its state flow feeds the overlay, and it also receives foreground changes and guardian-PIN
     * acknowledgements from this activity.
     */
    @Inject
    lateinit var minorEnforcement: MinorEnforcementCoordinator

    /**
     * Its state decides both whether the bottom bar appears (only while Disabled) and whether the
     * enforcement overlay is drawn.
     */
    @Inject
    lateinit var minorModeRepository: MinorModeRepository

    /**
     * Receives startup restarts for new graphs and every route requested from outside through an
     * intent.
     */
    @Inject
    lateinit var minorNavigationSignal: MinorNavigationSignal

    /**
     * The clearer is registered on this gate, and its isAdultAllowed method is handed to
     * AppNavigation so screens can query it.
     */
    @Inject
    lateinit var minorProtectionGate: MinorProtectionGate

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library requires.
        installSplashScreen()
        // Portrait is locked on every API level except 26 (O), where the orientation is left
        // unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
        // The injected gate is first used here, after super.onCreate, which is where Hilt performs
        // field injection.
        minorProtectionGate.registerAdultCallbackClearer(ThirdPartyUtil::disableRestrictedSdks)
        // The installed lambda does not run the action itself: it hands each action to
        // runAdultCallback together with the same clearer registered above.
        ThirdPartyUtil.installAdultActionGate { action ->
            minorProtectionGate.runAdultCallback(ThirdPartyUtil::disableRestrictedSdks, action)
        }
        // A new graph (not one restored with its pages) begins at the splash again.
        if (savedInstanceState == null) minorNavigationSignal.restartStartup()
        // After a recreation, getIntent still returns the last intent set, so its route is
        // forwarded again.
        handleExternalNavigation(intent)

        setContent {
            MusicTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    val navController = rememberNavController()
                    val minorModeState by minorModeRepository.state.collectAsState()
                    val enforcementState by minorEnforcement.state.collectAsState()
                    val navBackStackEntry by navController.currentBackStackEntryAsState()
                    val currentDestination = navBackStackEntry?.destination
                    // Saved across recreation, but the bottomBar block overwrites it on every
                    // composition, so it always mirrors the current destination.
                    var isVisible by rememberSaveable { mutableStateOf(true) }
                    // These route strings must equal the graph's route names, because both bar
                    // visibility and tab selection compare against destination routes.
                    val routeItems = listOf(
                        HomeRoute(
                            route = "HOME",
                            title = "首页",
                            painter = painterResource(id = R.drawable.ic_home)
                        ),
                        HomeRoute(
                            route = "CLASSIFICATION",
                            title = "分类",
                            painter = painterResource(id = R.drawable.ic_classification)
                        ),
                        HomeRoute(
                            route = "COLLECTION",
                            title = "收藏",
                            painter = painterResource(id = R.drawable.ic_favorite)
                        ),
                        HomeRoute(
                            route = "MINE",
                            title = "我的",
                            painter = painterResource(id = R.drawable.ic_account)
                        ),
                    )

                    val blackAndWhite = customColorTheme.current.blackAndWhite
                    // Unselected tabs use the same color at 40% opacity.
                    val blackAndWhiteAlpha = customColorTheme.current.blackAndWhite.copy(alpha = 0.4f)

                    Scaffold(
                        modifier = Modifier.navigationBarsPadding(),
                        bottomBar = {
                            // The bar is only shown on the top-level home routes
                            val visible = routeItems.any { it.route == currentDestination?.route }
                            isVisible = visible
                            if (isVisible && minorModeState is MinorModeState.Disabled) {
                                BottomNavigation(
                                    backgroundColor = customColorTheme.current.whiteAndBlack
                                ) {
                                    routeItems.forEach { item ->
                                        val route = item.route
                                        val label = item.title
                                        val painter = item.painter

                                        // hierarchy includes the destination and its parent
                                        // graphs, so a tab stays selected while a nested
                                        // destination under its route is shown.
                                        val selected = currentDestination?.hierarchy?.any { it.route == route } == true

                                        // 选中和未选中时的颜色
                                        val selectedColor = if (selected) {
                                            blackAndWhite
                                        } else {
                                            blackAndWhiteAlpha
                                        }

                                        // Every label here is non-empty, so each icon is drawn at
                                        // 20dp; an empty label would select 35dp. Clicking
                                        // navigates with the single-top helper, so tapping the
                                        // current tab does not stack a duplicate.
                                        BottomNavigationItem(
                                            modifier = Modifier.wrapContentSize(),
                                            selected = selected,
                                            selectedContentColor = blackAndWhite, // 选中图标颜色
                                            unselectedContentColor = blackAndWhiteAlpha, // 未选中透明度
                                            onClick = { navigatorLaunchSingleTop(navController, route) }, // 点击事件
                                            icon = {
                                                Image(
                                                    painter = painter!!, // 确保 painter 不为空
                                                    contentDescription = null,
                                                    modifier = Modifier.size(if (label != "") 20.dp else 35.dp),
                                                    colorFilter = ColorFilter.tint(selectedColor) // 动态颜色
                                                )
                                            },
                                            label = { Text(
                                                text = label,
                                                color = selectedColor,
                                                style = TextStyle(fontSize = 10.sp)
                                            ) },
                                        )
                                    }
                                }
                            }
                        }
                    ) {
                        Box(modifier = Modifier.fillMaxSize().background(Color.Transparent)) {
                            // Drawn first in the Box, so the overlay composed below it is painted
                            // on top and covers the navigation content.
                            AppNavigation(
                                modifier = Modifier.fillMaxSize(),
                                navController = navController,
                                isAdultCallbackAllowed = minorProtectionGate::isAdultAllowed,
                            )
                            // The overlay depends on minor-mode state, while its content comes
                            // from the separate enforcement state.
                            if (shouldShowMinorEnforcementOverlay(minorModeState)) {
                                // Keyed on the activity, so the same lambda instance survives
                                // recompositions. Each PIN entry launches acknowledgeRestReminder
                                // in lifecycleScope, which ties the work to this activity's
                                // lifetime.
                                val acknowledgeReminder = remember(this@MainActivity) {
                                    { code: CharArray ->
                                        lifecycleScope.launch {
                                            minorEnforcement.acknowledgeRestReminder(code)
                                        }
                                        // Makes the lambda return Unit rather than the Job that
                                        // launch returns.
                                        Unit
                                    }
                                }
                                MinorEnforcementOverlay(
                                    state = enforcementState,
                                    onGuardianPin = acknowledgeReminder,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent and a later recreation see this newest
        // request rather than the launching one.
        setIntent(intent)
        // Routes from a new intent reach the navigation signal without rebuilding the composition.
        handleExternalNavigation(intent)
    }

    override fun onStart() {
        super.onStart()
        // Reported after super.onStart, so the coordinator is told the app is visible once the
        // start has completed.
        minorEnforcement.onAppForegroundChanged(foreground = true)
    }

    override fun onStop() {
        // Reported before super.onStop, while the activity is still in its started state.
        minorEnforcement.onAppForegroundChanged(foreground = false)
        super.onStop()
    }

    private fun handleExternalNavigation(intent: Intent?) {
        // For example, with no extra and data path segments ["a", "COLLECTION"], the route is
        // "COLLECTION". With neither an extra nor path segments, or with a null intent, the method
        // returns and no request is sent.
        val route = intent?.getStringExtra(EXTRA_REQUESTED_ROUTE)
            ?: intent?.data?.pathSegments?.lastOrNull()
            ?: return
        minorNavigationSignal.requestExternal(route)
    }
}
