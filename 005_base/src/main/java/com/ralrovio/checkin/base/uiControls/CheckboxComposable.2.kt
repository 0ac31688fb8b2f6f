package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

// A checkbox with a text label placed beside it in a row.
@Composable
fun CheckboxTextUI(
    checked: Boolean,
    nextFocusRequester: FocusRequester? = null,
    text: String,
    l: TextUnit = 13.sp,
    onCheckedChange: ((Boolean) -> Unit)?
) {


    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically

    ) {
        // This 10dp end padding is the only gap between box and label.
        Column(
            modifier = Modifier.padding(end = 10.dp)
        ) {
            // Focus and the change callback go only to the checkbox, and a null onCheckedChange is
            // passed on as is.
            CheckboxUI(
                checked = checked,
                nextFocusRequester = nextFocusRequester,
                onCheckedChange = onCheckedChange
            )
        }

        Column(

        ) {
            // The label has no click handler, so tapping the text never toggles the box. Its size
            // comes from l, 13.sp unless given.
            Text(
                text = text,
                color = Color(0xFF777777),
                fontSize = l,
                fontWeight = FontWeight.Medium,
                fontFamily = Roboto.regular,
            )

        }


    }
}
