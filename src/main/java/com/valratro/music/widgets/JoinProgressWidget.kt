/*
 * Draws a three-step application progress bar: each step is a numbered circle with a caption
 * below, and lines stretching between steps fill the leftover width. The single index argument
 * marks steps 1 through index as reached, painting their circles, captions and the line leading
 * into them in the accent color while later steps stay grey.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.FF00C4A1
import com.valratro.music.ui.theme.Transparent
import com.valratro.music.ui.theme.White

/**
 * 申请进度
 */
@Composable
fun JoinProgressWidget(index: Int = 1) {
    // Top alignment keeps circles on one baseline, and each divider's 13.5dp top padding places
    // its line near the middle of the 25dp circles.
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        JoinProgressItem(title = "歌手信息", index = "1", isSelected = index>=1)
        // A divider turns accent together with the step after it, so index 2 gives one accent and
        // one grey line; index 0 or less leaves everything grey, index 3 or more colors all.
        HorizontalDivider(modifier = Modifier
            .weight(1f)
            .padding(top = 13.5.dp), thickness = 0.5.dp, color = if (index>=2)FF00C4A1 else Black999)
        JoinProgressItem(title = "实名认证", index = "2", isSelected = index>=2)
        HorizontalDivider(modifier = Modifier
            .weight(1f)
            .padding(top = 13.5.dp), thickness = 0.5.dp, color = if (index>=3)FF00C4A1 else Black999)
        JoinProgressItem(title = "认证审核", index = "3", isSelected = index>=3)
    }
}
@Composable
private fun JoinProgressItem(title: String, index:String, isSelected: Boolean = false) {
    Column(modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier
            .size(25.dp)
            .border(0.5.dp, if (!isSelected) Black999 else Transparent, CircleShape)
            .clip(CircleShape)
            .background(if (isSelected) FF00C4A1 else White),
            contentAlignment = Alignment.Center
        ) {
            Text(text = index, color = if (isSelected) White else Black999)
        }
        VSpacer(10.dp)
        Text(text = title, color = if (isSelected) FF00C4A1 else Black999, fontSize = 12.sp)
    }
}
