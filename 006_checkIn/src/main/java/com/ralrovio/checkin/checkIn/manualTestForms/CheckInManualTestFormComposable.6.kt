package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Builds the "can the device be turned on" question, with its Yes/No choices and the labels for them.
@Composable
fun checkInManualTestFormCanDeviceTurnedOnComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    buttonMode: Boolean = false,
    moreDetailsIsFocused: Boolean = false,
    optionsButtonMode: List<StringItem> = listOf(),
) {
    // Only a lowercase first letter is title-cased, so "yes" becomes "Yes" and the rest of the
    // string stays as is; an empty string stays empty.
    val yes = stringResource(MR.strings.checkins_device_manual_form_yes).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() }
    // The stored value stays "Yes" in every locale; only the label is translated.
    val possibleYesAndNoButtons: MutableList<StringItem> = mutableListOf(
        StringItem(value = "Yes", mainString = yes)
    )

    // The trailing "*" marks the question as required.
    val question = stringResource(MR.strings.checkins_device_manual_form_can_test).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() } + "*"
    val reason = stringResource(MR.strings.checkins_device_manual_form_why).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() } + "*"
    val no = StringItem(value = "No", mainString = stringResource(MR.strings.checkins_device_manual_form_no).replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase() else char.toString() })

    // The callback is remembered per model and manualTest, so it is rebuilt only when one of them
    // changes; with a null model, picking an answer does nothing.
    CheckInManualTestFormButtonSelector(
        value,
        question,
        reason,
        no,
        possibleYesAndNoButtons,
        isForInput = true,
        isEnabled = enabled,
        isUsingDropList = true,
        useButtonTestComposable = buttonMode,
        isFromYesNoQuestionInput = optionsButtonMode,
        moreDetailsIsFocused = moreDetailsIsFocused,
        onTextValueChanged = remember(model, manualTest) {
            { it: String ->
                model?.checkInManualTestFormCanDeviceTurnedOnResult(manualTest, it)
            }
        },
    )
}
