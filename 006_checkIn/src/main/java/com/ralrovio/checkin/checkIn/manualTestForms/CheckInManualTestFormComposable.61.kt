package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.Image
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

// Row of the multiple selector for the free-text "other" option: icon, label and the input surface.
@Composable
private fun manualTestFormMultipleSelectorOtherRow(
    otherText: String,
    otherValue: MutableState<Any?>,
    enabled: Boolean,
    maxLength: Int,
    onOptionChange: (Any?, Any?) -> Unit
) {
    Row(
        modifier = Modifier.padding(top = 19.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 20dp bottom padding counts toward this column's height, and the row centres that
        // height vertically. So the icon sits 10dp above the row's centre line, not level with the
        // label.
        Column(modifier = Modifier.padding(start = 24.dp, bottom = 20.dp)) {
            Image(
                painter = svgResource("icons/otherRow.svg"),
                contentDescription = "",
                contentScale = ContentScale.FillHeight
            )
        }
        Column(modifier = Modifier.padding(start = 19.dp)) {
            Text(
                text = otherText,
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        Column(modifier = Modifier.padding(start = 43.dp)) {
            Row {
                // The content color matches the fill. Any child that uses the default content
                // color is drawn in the surface's own color, so visible text inside must set its
                // own color.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // The shared state, enabled flag, length limit and change callback go straight
                    // to the input.
                    manualTestFormMultipleSelectorOtherOption(otherValue, enabled, maxLength, onOptionChange)
                }
            }
        }
    }
}
