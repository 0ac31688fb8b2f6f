package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.CircleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

// Content of a batch status entry: a coloured circle beside the status name.
@Composable
private fun BatchStatusDdlItemContent(status: BatchStatus) {
    // Padding comes before width here, so the content is exactly 168dp wide and the whole item
    // takes 188dp.
    Row(
        modifier = Modifier
            .padding(10.dp)
            .width(168.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.padding(end = 5.dp)
        ){
            CircleComposable(16.dp,Color(status.color))
        }
        Column(
        ){
            // Single line with ellipsis: after the 16dp circle and 5dp gap, a long name is cut to
            // about 147dp instead of wrapping and growing the row.
            Text(
                text = status.name,
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontSize = 13.sp,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
        }
    }
}
