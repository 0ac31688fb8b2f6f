package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.StoreHolidayHour
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.IntItem

/**
 * A row is highlighted only when the selected week equals item.id, so a null week leaves every row
 * grey.
 */
@Composable
private fun HolidayRowItem(row: MutableState<StoreHolidayHour>, item: IntItem) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 7.5.dp, top = 9.5.dp, end = 7.5.dp, bottom = 9.5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The currently selected week is highlighted
        Text(
            text = item.text,
            modifier = Modifier.padding(start = 8.dp),
            color = if(row.value.week == null || row.value.week != item.id) Color(0xFF4D4D4D)
            else Color(0xFF626FF5),
            fontSize = 14.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular, textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
    }
}
private fun selectHolidayWeek(row: MutableState<StoreHolidayHour>, item: IntItem) {
    // A new copy is assigned instead of changing the held value in place, so the state write is
    // observed and every row reading row.value recomposes with the new highlight.
    row.value = row.value.copy(week = item.id)
}
