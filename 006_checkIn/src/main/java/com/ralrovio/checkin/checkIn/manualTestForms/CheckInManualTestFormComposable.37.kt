package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Builds the "can we reset" question: its Yes/No choices, the capitalised reset label,
// and the remembered handler that is passed to the button selector.
@Composable
fun checkInManualTestFormCanWeResetComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Keys stay fixed while labels are localised; the click handler compares against "Yes" and
    // "No", so both must change together.
    val options = mutableListOf(
        StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes)),
        StringItem("No", stringResource(MR.strings.checkins_device_manual_form_no))
    )
    val capitalisedText = stringResource(MR.strings.checkins_device_manual_factory_reset)
        .replaceFirstChar {
            // An empty label stays empty.
            if (it.isLowerCase()) it.titlecase()
            else it.toString()
        }
    val title = "$capitalisedText*"
    // Rebuilt only when model or manualTest changes. "No" sets hasOwner to true, "Yes" keeps the
    // current value; a null model ignores clicks.
    CheckInManualTestFormButtonSelector(
        selectedOption = value,
        title = title,
        options = options,
        formIsEnabled = enabled,
        onClick = remember(model, manualTest) { { key ->
            model?.onCheckInTestDataChange(
                manualTest.getKey(),
                NotRequiredParams(
                    canWeReset = key == "Yes",
                    hasOwner = when (key) {
                        "No" -> true
                        else -> manualTest.checkInTestData.hasOwner
                    }
                )
            )
        } }
    )
}
