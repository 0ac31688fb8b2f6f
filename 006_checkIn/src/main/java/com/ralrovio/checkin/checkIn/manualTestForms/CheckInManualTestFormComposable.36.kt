package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

/**
 * Offers localized Yes/No options. The keys stay the fixed strings "Yes" and "No"; only the shown
 * values follow the locale.
 */
@Composable
fun checkInManualTestFormWasDevicePreviouslyRepairedComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    val yesString = stringResource(MR.strings.checkins_device_manual_form_yes)
    val noString = stringResource(MR.strings.checkins_device_manual_form_no)
    val listItems = mutableListOf(
        StringItem(key = "Yes", value = yesString),
        StringItem(key = "No", value = noString),
    )

    // Only the first character is title-cased, so "was repaired" becomes "Was repaired". When
    // model is null, a selection is dropped without calling onChange.
    CheckInManualTestFormButtonSelector(
        value = value,
        title = stringResource(MR.strings.checkins_device_manual_previously_repaired)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        listItems = listItems,
        enabled = enabled,
        onSelectValue = { value -> model?.onChange(manualTest, value) })
}

@Composable
fun checkInManualTestFormRangeOfBatteryComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Each key equals its label and is not localized. "N/A" is listed first.
    val na = "N/A"
    // The buckets cover whole percentages 0 to 100 without overlap, so 40 falls only in "21 -
    // 40%".
    val firstRangeString = "0 - 20%"
    val secondRangeString = "21 - 40%"
    val thirdRangeString = "41 - 60%"
    val fourthRangeString = "61 - 80%"
    val fifthRangeString = "81 - 100%"
    val listItems = mutableListOf(
        StringItem(key = na, value = na),
        StringItem(key = firstRangeString, value = firstRangeString),
        StringItem(key = secondRangeString, value = secondRangeString),
        StringItem(key = thirdRangeString, value = thirdRangeString),
        StringItem(key = fourthRangeString, value = fourthRangeString),
        StringItem(key = fifthRangeString, value = fifthRangeString),
    )

    // This title gets a trailing "*", which the previously-repaired title does not.
    CheckInManualTestFormButtonSelector(
        value = value,
        title = stringResource(MR.strings.checkins_device_manual_battery_percentage)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        listItems = listItems,
        enabled = enabled,
        onSelectValue = { value -> model?.onChange(manualTest, value) })
}

@Composable
fun checkInManualTestFormWasDeviceInContactWithLiquidsComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    val noString = stringResource(MR.strings.checkins_device_manual_form_no)
    val listItems = mutableListOf(
        StringItem(key = "No", value = noString),
    )
    // This is always true, so the others section is always shown.
    val showOther = mutableStateOf(true)
    // "Yes" is passed as the others item rather than in listItems, so the list itself offers only
    // "No".
    CheckInManualTestFormButtonSelector(
        value = value,
        title = stringResource(MR.strings.checkins_device_manual_contact_liquids_2)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        othersSelectorValuesTitle = stringResource(MR.strings.checkins_device_manual_contact_liquids_how)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        otherSelectorItem = StringItem(
            key = "Yes",
            value = stringResource(MR.strings.checkins_device_manual_form_yes)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
        listItems = listItems,
        showOthersSection = showOther.value,
        enabled = enabled,
        othersAlignment = "Left",
        onSelectValue = { value -> model?.onChange(manualTest, value) },
    )
}
