package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Lays out the liquids, previously repaired and cracked glass questions as a row of
// Yes/No selectors separated by vertical dividers.
@Composable
fun checkInManualTestFormLiquidsAndRepairedAndCrackedComposable(
    wasDeviceInContactWithLiquids: String,
    wasDevicePreviouslyRepaired: String,
    backGlassCracked: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    // One list serves all three selectors. Each item pairs a fixed "Yes"/"No" string with its
    // localized label, so the values passed back stay the same in every locale. The list is
    // rebuilt on every recomposition because it is not remembered.
    val options = mutableListOf(
        StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes)),
        StringItem("No", stringResource(MR.strings.checkins_device_manual_form_no))
    )
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The label upper-cases the first character of the localized text and appends "*". For
            // example, "contact with liquids" becomes "Contact with liquids*". Text that already
            // starts with a capital or a non-letter is left as is.
            CheckInManualTestFormButtonSelector(
                selectedValue = wasDeviceInContactWithLiquids,
                labelOption = "${stringResource(MR.strings.checkins_device_manual_contact_liquids)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }}*",
                options = options,
                enabled = enabled,
                select = { option ->
                    model?.checkInTestWasDeviceContactWithLiquidsWithoutTextChanged(manualTest, option)
                }
            )
        }


        // This column holds the 70.dp divider, with 15.dp padding before it and 19.dp after. The
        // same spacing appears between the second and third questions.
        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalDividerUI(70.dp)
        }


        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            CheckInManualTestFormButtonSelector(
                selectedValue = wasDevicePreviouslyRepaired,
                labelOption = "${stringResource(MR.strings.checkins_device_manual_previously_repaired)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }}*",
                options = options,
                enabled = enabled,
                maxWidth = 152.dp,
                verticalPadding = 24.dp,
                select = { option ->

                    model?.checkInTestWasDeviceRepairedWithoutTextChanged(manualTest, "$option")
                }
            )
        }


        Column(
            modifier = Modifier.padding(start = 15.dp, end = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalDividerUI(70.dp)
        }


        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            CheckInManualTestFormButtonSelector(
                selectedValue = backGlassCracked,
                labelOption = "${stringResource(MR.strings.checkins_device_manual_glass_cracked)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }}*",
                options = options,
                enabled = enabled,
                maxWidth = 124.dp,
                verticalPadding = 10.dp,
                select = { option -> model?.checkInTestBackGlassCrackedWithoutTextChanged(manualTest, "$option") }
            )
        }
    }
}
