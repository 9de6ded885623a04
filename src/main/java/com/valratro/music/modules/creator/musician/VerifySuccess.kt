/*
 * Shows the third and last step of musician sign-up. It has the progress widget at step 3, a
 * tinted check icon, and messages saying the submission is under review with feedback due in one
 * to three working days. The content is one top-aligned, horizontally centred column with fixed
 * spacers between items, and nothing here reads or changes state.
 */
package com.valratro.music.modules.creator.musician

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00ECCB
import com.valratro.music.widgets.JoinProgressWidget
import com.valratro.music.widgets.VSpacer

/**
 * Last step of musician sign-up: the submission is under review.
 */
@Composable
fun VerifySuccess() {
    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VSpacer(20.dp)
        JoinProgressWidget(3)
        VSpacer(100.dp)
        // The empty content description leaves the icon without an accessibility label.
        Image(Icons.Default.CheckCircle, "", modifier = Modifier.size(100.dp), colorFilter = ColorFilter.tint(FF00ECCB))
        VSpacer(20.dp)
        Text("提交成功", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        VSpacer(20.dp)
        Text("您的入驻信息已提交审核", color = Black999)
        Text("我们会在1~3个工作日内给您反馈", color = Black999)
        Text("请耐心等待！", color = Black999)
    }
}
