package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Lays out the liquids and previously-repaired questions side by side,
// with a vertical divider between them.
@Composable
fun checkInManualTestFormLiquidsAndRepairedComposable(
    wasDeviceInContactWithLiquids: String,
    wasDevicePreviouslyRepaired: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Both questions share these options. Item values stay fixed "Yes"/"No" while titles follow
    // the device locale.
    val formBooleanOptions =
        mutableListOf(
            StringItem(
                item = "Yes",
                title = stringResource(MR.strings.checkins_device_manual_form_yes),
            ),
            StringItem(
                item = "No",
                title = stringResource(MR.strings.checkins_device_manual_form_no),
            ),
        )
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the first character is title-cased, and only when it is lowercase, so "contact
            // with liquids" becomes "Contact with liquids*". An asterisk is always appended.
            val liquidsTitle =
                stringResource(MR.strings.checkins_device_manual_contact_liquids).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*"
            // The callback is remembered per model and manualTest, so the selector gets the same
            // lambda across recompositions until either changes.
            CheckInManualTestFormButtonSelector(
                preselectedItem = wasDeviceInContactWithLiquids,
                title = liquidsTitle,
                items = formBooleanOptions,
                onSelected =
                    remember(model, manualTest) {
                        { selected: String ->
                            checkInManualTestFormLiquidsSelected(model, manualTest, selected)
                        }
                    },
                isEnabled = enabled,
            )
        }
        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The divider has a fixed 70.dp height and does not stretch to the row.
            VerticalDividerUI(70.dp)
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Uses the same first-letter capitalization and trailing asterisk as the liquids
            // title.
            val repairedTitle =
                stringResource(MR.strings.checkins_device_manual_previously_repaired).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*"
            // Only this right-hand selector sets extra top and bottom padding. The liquids column
            // keeps the selector's defaults.
            CheckInManualTestFormButtonSelector(
                preselectedItem = wasDevicePreviouslyRepaired,
                title = repairedTitle,
                items = formBooleanOptions,
                onSelected =
                    remember(model, manualTest) {
                        { selected: String ->
                            checkInManualTestFormRepairedSelected(model, manualTest, selected)
                        }
                    },
                isEnabled = enabled,
                paddingBottom = 152.dp,
                paddingTop = 24.dp,
            )
        }
    }
}
