/*
 * Shows a modal dialog that loads a page from a URL into a web view, with up to two buttons
 * beneath it. The web view's loading state drives a thin progress bar above the page. The URL's
 * prefix decides which web settings the view is created with. Each button appears only when its
 * callback is supplied, and the callback runs when the button is tapped.
 */
package com.valratro.music.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.black999
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VSpacer
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState

/**
 * Both buttons take weight 1 with a huge width, so one button spans the row and two split
 * it evenly.
 */
@Composable
fun AgreementDialog(
    title: String = "",
    url: String = "",
    sureText: String = "同意",
    cancelText: String = "拒绝",
    onCancel: (() -> Unit)? = null,
    onSure: (() -> Unit)? = null
) {
    // Back presses and outside taps call this empty lambda, so they do nothing; closing the dialog
    // is left to whatever the onCancel or onSure callbacks do.
    Dialog(onDismissRequest = {}) {
        // The first padding keeps a 15dp margin from the window edges, and the card takes 60% of
        // the available height. The inner padding and second clip then round the content area 10dp
        // inside the card's background.
        Column(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .clip(RoundedCornerShape(10.dp))
                .fillMaxWidth()
                .fillMaxHeight(0.6f)
                .background(customColorTheme.current.whiteAndBlack333)
                .padding(horizontal = 10.dp)
                .padding(vertical = 10.dp)
                .clip(RoundedCornerShape(10.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The state holds the URL to load and reports whether loading is still in progress,
            // which the bar below reads.
            val state = rememberWebViewState(url = url)

            // The 2dp bar is composed only while the page loads, so the weighted web view grows by
            // 2dp once the bar is gone.
            if (state.isLoading) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp),
                )
            }
            val isFile = url.startsWith("file:///android_asset/")
            // Weight 1 gives the web view all the column height left after the bar, spacer and
            // button row.
            WebView(
                state = state,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(customColorTheme.current.whiteAndBlack333),
                onCreated = {
                    // Bundled asset pages get file access only; remote pages get JavaScript and DOM storage.
                    it.settings.javaScriptEnabled = isFile.not()
                    it.settings.domStorageEnabled = isFile.not()
                    it.settings.allowFileAccess = isFile
                }
            )
            VSpacer(10.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // A null onCancel omits the cancel button, which leaves the sure button to span
                // the row alone.
                onCancel?.let {
                    BasicButton(
                        modifier = Modifier
                            .weight(1f)
                            .clickableWithoutIndication {
                                onCancel.invoke()
                            },
                        text = cancelText,
                        textColor = black999,
                        width = Dp(Int.MAX_VALUE.toFloat())
                    )
                }
                // The 10dp gap depends only on onSure, so without a cancel button it still sits
                // before the sure button at the row's start.
                onSure?.let { _ ->
                    HSpacer(10.dp)
                }
                // The sure button keeps BasicButton's default text colour, unlike the black999
                // cancel text.
                onSure?.let {
                    BasicButton(
                        modifier = Modifier
                            .weight(1f)
                            .clickableWithoutIndication {
                                onSure.invoke()
                            },
                        text = sureText,
                        width = Dp(Int.MAX_VALUE.toFloat())
                    )
                }
            }
        }
    }
}
