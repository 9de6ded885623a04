/*
 * Shows the user's orders as a scrollable list of cards and opens a detail screen when one is
 * tapped. OrderListPage collects the view model's orderList flow as lifecycle-aware state and asks
 * the view model to load orders once, when the page first enters composition. Each order is drawn
 * by OrderItemWidget with its creation time, total price and payment status labels. An empty list
 * shows EmptyPage instead of the list.
 */
package com.valratro.music.modules.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.valratro.music.bean.OrderModel
import com.valratro.music.datastore.get
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.customColorTheme
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.EmptyPage
import com.valratro.music.widgets.VSpacer
import kotlinx.coroutines.launch

@Composable
fun OrderListPage(navController: NavHostController? = null, vmOrder: OrderViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val phoneNumber = remember {
        mutableStateOf("")
    }
    val scope = rememberCoroutineScope()
    // Reading .value here makes the whole page recompose on each new list emission, and collection
    // pauses while the lifecycle is below STARTED.
    val orderList = vmOrder.orderList.collectAsStateWithLifecycle().value
    // Keyed on Unit, this effect runs once per entry into composition, so recompositions caused by
    // list updates don't re-request the orders.
    LaunchedEffect(Unit) {
        phoneNumber.value = get(context, "PHONE_NUMBER")
        scope.launch {
            vmOrder.getOrderList()
        }
    }

    BasicScaffold(
        topAppBar = {
            BasicAppBar(onNavigationClick = {
                navController?.popBackStack()
            })
        }
    ) {
        if (orderList.isNotEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The order's id builds the route, so an order with id 42 navigates to
                // "ORDER_DETAIL/42".
                items(orderList.size) { index ->
                    val order = orderList[index]
                    OrderItemWidget(order) {
                        navController?.navigate("ORDER_DETAIL/${order.id}")
                    }
                }
            }
        } else {
            EmptyPage()
        }
    }
}

@Composable
private fun OrderItemWidget(model: OrderModel? = null, onItemClick: () -> Unit = {}) {
    val blackAndWhite = customColorTheme.current.blackAndWhite
    // A null model renders nothing, so that entry takes no space.
    model?.run {
        // The first padding acts as an outer margin, so taps in it don't fire the click. The
        // padding after background insets the text inside the colored card.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 10.dp)
                .fillMaxWidth()
                .clickableWithoutIndication(onClick = onItemClick)
                .background(customColorTheme.current.ecfffcAndBlack333)
                .padding(horizontal = 15.dp, vertical = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "创建时间：$creationTime",
                color = blackAndWhite,
                fontSize = 14.sp,
            )
            VSpacer(10.dp)
            Text(
                text = "总价：￥${amount}元",
                color = blackAndWhite,
                fontSize = 14.sp,
            )
            VSpacer(10.dp)
            Text(
                text = "支付状态：$orderTypeName",
                color = blackAndWhite,
                fontSize = 14.sp,
            )
        }
    }
}
