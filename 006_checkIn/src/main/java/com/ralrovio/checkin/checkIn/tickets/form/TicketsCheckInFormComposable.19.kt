package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem

// Lays out the "other" row of the button selector: an icon and a label, followed either by
// one selection button per option (button mode) or by a free-text field inside a surface.
@Composable
private fun CheckInFormButtonSelectorContent(
    buttonMode: Boolean,
    optionsButtonMode: List<StringItem>,
    isFocused: MutableState<Boolean>,
    moreDetailsIsFocused: Boolean,
    otherText: String,
    otherValue: MutableState<String>,
    enabled: Boolean,
    onFocus: (focused: Boolean) -> Unit,
    onDeviceChange: (value: String) -> Unit,
    toggle: MutableState<Boolean>,
    otherPlaceHolder: String,
    nextFieldFocused: FocusRequester,
    focusManager: FocusManager,
    otherFocusRequester: MutableState<FocusRequester>
) {
    // Button mode offers a fixed set of choices; otherwise the row takes free text in the same
    // position.
    if (buttonMode) {
        Row(
            modifier = Modifier
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = svgResource("icons/otherRow.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight,
                )
            }

            // A fixed 112dp label width makes the option buttons start at the same x whatever the
            // label length.
            Column(
                modifier = Modifier
                    .padding(start = 26.dp, end = 20.dp)
                    .width(112.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The label takes the accent colour while this row or the more-details field has
                // focus, and the default colour otherwise.
                Text(
                    text = otherText,
                    color = if (isFocused.value || moreDetailsIsFocused) Color(0xFF626FF5) else Color(
                        0xFF434343
                    ),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 18.sp
                )
            }

            // With an empty option list the row shows only the icon and label.
            optionsButtonMode.forEachIndexed { index, item ->
                Column(
                    modifier = Modifier
                        .padding(end = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Only the first option gets brandFirst. Buttons show as focused unless the
                    // more-details field holds focus.
                    ButtonSelection(
                        item = item,
                        selectedItem = otherValue.value,
                        enabled = enabled,
                        brandFirst = index == 0,
                        focused = !moreDetailsIsFocused,
                        onFocusChanged = remember(onFocus) {
                            { focused -> onFocus(focused); isFocused.value = focused; }
                        },
                        onSelect = remember(onDeviceChange) {
                            { value ->
                                toggle.value = false
                                // Clear toggle and store the value before notifying, so the
                                // callback runs with local state already updated. ButtonSelection
                                // reads otherValue.value as selectedItem, so the chosen button
                                // shows as selected on the next recomposition.
                                otherValue.value = value
                                onDeviceChange(value)
                            }
                        })
                }
            }
        }
    } else {
        // Text mode uses wider start padding and leaves the label width free, so the field sits
        // after a label of any length.
        Row(
            modifier = Modifier
                .padding(top = 19.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 52.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = svgResource("icons/otherRow.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight,
                )
            }

            Column(
                modifier = Modifier
                    .padding(start = 33.dp, end = 21.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = otherText,
                    color = if (isFocused.value || moreDetailsIsFocused) Color(0xFF626FF5) else Color(
                        0xFF434343
                    ),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.light,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 18.sp
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Surface(
                    modifier = Modifier
                        .padding(end = 65.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // The field gets nextFieldFocused and focusManager so it can pass focus on
                    // when input is done.
                    checkInFormButtonSelectorOtherField(
                        otherValue = otherValue,
                        otherPlaceHolder = otherPlaceHolder,
                        enabled = enabled,
                        nextFieldFocused = nextFieldFocused,
                        focusManager = focusManager,
                        onDeviceChange = onDeviceChange,
                        otherFocusRequester = otherFocusRequester
                    )
                }
            }
        }
    }
}
