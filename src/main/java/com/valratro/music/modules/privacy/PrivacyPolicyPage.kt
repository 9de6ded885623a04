/*
 * Shows the privacy policy screen: a scaffold whose titled app bar pops the navigation back stack,
 * and a rounded card holding a web view of a bundled HTML asset. One web view state object drives
 * both the page load and a thin progress bar shown above the page while it loads. Script and DOM
 * storage are turned off, and file access is left on so the asset URL can load.
 */
package com.valratro.music.modules.privacy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold

import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

@Composable
fun PrivacyPolicyPage(
    controller: NavHostController? = null,
) {
    // The lambda is remembered per controller so it keeps the same identity across recompositions;
    // with a null controller the back action does nothing.
    val onBack: () -> Unit = remember(controller) { { controller?.popBackStack() } }
    BasicScaffold(topAppBar = {
        BasicAppBar(
            title = "隐私政策",
            onNavigationClick = onBack,
        )
    }) {
        // The outer padding and clip shape the card, and the two later paddings inset the content
        // inside its background.
        Column(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .clip(RoundedCornerShape(10.dp))
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
                .padding(horizontal = 10.dp)
                .padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val state = rememberWebViewState(url = "file:///android_asset/privacy_policy.html")
            // The bar is in the composition only while the state reports loading, so it disappears
            // once the page finishes.
            if (state.isLoading) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp),
                )
            }
            // weight(1f) lets the web view take whatever height the column has left below the
            // progress bar.
            WebView(
                state = state,
                onCreated = {
                    with(it.settings) {
                        javaScriptEnabled = false
                        domStorageEnabled = false
                        allowFileAccess = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .weight(1f)
            )
        }
    }
}
