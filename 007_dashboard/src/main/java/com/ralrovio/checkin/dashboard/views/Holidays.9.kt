package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.IntItem
import dev.icerock.moko.resources.compose.stringResource

// Lays out one holiday row: the item's text on the left and a "used" label with a lock icon on the right.
@Composable
private fun holidayRowContent(item: IntItem) {
    // fillMaxSize with SpaceBetween pushes the text column to the start edge and the "used" column
    // to the end edge, inside 7.5dp side and 9.5dp top/bottom insets.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = 7.5.dp,
                top = 9.5.dp,
                end = 7.5.dp,
                bottom = 9.5.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column {
            // One line with ellipsis, so long holiday text is cut off instead of wrapping and
            // changing the row height.
            Text(
                text = item.text,
                modifier = Modifier.padding(
                    start = 8.dp
                ),
                fontSize = 14.sp,
                color = Color(0XFFC1C1C1),
                fontWeight = FontWeight(500),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // This 8dp plus the label's own 8dp start padding leaves 16dp before "used" when the two
        // columns meet.
        Column(
            modifier = Modifier.padding(
                start = 8.dp
            )
        ) {
            // Centering vertically lines up the 14sp label with the 16dp icon.
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = stringResource(MR.strings.used),
                        modifier = Modifier.padding(
                            start = 8.dp
                        ),
                        fontSize = 14.sp,
                        color = Color(0XFFC1C1C1),
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Left,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Column {
                    // Fit scales the SVG to fit inside the fixed 16x16dp box without changing its
                    // aspect ratio.
                    Image(
                        painter = svgResource("icons/lock.svg"),
                        contentDescription = "",
                        modifier = Modifier.width(16.dp).height(16.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }

    }
}
