package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

// The "other" row of the multiple selector: an icon, a caption that changes colour
// with focus, and a surface holding the comment field.
@Composable
private fun manualTestFormMultipleSelectorV2OtherRow(
    isFocused: MutableState<Boolean>,
    otherText: String,
    enabled: Boolean,
    otherValue: String,
    otherPlaceHolder: String,
    nextFieldFocused: FocusRequester,
    onCommentChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>
) {
    // Icon, caption and field are centred vertically against each other. The top padding separates
    // this row from the options above it.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .padding(top = 19.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 24.dp, bottom = 20.dp)
        ) {
            // FillHeight scales the icon to fit the available height while keeping its aspect
            // ratio.
            Image(
                painter = svgResource(
                    id = "icons/otherRow.svg"
                ),
                contentDescription = "",
                contentScale = ContentScale.FillHeight
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 19.dp)
        ) {
            // Reading isFocused.value here makes the caption recompose whenever the comment field
            // gains or loses focus. It shows the accent colour while focused and dark grey
            // otherwise.
            Text(
                text = otherText,
                color = (
                        if (isFocused.value) {
                            Color(0xFF626FF5)
                        } else {
                            Color(0xFF434343)
                        }
                        ),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 43.dp)
        ) {
            Surface(
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                shape = RoundedCornerShape(12.dp),
            ) {
                // The arguments are positional, so they must stay in the order the content
                // function declares them. The same isFocused state and focus requester are handed
                // down, so focus changes inside the field reach this row.
                manualTestFormMultipleSelectorV2Content(
                    enabled,
                    otherValue,
                    otherPlaceHolder,
                    nextFieldFocused,
                    onCommentChange,
                    isFocused,
                    otherFocusRequester
                )
            }
        }
    }
}
