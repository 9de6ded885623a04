/*
 * Shows one order's details, read from the OrderViewModel's orderDetail state. On first
 * composition it asks the model to load the order for the given id, and the page redraws when
 * orderDetail emits a new value. Until that value is non-null, only the app bar and heading
 * appear.
 */
package com.valratro.music.modules.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.UnderlineText
import com.valratro.music.widgets.VSpacer

@Composable
fun OrderDetailPage(
    controller: NavHostController? = null,
    orderId: String? = null,
    model: OrderViewModel = hiltViewModel()
) {
    val blackAndWhite = customColorTheme.current.blackAndWhite
    // Collection pauses while the lifecycle is below STARTED, so updates arriving in the
    // background show on return.
    val detail = model.orderDetail.collectAsStateWithLifecycle().value

    // Load the order once when an id was passed in
    LaunchedEffect(true) {
        orderId?.let {
            model.getOrderById(it)
        }
    }

    // With a null controller the back button does nothing.
    BasicScaffold(
        topAppBar = { BasicAppBar(onNavigationClick = { controller?.popBackStack() }) },
        content = {
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp).fillMaxWidth()) {
                UnderlineText(text = "订单详情")
                VSpacer(20.dp)
                // This also covers a failed or pending load, which simply shows no card.
                if (detail != null) {
                    Column(
                        modifier = Modifier.padding(vertical = 10.dp).fillMaxWidth()
                            .clickableWithoutIndication(onClick = {
                            })
                            .background(customColorTheme.current.ecfffcAndBlack333)
                            .padding(horizontal = 15.dp, vertical = 15.dp)
                    ) {
                        // Only the first order entry is shown. A null entry or membership renders
                        // as the text "null" rather than crashing the interpolation.
                        Text("名称：${detail.orderDetailEntities[0]?.membership?.membershipName}", color = blackAndWhite)
                        VSpacer(10.dp)
                        Text("数量：${detail.orderDetailEntities[0]?.count}", color = blackAndWhite, fontSize = 14.sp)
                        VSpacer(10.dp)
                        Text("原价：￥${detail.orderDetailEntities[0]?.membership?.price}元", color = blackAndWhite, fontSize = 14.sp)
                        VSpacer(10.dp)
                        // The total comes from the order's amount, not from count times price.
                        Text("总价：￥${detail.amount}元", color = blackAndWhite, fontSize = 14.sp)
                        VSpacer(10.dp)
                    }
                }
            }
        }
    )
}
