package com.ralrovio.checkin.base.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.VerifyPhoneNumberCode

/**
 * Six one-digit boxes for a verification code, typed into one field (so digits typed quickly all land, in order): each
 * digit fills the next box, Backspace clears the last one, a pasted code fills the boxes, and Enter calls
 * [onVerifyIfAllowed]. While the field has focus the box the next digit goes to is outlined. Its focus requester
 * goes to [onFocusRequesterChange].
 */
@Composable
fun VerifyPhoneNumberForm(
    code: VerifyPhoneNumberCode,
    mainWidth: Dp = 400.dp,
    inputBackGroundColor: Color = Color.White,
    digitInputWidth: Dp = 56.dp,
    digitInputHeight: Dp = 64.dp,
    onVerifyIfAllowed: () -> Unit = {},
    onFocusRequesterChange: (FocusRequester) -> Unit = {},
    onCodeChange: (VerifyPhoneNumberCode) -> Unit,
) {
    val digits = listOf(code.digit1, code.digit2, code.digit3, code.digit4, code.digit5, code.digit6)
    val typed = digits.joinToString("")
    val focus = remember { FocusRequester() }
    var focused by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { onFocusRequesterChange(focus) }
    BasicTextField(
        // The cursor is always after the last digit, wherever a click puts it: Backspace clears the last box, a digit fills the next.
        value = TextFieldValue(typed, TextRange(typed.length)),
        onValueChange = { new ->
            val next = new.text.filter { it.isDigit() }.take(6).map { it.toString() }.let { it + List(6 - it.size) { "" } }
            onCodeChange(VerifyPhoneNumberCode(next[0], next[1], next[2], next[3], next[4], next[5]))
        },
        singleLine = true,
        // The typed text itself stays hidden (the boxes show it).
        textStyle = TextStyle(fontSize = 1.sp, color = Color.Transparent),
        cursorBrush = SolidColor(Color.Transparent),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.widthIn(min = mainWidth).focusRequester(focus).onFocusChanged { focused = it.isFocused }.onPreviewKeyEvent { e ->
            if (e.type == KeyEventType.KeyDown && e.key == Key.Enter) { onVerifyIfAllowed(); true } else false
        },
        decorationBox = { field ->
            Box {
                Box(Modifier.size(0.dp)) { field() }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    digits.forEachIndexed { index, digit ->
                        val next = focused && index == minOf(typed.length, 5)
                        Box(
                            modifier = Modifier.size(digitInputWidth, digitInputHeight)
                                .background(inputBackGroundColor, RoundedCornerShape(8.dp))
                                .border(if (next) 2.dp else 1.dp, if (next) Color(0xFF626FF5) else Color(0xFFC1C1C1), RoundedCornerShape(8.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(digit, style = TextStyle(fontSize = 28.sp, fontFamily = Roboto.regular, color = Color(0xFF434343), textAlign = TextAlign.Center))
                        }
                    }
                }
            }
        }
    )
}
