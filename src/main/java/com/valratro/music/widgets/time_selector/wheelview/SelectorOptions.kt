package com.valratro.music.widgets.time_selector.wheelview

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 功能：一括性配置相关
 */
data class SelectorOptions(
    val enabled: Boolean = true,// 是否启用滚动选择效果
    val selectEffectEnabled: Boolean = true, // 是否启用选中结果文本显示效果（字体大小变化、选中位置提示视图、选中结果回调）
    val color: Color = Color.Black.copy(alpha = 0.7f),// 分割线颜色
    val width: Dp = 0.5.dp,//分割线宽度
    val alpha: Float = 0.5f,// 非选中区域透明度
)
