package com.ralrovio.checkin.base.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.VerifyPhoneNumberCode

/**
 * Six one-digit boxes for a verification code. Typing a digit moves to the next box, Backspace in
 * an empty box goes back, a pasted code fills the boxes from the one pasted into, and Enter calls
 * [onVerifyIfAllowed]. The first box's focus requester goes to [onFocusRequesterChange].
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
    val focus = remember { List(6) { FocusRequester() } }
    LaunchedEffect(Unit) { onFocusRequesterChange(focus[0]) }
    fun update(from: Int, typed: String) {
        val next = digits.toMutableList()
        typed.forEachIndexed { i, c -> if (from + i < 6) next[from + i] = c.toString() }
        if (typed.isEmpty()) next[from] = ""
        onCodeChange(VerifyPhoneNumberCode(next[0], next[1], next[2], next[3], next[4], next[5]))
        if (typed.isNotEmpty()) focus[minOf(from + typed.length, 5)].requestFocus()
    }
    Row(modifier = Modifier.widthIn(min = mainWidth), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        digits.forEachIndexed { index, digit ->
            Box(
                modifier = Modifier.size(digitInputWidth, digitInputHeight)
                    .background(inputBackGroundColor, RoundedCornerShape(8.dp))
                    .border(1.dp, Color(0xFFC1C1C1), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                BasicTextField(
                    value = digit,
                    onValueChange = { new ->
                        val typed = new.filter { it.isDigit() }.let { if (it.length == 2 && it.startsWith(digit)) it.drop(1) else it }
                        update(index, typed)
                    },
                    singleLine = true,
                    textStyle = TextStyle(fontSize = 28.sp, fontFamily = Roboto.regular, color = Color(0xFF434343), textAlign = TextAlign.Center),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.width(digitInputWidth).focusRequester(focus[index]).onPreviewKeyEvent { e ->
                        if (e.type != KeyEventType.KeyDown) false
                        else if (e.key == Key.Backspace && digit.isEmpty() && index > 0) { focus[index - 1].requestFocus(); true }
                        else if (e.key == Key.Enter) { onVerifyIfAllowed(); true }
                        else false
                    }
                )
            }
        }
    }
}
