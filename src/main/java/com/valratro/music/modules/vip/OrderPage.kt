/*
 * Shows a screen with a stored phone number above a tappable list of orders. On first composition
 * it reads the phone number from context storage, then asks the order view model to load orders.
 * The list redraws whenever the view model's order state changes, and tapping a row records its
 * index.
 */
package com.valratro.music.modules.vip

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.valratro.music.datastore.get
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.modules.order.OrderViewModel
import com.valratro.music.ui.theme.bgColor
import com.valratro.music.widgets.BasicScaffold
import kotlinx.coroutines.launch
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

@Composable
fun OrderPage(
    navController: NavHostController? = null,
    viewModelCommon: CommonViewModel? = null,
    vmOrder: OrderViewModel = hiltViewModel()
) {
    val mContext = LocalContext.current
    // Starts empty, so the header text is blank until the effect reads the stored value.
    var phoneNumber by remember { mutableStateOf("") }
    // -1 means no row is selected yet.
    var selectPosition by remember { mutableIntStateOf(-1) }
    val scope = rememberCoroutineScope()
    // Each new list emitted by the view model triggers a recomposition.
    val orderList = vmOrder.orderList.collectAsState().value
    // Keyed on Unit, this runs once when the page enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        // Load the stored phone number, then refresh the order list
        phoneNumber = mContext.get("PHONE_NUMBER")
        scope.launch {
            vmOrder.getOrderList()
        }
    }
    BasicScaffold(backgroundColor = bgColor, topAppBar = {}) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                Text(text = phoneNumber)
            }
            // Index counts orders only, not the header, so tapping the first order sets
            // selectPosition to 0.
            itemsIndexed(orderList) { index, order ->
                Text(
                    text = order.toString(),
                    modifier = Modifier.clickable { selectPosition = index }
                )
            }
        }
    }
}
