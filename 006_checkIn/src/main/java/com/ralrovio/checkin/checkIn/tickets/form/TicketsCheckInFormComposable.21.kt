package com.ralrovio.checkin.checkIn.tickets.form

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

object TicketsCheckInFormComposableKt {
    // Row for the "other" option of the multiple selector: an icon, a text label
    // and a rounded surface that holds the free-text field.
    @Composable
    private fun multipleSelectorLambda(
        isFocused: MutableState<Boolean>,
        otherText: String,
        enabled: Boolean,
        otherValue: String,
        otherPlaceHolder: String,
        nextFieldFocused: FocusRequester,
        onCommentChange: (String) -> Unit,
        otherFocusRequester: MutableState<FocusRequester>
    ) {
        Row(
            modifier = Modifier.padding(top = 19.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Column(
                modifier = Modifier.padding(start = 24.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // FillHeight scales the icon to the available height and keeps its aspect ratio,
                // so its width follows from the row's height.
                Image(
                    painter = svgResource("icons/otherRow.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight
                )
            }
            Column(
                modifier = Modifier.padding(start = 19.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The label colour is read from the same isFocused state handed to the input
                // below, so any change the input makes to it recolours this label on the next
                // recomposition.
                Text(
                    text = otherText,
                    color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.padding(start = 43.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // isFocused and otherFocusRequester are passed as MutableState holders rather
                    // than plain values, so writes made inside the input are visible to this row
                    // and to other readers of the same holders.
                    multipleSelectorOtherInput(
                        enabled = enabled,
                        otherValue = otherValue,
                        otherPlaceHolder = otherPlaceHolder,
                        nextFieldFocused = nextFieldFocused,
                        onCommentChange = onCommentChange,
                        otherFocusRequester = otherFocusRequester,
                        isFocused = isFocused
                    )
                }
            }

        }
    }
}
