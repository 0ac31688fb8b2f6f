package com.ralrovio.checkin.diagnostic.manualTestForms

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

// Row for the "other" option: an icon, its label and a rounded surface with the option's content.
@Composable
private fun checkInManualTestFormOtherOption(
    otherText: String,
    otherValue: MutableState<String>,
    enabled: Boolean,
    placeholder: String,
    nextFieldFocused: FocusRequester,
    focusManager: FocusManager,
    onDeviceChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>
) {
    // Offsets this row 19dp below whatever sits above it in the form.
    Row(
        modifier = Modifier.padding(top = 19.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.padding(start = 52.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // FillHeight scales the icon to the available height while keeping its aspect ratio,
            // so its width follows from its height.
            Image(
                painter = svgResource("icons/otherRow.svg"),
                contentDescription = "",
                contentScale = ContentScale.FillHeight
            )
        }
        //Option name
        Column(
            modifier = Modifier.padding(start = 33.dp, end = 58.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = otherText,
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The content color equals the background, so any child relying on the default
                // content color would not be visible and must set its own colors.
                Surface(
                    modifier = Modifier.padding(end = 65.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // All of the option's state, enable flag, placeholder and focus wiring pass
                    // through unchanged; this row only adds layout around the selector.
                    checkInManualTestFormButtonSelectorLambda(
                        otherValue, enabled,
                        placeholder, nextFieldFocused, focusManager,
                        onDeviceChange, otherFocusRequester
                    )
                }
            }
        }
    }
}
