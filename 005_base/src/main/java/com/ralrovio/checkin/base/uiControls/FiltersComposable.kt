package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Instant

/**
 * Shows a "from" and a "to" date field above an optional error line. The order of the two dates is
 * not checked here; the caller decides what goes in errorMessage, and an empty string hides the
 * error line.
 */
@Composable
fun DateRangeFilterComposable(fromDate: Instant?, toDate: Instant?, onFromChange: (Instant) -> Unit, onToChange: (Instant) -> Unit, errorMessage: String) {
    // These states are created on each call rather than remembered, so every recomposition starts
    // again from fromDate and toDate.
    val from = mutableStateOf(fromDate)
    val to = mutableStateOf(toDate)

    Column(
        Modifier.padding(start = 15.dp, top = 20.dp, end = 15.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // As the only weighted child in its row, this column takes the whole row width
            // whatever the weight value.
            Column(
                modifier = Modifier.height(40.dp).weight(1.5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DateField(
                    value = from.value,
                    label = stringResource(MR.strings.filter_date_from),
                    onDateChange = remember(onFromChange, from) {
                        { date ->
                            from.value = date
                            // The local state is set before the callback, so the field shows the
                            // picked date even before the caller passes it back.
                            onFromChange(date)
                        }
                    },
                    textStyle = TextStyle(fontSize = 12.sp, lineHeight = 18.sp),
                    underlineSize = 1.dp,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.height(40.dp).weight(1.5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DateField(
                    value = to.value,
                    label = stringResource(MR.strings.filter_date_to),
                    onDateChange = remember(onToChange, to) {
                        { date ->
                            to.value = date
                            onToChange(date)
                        }
                    },
                    textStyle = TextStyle(fontSize = 12.sp, lineHeight = 18.sp),
                    underlineSize = 1.dp,
                )
            }
        }
        // Without an error, the spacer below keeps space under the fields where the message would
        // go.
        if(errorMessage.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(5.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = errorMessage,
                    color = Color.Red,
                    fontSize = 10.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.bold,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }else{
            //used as a vertical space
            Spacer(Modifier.height(15.dp))
        }
    }
}
