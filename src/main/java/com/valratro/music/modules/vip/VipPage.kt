/*
 * Renders a membership purchase screen with a profile card, a three-column grid of plans loaded
 * through VipViewModel, a purchase button, an agreement toggle that can open AgreementDialog, and
 * a benefits section. On first composition a LaunchedEffect reads the stored phone number and asks
 * VipViewModel to load plans. The grid then follows memberShipList as lifecycle-aware state. Plan
 * choice and agreement live in local Compose state that the purchase button reads before it calls
 * buyMembership and emits on two CommonViewModel flows.
 */
package com.valratro.music.modules.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.valratro.music.R
import com.valratro.music.datastore.get
import com.valratro.music.dialog.AgreementDialog
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.modules.CommonViewModel
import com.valratro.music.ui.theme.FF00ECC7
import com.valratro.music.ui.theme.FF73FAE4
import com.valratro.music.ui.theme.FF7BFFED
import com.valratro.music.ui.theme.FF9EFEEE
import com.valratro.music.ui.theme.FFCECFCF
import com.valratro.music.ui.theme.Black333
import com.valratro.music.ui.theme.Black999
import com.valratro.music.ui.theme.White
import com.valratro.music.utils.toast
import com.valratro.music.widgets.BasicAppBar
import com.valratro.music.widgets.BasicButton
import com.valratro.music.widgets.BasicScaffold
import com.valratro.music.widgets.HSpacer
import com.valratro.music.widgets.VDivider
import com.valratro.music.widgets.VSpacer
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * navController defaults to null, so the page can render without navigation. Every back action
 * goes through navController?.popBackStack() and does nothing in that case. Both view models come
 * from Hilt unless a caller passes them in.
 */
@Composable
fun VipPage(
    navController: NavHostController? = null,
    vm: CommonViewModel = hiltViewModel(),
    vipViewModel: VipViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // Controls whether AgreementDialog is composed at the bottom of the scaffold. Only the
    // agreement link sets it, and only the dialog's onSure clears it.
    var showAgreement by remember { mutableStateOf(false) }
    // agreed and selectedIndex use rememberSaveable, so the checkbox and the chosen plan survive
    // recreation such as rotation. phoneNumber uses plain remember because the LaunchedEffect
    // reads it again on each new composition.
    var agreed by rememberSaveable { mutableStateOf(false) }
    var phoneNumber by remember { mutableStateOf("") }
    // -1 means no plan is chosen. Any other value is an index into memberShipList, set by tapping
    // a card and read by the purchase button.
    var selectedIndex by rememberSaveable { mutableIntStateOf(-1) }
    val scope = rememberCoroutineScope()

    var bitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    // The selected-card background is loaded from resources during composition and held in state
    // so the drawBehind lambdas in the grid can read it.
    bitmap = ImageBitmap.imageResource(R.drawable.ic_vip_item_bg)

    // Reading .value makes this composable recompose whenever VipViewModel publishes a new list.
    // Collection pauses while the lifecycle is below started.
    val memberShipList = vipViewModel.memberShipList.collectAsStateWithLifecycle().value

    // Keyed on Unit, so it runs once when the page enters composition and not on recomposition.
    // The phone number is read first, then plan loading starts in the remembered scope, which
    // lives as long as this composable.
    LaunchedEffect(Unit) {
        phoneNumber = get(context, "PHONE_NUMBER")
        scope.launch {
            vipViewModel.memberShip()
        }
    }

    BasicScaffold(
        topAppBar = {
            BasicAppBar(
                contentPadding = PaddingValues(0.dp),
                showDivider = false,
                onNavigationClick = { navController?.popBackStack() },
            )
        },
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The 15dp horizontal padding applies only to the header block. The grid below spans
            // the full width.
            Column(
                modifier = Modifier.padding(horizontal = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                VSpacer(30.dp)
                Text(text = "我的", fontSize = 20.sp)
                VSpacer(10.dp)
                // IntrinsicSize.Min sizes the row to its content's minimum height, roughly the
                // 50dp avatar. This lets the inner Column use fillMaxHeight and SpaceEvenly to
                // spread the name and phone number over that height.
                Row(
                    modifier = Modifier
                        .height(IntrinsicSize.Min)
                        .clip(RoundedCornerShape(5.dp))
                        .background(FF7BFFED)
                        .padding(horizontal = 10.dp, vertical = 15.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        modifier = Modifier.size(50.dp).clip(CircleShape),
                        model = R.mipmap.ic_launcher,
                        contentDescription = null,
                    )
                    HSpacer(10.dp)
                    Column(
                        modifier = Modifier.fillMaxHeight().weight(1f),
                        verticalArrangement = Arrangement.SpaceEvenly,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "萌新",
                                color = Black333,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            HSpacer(10.dp)
                        }
                        Text(
                            text = phoneNumber,
                            color = Black333,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // The inner Column also has weight(1f), so it and this Spacer split the width
                    // left after the avatar and the 10dp gap equally.
                    Spacer(Modifier.weight(1f))
                }
                VSpacer(30.dp)
            }
            // weight(1f) gives the grid all vertical space left after the header and the fixed
            // rows below it. The button and agreement row therefore stay on screen while the grid
            // scrolls. With Fixed(3), five plans fill one row of three and one row of two.
            LazyVerticalGrid(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                columns = GridCells.Fixed(3),
            ) {
                // With an empty list the grid is composed with no items until the view model
                // publishes plans.
                if (memberShipList.isNotEmpty()) {
                    items(memberShipList.size) { index ->
                        val model = memberShipList[index]
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(10.dp)
                                .clickableWithoutIndication {
                                    // Tapping the selected card again clears the selection back to
                                    // -1. Tapping another card moves the selection there, so at
                                    // most one card is selected at a time.
                                    selectedIndex = if (selectedIndex == index) -1 else index
                                }
                                .clip(RoundedCornerShape(3.dp))
                                .drawBehind {
                                    // clip comes before drawBehind in the chain, so both the fill
                                    // and the image are clipped to the 3dp rounded card. The outer
                                    // padding(10.dp) sits outside the click area and the drawn
                                    // card, which leaves gaps between cells.
                                    drawRect(color = if (selectedIndex == index) FF9EFEEE else White)
                                    // the selected plan gets a tinted background image centred in the card
                                    bitmap?.let {
                                        if (selectedIndex == index) {
                                            // Centres the bitmap in pixels. For a 300px-wide card
                                            // and a 200px-wide image, dx = (300 - 200) / 2 = 50.
                                            // If the image is larger than the card, the offset
                                            // goes negative and the clip cuts off the overflow on
                                            // both sides.
                                            val dx = (size.width - it.width) / 2
                                            val dy = (size.height - it.height) / 2
                                            drawImage(
                                                image = bitmap!!,
                                                topLeft = Offset(dx, dy),
                                                colorFilter = ColorFilter.tint(FF73FAE4),
                                            )
                                        }
                                    }
                                }
                                .border(
                                    width = 1.dp,
                                    color = if (selectedIndex == index) FF00ECC7 else FFCECFCF,
                                    shape = RoundedCornerShape(3.dp),
                                )
                                .padding(horizontal = 10.dp, vertical = 40.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Limited to one line that scrolls as a marquee with effectively
                            // unlimited repeats, so long plan names stay readable in a third-width
                            // cell.
                            Text(
                                text = model.membershipName,
                                color = Black333,
                                fontSize = 12.sp,
                                maxLines = 1,
                                modifier = Modifier.basicMarquee(iterations = Int.MAX_VALUE),
                            )
                            VSpacer(2.dp)
                            // The prefix character and its space are set at 14sp, while the number
                            // inherits the Text's 20sp, so the symbol looks smaller than the
                            // amount.
                            val price = buildAnnotatedString {
                                withStyle(SpanStyle(fontSize = 14.sp)) {
                                    append("\uffe5 ")
                                }
                                // stripTrailingZeros drops zeros after the point, and
                                // toPlainString prevents exponent notation. For example, 30.0
                                // becomes 3E+1 after stripping, and toPlainString prints it as 30,
                                // while 19.5 stays 19.5.
                                append(
                                    BigDecimal.valueOf(model.discountPrice).stripTrailingZeros()
                                        .toPlainString()
                                )
                            }
                            Text(
                                text = price,
                                color = Black333,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
            VSpacer(10.dp)
            BasicButton(
                modifier = Modifier
                    .padding(horizontal = 35.dp)
                    .clickableWithoutIndication {
                        // The checks run in order. No chosen plan shows one toast and stops; an
                        // unchecked agreement shows another. The purchase starts only when both
                        // checks pass.
                        if (selectedIndex == -1) {
                            toast("请选择要开通的会员")
                            return@clickableWithoutIndication
                        }
                        if (!agreed) {
                            toast("请同意会员服务协议")
                            return@clickableWithoutIndication
                        }
                        scope.launch {
                            // The id is taken from the list captured at the last composition, at
                            // the index the user picked.
                            val membershipId = memberShipList[selectedIndex].id
                            scope.launch {
                                // buyMembership receives a callback that pops back to the previous
                                // screen. After that call returns, Unit is emitted on
                                // updatePrivilege and then on memberShip of the shared
                                // CommonViewModel.
                                vipViewModel.buyMembership(membership = membershipId) {
                                    navController?.popBackStack()
                                }
                                vm.updatePrivilege.emit(Unit)
                                vm.memberShip.emit(Unit)
                            }
                        }
                    }
                    .fillMaxWidth(),
                text = "确认协议并开通",
                fontWeight = FontWeight.Bold,
                bgColor = FF00ECC7,
                borderRadius = 999.dp,
            )
            VSpacer(30.dp)
            Row(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the icon toggles agreed, and both the drawable and its tint switch with
                // that state. This is the only place that changes agreed.
                Image(
                    modifier = Modifier.size(20.dp)
                        .clickableWithoutIndication { agreed = !agreed },
                    painter = painterResource(if (agreed) R.drawable.ic_check_circle else R.drawable.ic_outlined_circle),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(if (agreed) FF00ECC7 else Black999),
                )
                Text(text = "开通会员代表接受", fontSize = 10.sp)
                // Only the bracketed title is clickable, and it opens the dialog by setting
                // showAgreement.
                Text(
                    text = "《会员服务协议》",
                    modifier = Modifier.clickableWithoutIndication { showAgreement = true },
                    fontSize = 10.sp,
                    style = TextStyle(color = FF00ECC7),
                )
            }
            VDivider(30.dp)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = "VIP 权益")
                VSpacer(3.dp)
                Image(
                    modifier = Modifier.size(30.dp),
                    painter = painterResource(R.drawable.ic_head_phones),
                    contentDescription = null,
                )
                VSpacer(3.dp)
                Text(text = "畅听所有音乐")
                VSpacer(20.dp)
            }
        }
        // The dialog is composed after the page Column inside the scaffold content, so it shows
        // over the page while showAgreement is true. Its sure button sets showAgreement back to
        // false.
        if (showAgreement) {
            AgreementDialog(
                url = "https://web.vendor.example/vip",
                sureText = "关闭",
                onSure = { showAgreement = false },
            )
        }
    }
}
