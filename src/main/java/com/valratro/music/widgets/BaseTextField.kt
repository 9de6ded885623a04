/*
 * Wraps BasicTextField so that each edit is filtered by an InputType rule before it reaches
 * onValueChanged. Number keeps digits up to a length, Text caps the length, and Decimal keeps one
 * dot and limits the digits after it. The field holds no text of its own, so the caller must store
 * the filtered string and pass it back as value. The modifier chain clips, paints, borders, pads
 * and sizes the field, and can request focus once after layout and then show or hide the soft
 * keyboard. The decoration box places an optional leading icon, a hint shown only while value is
 * empty, the editable text, and a trailing icon that clears the value.
 */
package com.valratro.music.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratro.music.R
import com.valratro.music.extensions.clickableWithoutIndication
import com.valratro.music.ui.theme.FFA4A4A5
import com.valratro.music.ui.theme.customColorTheme

import kotlinx.coroutines.launch

/**
 * keyboardOptions is built from keyboardType and imeAction only by default, so passing
 * keyboardOptions explicitly makes those two parameters ignored; the default inputType
 * Text(Int.MAX_VALUE) never truncates anything.
 */
@Composable
fun BaseTextField(
    modifier: Modifier = Modifier
        .fillMaxWidth(),
    value: String = "",
    textStyle: TextStyle = TextStyle(color = customColorTheme.current.blackAndWhite, fontSize = 16.sp),
    hintTextStyle: TextStyle = TextStyle(color = FFA4A4A5, fontSize = 16.sp),
    heightMode: HeightMode = HeightMode.HEIGHT(30.dp),
    horizontalPadding: Dp = 14.dp,
    hint: String = "请输入或扫描",
    borderShape: Shape = RoundedCornerShape(0.dp),
    borderColor: Color = Color.Transparent,
    borderWidth: Dp = 0.dp,
    solidColor: Color = Color.Transparent,
    cursorBrush: Brush = SolidColor(customColorTheme.current.blackAndWhite),
    leadingIcon: Painter? = painterResource(R.drawable.ic_search),
    leadingIconIsShow:Boolean =true,
    trailingIcon: Painter? = null,
    focusRequester: FocusRequester = FocusRequester(),
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Search,
    paddingStart: Dp = 10.dp,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions(
        keyboardType = keyboardType,
        imeAction = imeAction
    ),
    needRequester: Boolean = false,
    needHideSoftWare: Boolean = false,
    inputType: InputType = InputType.Text(Int.MAX_VALUE),
    onFocusChanged: (FocusState) -> Unit = {},
    singleLine: Boolean = true,
    onDone: () -> Unit = {},
    onValueChanged: (String) -> Unit = {}
) {
    // The controller can be null, which is why every hide and show call below uses a safe call.
    val controller = LocalSoftwareKeyboardController.current
    val coroutineScope = rememberCoroutineScope()
    // Focus is requested automatically only once
    var needRequest by rememberSaveable { mutableStateOf(true) }
    // Every IME action routes to the same onDone, so whichever imeAction is configured triggers
    // the callback.
    val keyboardActions = KeyboardActions(
        onGo = { onDone() },
        onDone = { onDone() },
        onNext = { onDone() },
        onPrevious = { onDone() },
        onSearch = { onDone() },
        onSend = { onDone() }
    )

    BasicTextField(
        value = value,
        onValueChange = {
            when (inputType) {
                is InputType.Number -> {
                    // Non-digits are dropped first, so "a12b345" becomes "12345" before the length
                    // check.
                    var text = ""
                    it.forEach { char ->
                        if (char.isDigit()) {
                            text += char
                        }
                    }
                    if (text.length <= inputType.length) {
                        onValueChanged(text)
                    } else {
                        // leading keeps the first digits and otherwise the last: "12345" with
                        // length 3 gives "123" or "345".
                        if (inputType.leading) {
                            val result = text.substring(0, inputType.length)
                            onValueChanged(result)
                        } else {
                            val result = text.substring(
                                startIndex = text.length - inputType.length,
                                endIndex = text.length
                            )
                            onValueChanged(result)
                        }
                    }
                }

                is InputType.Text -> {
                    // Text is cut to its first length characters, so pasting past the limit keeps
                    // the start of the paste.
                    if (it.length <= inputType.length) {
                        onValueChanged(it)
                    } else {
                        val result = it.substring(0, inputType.length)
                        onValueChanged(result)
                    }
                }

                is InputType.Decimal -> {
                    var text = ""
                    // Keep digits and a single '.' that is not the first character
                    it.forEachIndexed { index, s ->
                        val isOk = if (s.isDigit()) {
                            true
                        } else if (s == '.') {
                            // index is the position in the raw input, not in the filtered text, so
                            // a dot typed first is dropped (".5" gives "5") and any later dot is
                            // skipped ("1.2.3" gives "1.23").
                            text.count { c -> c == '.' } == 0 && index != 0
                        } else {
                            false
                        }
                        if (isOk) {
                            text += s
                        }
                    }
                    if (text.contains(".")) {
                        var temp = ""
                        // When the dot is the last character, temp stays empty, so "3." passes
                        // through unchanged and the user can keep typing decimals.
                        if (text.indexOf(".") < text.length - 1) {
                            temp = text.substring(
                                startIndex = text.indexOf(".") + 1,
                                endIndex = text.length
                            )
                        }
                        // temp is the fraction part; with length 2, "3.1" is short enough to be
                        // sent as is.
                        if (temp.length <= inputType.length) {
                            onValueChanged(text)
                            // Leaves the onValueChange lambda so that the truncation below runs
                            // only when the fraction is too long.
                            return@BasicTextField
                        }
                        // With length 2, "3.14159" splits into "3." and "14", giving "3.14".
                        val decimalPoint = text.substring(0, text.indexOf(".") + 1)
                        val decimal = temp.substring(0, inputType.length)
                        onValueChanged(decimalPoint + decimal)
                    } else {
                        onValueChanged(text)
                    }
                }
            }
        },
        modifier = modifier
            .clip(borderShape)
            .focusRequester(focusRequester)
            .onFocusChanged{
                // The caller is told of every focus change, even those where the keyboard logic
                // below does nothing.
                onFocusChanged(it)
                if (it.isFocused && needRequest) {
                    coroutineScope.launch {
                        // needHideSoftWare keeps the keyboard closed on automatic focus, for
                        // example when input comes from a scanner rather than typing.
                        if (needHideSoftWare) {
                            controller?.hide()
                        } else {
                            controller?.show()
                        }
                    }

                }
            }
            .background(color = solidColor)
            .border(
                width = borderWidth,
                color = borderColor,
                shape = borderShape
            )
            .padding(horizontal = horizontalPadding)
            .onGloballyPositioned {
                // Focus is requested only after the field has been laid out, since a
                // FocusRequester must be attached before requestFocus; clearing needRequest stops
                // later layouts from stealing focus again.
                if (needRequester && needRequest) {
                    focusRequester.requestFocus()
                    needRequest = false
                }
            }.run {
                // HeightMode picks the height constraint, which is appended last so it applies
                // after clipping, border and horizontal padding.
                when (heightMode) {
                    is HeightMode.FillMaxSize -> {
                        this.fillMaxHeight()
                    }

                    is HeightMode.WrapContent -> {
                        this.wrapContentHeight()
                    }

                    is HeightMode.HEIGHT -> {
                        this.height(heightMode.height)
                    }
                }
            },
        enabled = enabled,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        visualTransformation = VisualTransformation.None,
        cursorBrush = cursorBrush,
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier.wrapContentWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both the flag and a non-null painter are needed; the icon is tinted with the
                // theme colour whatever the painter's own colours are.
                if(leadingIconIsShow){
                    leadingIcon?.let {
                        Image(
                            painter = it,
                            contentDescription = null,
                            modifier = Modifier.size(25.dp),
                            colorFilter = ColorFilter.tint(customColorTheme.current.blackAndWhite)
                        )
                    }
                }
                // The weight makes the text area take all width left between the two icons.
                Box(
                    modifier = Modifier
                        .weight(weight = 1f)
                        .padding(start = paddingStart)
                ) {
                    // The hint sits in the same Box as the text and vanishes once value is
                    // non-empty; basicMarquee scrolls a hint that is wider than the space.
                    if (hint.isNotEmpty() && value.isEmpty()) {
                        Text(
                            text = hint,
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .basicMarquee(
                                    iterations = Int.MAX_VALUE,
                                ),
                            color = hintTextStyle.color,
                            fontSize = hintTextStyle.fontSize,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    // innerTextField is the actual editable text, aligned to the same start-centre
                    // position as the hint so the two overlap.
                    Box(modifier = Modifier.wrapContentHeight().align(Alignment.CenterStart)) {
                        innerTextField()
                    }

                }
                // The trailing icon appears only while there is text; tapping it sends "" straight
                // to onValueChanged without going through the InputType filter.
                trailingIcon?.let {
                    if (value.isNotEmpty()) {
                        Image(
                            painter = it,
                            contentDescription = null,
                            modifier = Modifier
                                .size(25.dp)
                                .clickableWithoutIndication { onValueChanged("") },
                            colorFilter = ColorFilter.tint(customColorTheme.current.blackAndWhite)
                        )
                    }
                }
            }
        }
    )
}
