/*
 * Builds the content of a lazy list for choosing an order: a phone number row first, then one
 * bordered, clickable box for each entry in the order list. The caller owns the selection state.
 * Each box writes its position into that state when clicked and reads it to pick its border
 * colour, so the highlight follows the stored index.
 */
package com.valratro.music.modules.vip

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.FFCECFCF

/**
 * Implements the LazyListScope receiver function type, so an instance can be passed wherever
 * LazyColumn expects its content lambda.
 */
private class OrderListContent(
    private val orderList: List<Any>,
    private val phoneNumber: MutableState<String>,
    private val selectPosition: MutableIntState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            PhoneNumberItem(phoneNumber)
        }
        // When the list is empty, only the phone number row is emitted.
        if (orderList.isNotEmpty()) {
            lazyListScope.items(orderList.size) { position: Int ->
                val item = orderList[position]
                // Selecting an order marks its position as the current one
                val orderItemClick = remember(selectPosition, position) {
                    { selectPosition.intValue = position }
                }
                // Padding before the border sits outside it, and padding after it sits inside. The
                // border uses FF00ECC7 only when the stored index equals this position (for
                // example, box 2 when intValue is 2) and FFCECFCF otherwise.
                Column(modifier = Modifier
                    .fillParentMaxWidth()
                    .padding(10.dp)
                    .clickableWithoutIndication(onClick = orderItemClick)
                    .border(
                        BorderStroke(
                            1.dp,
                            if (selectPosition.intValue == position) FF00ECC7 else FFCECFCF
                        )
                    )
                    .padding(horizontal = 10.dp, vertical = 30.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("测试")
                }
            }
        }
    }

}

// The phone number row above the orders
@Composable
private fun PhoneNumberItem(phoneNumber: MutableState<String>) {
    // Reading value here makes this row recompose whenever phoneNumber changes.
    Text(text = phoneNumber.value, modifier = Modifier.padding(10.dp))
}
