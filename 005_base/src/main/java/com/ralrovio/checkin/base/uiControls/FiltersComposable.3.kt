package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.DatePicker
import com.ralrovio.checkin.base.toDateString
import com.ralrovio.checkin.base.util.Roboto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

// A labelled date field with a clear button, the formatted date text,
// and a calendar picker that opens on demand.
@Composable
fun DateField(
    value: Instant?,
    label: String? = null,
    textStyle: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = Roboto.light,
        lineHeight = 24.sp
    ),
    labelWidth: Dp = 60.dp,
    clearText: String = "Reset",
    placeHolder: String = "",
    iconSize: Dp = 25.dp,
    onValueChange: (Instant?) -> Unit,
    iconRight: Boolean = true,
    buttonBorder: BorderStroke? = BorderStroke(1.dp, Color(0xFFE0E0E0)),
    buttonFocusedBorder: BorderStroke? = BorderStroke(1.dp, Color(0xFF626FF5)),
    withDropdownIcon: Boolean = false,
    calendarWidth: Dp = 180.dp,
    spacing: Dp = 7.dp
) {
    val onShowDatePicker = remember { mutableStateOf(false) }
    val dateString = value?.toDateString() ?: ""
    val date = remember { mutableStateOf(dateString) }
    // Overwritten on every recomposition so the remembered state follows the current value;
    // without this it would keep the string from the first composition.
    date.value = dateString

    // format the date
    val formattedDate by produceState(initialValue = "", value) {
        // perform the formatting on the IO dispatcher
        this.value = withContext(Dispatchers.IO) {
            // Rerun whenever value changes; until it finishes, formattedDate stays "" and the
            // field shows no formatted text.
            formatInstant(value)
        }
    }
    val calendarWidthInternal = calendarWidth
    Column(modifier = Modifier.fillMaxWidth()) {

        if (label != null) {
            Row(
                modifier = Modifier
                    .padding(start = 5.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier
                        .height(30.dp)
                        .padding(bottom = 5.dp),
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text(
                        label,
                        color = Color(0xFF434343),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        lineHeight = 23.sp
                    )
                }
                // The clear button appears only when the current value yields a non-blank date
                // string.
                if (date.value.isNotBlank())
                    Column(
                        modifier = Modifier
                            .height(30.dp)
                            .padding(bottom = 5.dp),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Keyed on onValueChange so the same click lambda is reused until the
                        // callback changes; clearing reports null to the caller.
                        LinkButtonComposable(
                            onClick = remember(onValueChange) { { onValueChange(null) } },
                            text = clearText,
                            enabled = true,
                            style = TextStyle(
                                color = Color(0xFF777777),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500
                            )
                        )
                    }
            }
        }
        // date and onShowDatePicker are passed as MutableState objects, so DateFieldBody shares
        // the same state this function reads.
        DateFieldBody(
            textStyle,
            labelWidth,
            calendarWidthInternal,
            date,
            iconSize,
            placeHolder,
            onShowDatePicker,
            iconRight,
            formattedDate,
            buttonBorder,
            buttonFocusedBorder,
            withDropdownIcon,
            spacing
        )
        // 1dp anchor box that hosts the date picker
        Box(
            modifier = Modifier.size(1.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The picker is composed only while the flag is true, and it leaves composition once
            // the flag is cleared.
            if (onShowDatePicker.value) {
                // With no value, the picker opens on the current instant.
                val initialDate = (value ?: Clock.System.now())
                // Needs no key because onShowDatePicker is itself remembered and is always the
                // same state object.
                val onDismiss = remember { { onShowDatePicker.value = false } }
                val onDateSelected =
                    remember(onValueChange) {
                        { it: Instant ->
                            onValueChange(it)
                            // The selection is reported before the picker is closed.
                            onShowDatePicker.value = false
                        }
                    }

                DatePicker(
                    initialDate = initialDate,
                    onDismiss = onDismiss,
                    onDateSelected = onDateSelected
                )
            }
        }
    }
}
