package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.getDayString
import com.ralrovio.checkin.base.util.Roboto

// Draws one day's checkbox and its day label.
@Composable
fun StoreHoursCopyRow(day: Int, value: Boolean, onCheck: () -> Unit) {

    val dayString = getDayString(day)
    val checkedState = remember { mutableStateOf(value) }
    // Reassigned on every recomposition so the box always shows the caller's current value;
    // remember alone would keep only the first value passed.
    checkedState.value = value

    Row(verticalAlignment = Alignment.CenterVertically) {
        Column {
            // The new checked flag is ignored and the row never toggles itself, so the box changes
            // only when the caller passes a different value.
            CheckboxUI(
                checked = checkedState.value,
                checkboxSize = 24.dp,
                onCheckedChange = {
                    onCheck()
                })
        }

        Column {
            Text(
                dayString,
                color = Color(0xFF434343),
                fontSize = 13.sp,
                fontStyle = FontStyle.Normal,
                fontFamily = Roboto.light,
                fontWeight = FontWeight(400),
                letterSpacing = -0.16.sp,
                lineHeight = 11.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
