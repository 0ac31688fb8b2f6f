package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

// Row of yes/no questions about liquids, past repairs and, optionally, a cracked back glass,
// separated by vertical dividers.
@Composable
fun LiquidsAndRepairedAndCrackedComposable(
    checkInForm: CheckInForm,
    enabled: Boolean,
    showBackGlassCracked: Boolean = true,
    onFormChange: ((CheckInForm) -> Unit)? = null
) {
    // The first value of each item is the key that answers and callbacks compare against, so it
    // must stay "Yes"/"No" whatever the localized text shows.
    val answers = mutableListOf(
        StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes)),
        StringItem("No", stringResource(MR.strings.checkins_device_manual_form_no))
    )

    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null answer maps to an empty key that matches neither option, so nothing shows as
            // selected until the user picks one.
            val answer: String = when (checkInForm.wasDeviceInContactWithLiquids) {
                true -> "Yes"
                false -> "No"
                else -> ""
            }
            // Only the first character is title-cased; the rest of the localized text stays as it
            // is.
            val buttonLabel = stringResource(MR.strings.checkins_device_manual_contact_liquids).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

            CheckInFormButtonSelector(
                answer = answer,
                label = buttonLabel + "*",
                answers = answers,
                enabled = enabled
            ) {
                // Any key other than "Yes" is stored as false. The form is copied rather than
                // changed, and with no callback a tap changes nothing.
                onFormChange?.invoke(
                    checkInForm.copy(wasDeviceInContactWithLiquids = it == "Yes")
                )
            }
        }

        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalDividerUI(height = 70.dp)
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val warrantyAnswer: String = when (checkInForm.wasDevicePreviouslyRepaired) {
                true -> "Yes"
                false -> "No"
                else -> ""
            }
            val warrantyLabel = stringResource(MR.strings.checkins_device_manual_previously_repaired).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

            CheckInFormButtonSelector(
                answer = warrantyAnswer,
                label = warrantyLabel + "*",
                answers = answers,
                enabled = enabled,
                labelWidth = 152.dp,
                labelEndPadding = 24.dp
            ) {
                onFormChange?.invoke(
                    checkInForm.copy(wasDevicePreviouslyRepaired = it == "Yes")
                )
            }
        }

        // When hidden, both the divider and the question are left out, and isBackGlassCracked
        // keeps whatever value the form already had.
        if(showBackGlassCracked) {
            Column(
                modifier = Modifier.padding(start = 15.dp, end = 19.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                VerticalDividerUI(70.dp)
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The label width and end padding differ from the previous question's 152.dp and
                // 24.dp.
                CheckInFormButtonSelector(
                    answer = if (checkInForm.isBackGlassCracked == null) "" else if (checkInForm.isBackGlassCracked == true) "Yes" else "No",
                    label = stringResource(MR.strings.checkins_device_manual_glass_cracked).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                    answers = answers,
                    enabled = enabled,
                    labelWidth = 124.dp,
                    labelEndPadding = 10.dp
                ) {
                    onFormChange?.invoke(
                        checkInForm.copy(isBackGlassCracked = it == "Yes")
                    )
                }
            }
        }
    }

}
