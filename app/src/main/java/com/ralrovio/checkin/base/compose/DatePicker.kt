/*
 * Shows a modal calendar dialog for picking a day, converting between an Instant and a calendar
 * date in the device's time zone. The given Instant becomes the preselected local date, and the
 * chosen date is returned through onSelectDate as the start of that day in the same zone. Cancel
 * and close requests both call onClose.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.vanpra.composematerialdialogs.MaterialDialog
import com.vanpra.composematerialdialogs.MaterialDialogProperties
import com.vanpra.composematerialdialogs.datetime.date.DatePickerDefaults
import com.vanpra.composematerialdialogs.datetime.date.datepicker
import com.vanpra.composematerialdialogs.rememberMaterialDialogState
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

@Composable
fun DatePicker(
    value: Instant,
    onClose: () -> Unit,
    onSelectDate: (Instant) -> Unit
) {
    // The state starts as shown, so the dialog opens as soon as this composable enters
    // composition.
    val dialogState = rememberMaterialDialogState(true)
    MaterialDialog(
        dialogState = dialogState,
        buttons = {
            positiveButton(stringResource(MR.strings.base_datepicker_ok))
            negativeButton(stringResource(MR.strings.base_datepicker_cancel), onClick = onClose)
        },
        properties = MaterialDialogProperties(
            title = stringResource(MR.strings.base_datepicker_title),
            size = DpSize(400.dp, 505.dp),
            resizable = false
        ),
        onCloseRequest = { onClose.invoke() },
        backgroundColor = Color.White
    ) {
        val title = stringResource(MR.strings.date_picker_select_date)
        // Only the date is kept, so an Instant at 23:30 on 5 March local time preselects 5 March.
        val currentDate = value.toLocalDateTime(TimeZone.currentSystemDefault()).date
        datepicker(
            initialDate = currentDate,
            title = title,
            colors = DatePickerDefaults.colors(
                headerTextColor = Color.White,
                calendarHeaderTextColor = Color(0xFF777777),
                dateActiveTextColor = Color.White,
                dateInactiveBackgroundColor = Color.White,
                dateInactiveTextColor = Color.Black
            )
        ) {
            // Uses the same zone as above so dates round-trip, but the original time of day is
            // lost: picking 5 March returns local midnight of 5 March.
            val selectedDate = it.atStartOfDayIn(TimeZone.currentSystemDefault())
            onSelectDate(selectedDate)
        }
    }
}
