package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

@Composable
fun getManualTestForm(
    checkIn: DeviceCheckIn,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    ): List<CardWithScrollbarItem> {
    // remember keeps the same FocusRequester across recompositions, so the issues field keeps a
    // stable focus target.
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    val deviceBrandData = getManualTestFormBrand(manualTest, enabled, model)

    val deviceModelData = getManualTestFormModel(manualTest, enabled, model)

    val deviceColorData = getManualTestFormColor(manualTest, enabled, model)

    val devicePasswordData = getManualTestFormPassword(manualTest, enabled, model)

    val devicePhoneCarrierData =getManualTestFormPhoneCarrier(manualTest, enabled, model)

    val mainProblemData =getManualTestFormMainProblem(manualTest, enabled, model)

    val deviceTurnedOnData = getManualTestFormDeviceTurnedOn(manualTest, enabled, model)

    val listIssuesData = getManualTestFormIssuesList(manualTest, enabled, issuesFocus, model)

    val rangeOfBatteryData = getManualTestFormRangeOfBattery(manualTest, enabled, model)

    val previouslyRepairedData = getManualTestFormPreviouslyRepaired(manualTest, enabled, model)

    val containWithLiquidsData = getManualTestFormContactWithLiquids(manualTest, enabled, model)

    val accessoriesLeftData = getManualTestFormAccessoriesLeft(manualTest, enabled, model)

    val canWeResetData = getManualTestFormCanWeReset(manualTest, enabled, model)

    // location is only asked for a check-in that has no id yet
    var locationData = listOf<CardWithScrollbarItem>()
    if (checkIn.id.isEmpty()){
        locationData = getManualTestFormLocation(manualTest, enabled, model)
    }

    val commentsData = getManualTestFormComments(manualTest, enabled, model)
    // Concatenation order is display order. locationData adds nothing when the check-in already
    // has an id.
    val listData = deviceBrandData + deviceModelData + deviceColorData + devicePasswordData +
            devicePhoneCarrierData + mainProblemData + deviceTurnedOnData + listIssuesData +
            rangeOfBatteryData + previouslyRepairedData +
            containWithLiquidsData + accessoriesLeftData + canWeResetData + locationData +
            commentsData

    return listData
}

/**
 * Unlike getAutomaticInitialForm, every section is always included here, in this fixed order, with
 * a divider before the IMEI and battery group.
 */
@Composable
fun getManualTestFormV2(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String>? = emptyList(),
    buttonFocus: FocusRequester?
    ): List<CardWithScrollbarItem> {

    // Each requester is remembered so focus links between fields survive recomposition.
    // passwordFocus connects the can-you-test step to the password field.
    val passwordFocus = remember { mutableStateOf(FocusRequester()) }
    val imeiFocus = remember { mutableStateOf(FocusRequester()) }
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    //---data---

    val additionalManualData = arrayListOf<CardWithScrollbarItem>()

    //Can you test device?
    additionalManualData.addAll(getManualTestFormCanYouTestDevice(manualTest, enabled, passwordFocus.value, model))

    //password and location
    additionalManualData.addAll(getManualTestFormPasswordAndLocation(manualTest, enabled, passwordFocus,   model))

    //main problem
    additionalManualData.addAll(getManualTestFormMainProblem(manualTest, enabled, model))

    //liquids and repaired
    additionalManualData.addAll(getManualTestFormLiquidsAndRepairedAndCracked(manualTest, enabled, model))

    //accessories left
    additionalManualData.addAll(getManualTestFormAccessoriesLeftV2(manualTest, enabled, imeiFocus.value, model))

    //divider
    additionalManualData.add(CardWithScrollbarItem { Divider(
        modifier = Modifier.padding(vertical = 8.dp),
        color = MaterialTheme.colors.primary
    ) })

    //imei and battery
    additionalManualData.addAll(getManualTestFormImeiAndBattery(manualTest, enabled, imeiFocus, model))

    //brand and model
    additionalManualData.addAll(getManualTestFormBrandAndModel(manualTest, enabled, model))

    //color
    additionalManualData.addAll(getManualTestFormColor(manualTest, enabled, model, colors, issuesFocus.value))

    //issues list
    additionalManualData.addAll(getManualTestFormIssuesList(manualTest, enabled, issuesFocus, model))

    //comments
    additionalManualData.addAll(getManualTestFormComments(manualTest, enabled, model, buttonFocus))

    return additionalManualData
}

/**
 * The leading groups are always shown. The device-detail groups are added only for an answer other
 * than "Yes".
 */
@Composable
fun getAutomaticInitialForm(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    buttonFocus: FocusRequester?,
    ): List<CardWithScrollbarItem> {

    val passwordFocus = remember { mutableStateOf(FocusRequester()) }
    // Unlike the other requesters, this one is nullable so it can be cleared when no IMEI field is
    // shown.
    var imeiFocus = remember { mutableStateOf<FocusRequester?>(null) }
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    //---data---

    //Can you test device?
    val deviceTurnedOnData = getManualTestFormCanYouTestDevice(manualTest, enabled, passwordFocus.value, model)

    //password and location
    val devicePasswordData = getManualTestFormPasswordAndLocation(manualTest, enabled, passwordFocus,  model)

    //main problem
    val listIssuesData = getManualTestFormMainProblem(manualTest, enabled, model)

    //liquids and repaired
    val liquidsRepairedCrackedData = getManualTestFormLiquidsAndRepairedAndCracked(manualTest, enabled, model)

    //accessories left
    val accessoriesLeftData = getManualTestFormAccessoriesLeftV2(manualTest, enabled, imeiFocus.value, model)

    // The IMEI field exists only when the device can't be turned on, so its requester is cleared
    // otherwise. imeiFocus.value is read above for accessoriesLeftData before this reset, so that
    // step first sees null on the next recomposition.
    if(manualTest.canDeviceTurnedOn == "Yes" || manualTest.canDeviceTurnedOn == null){
        imeiFocus.value = null
    }

    val additionalManualData = arrayListOf<CardWithScrollbarItem>()

    // The extra section is built only when canDeviceTurnedOn is set and isn't "Yes". While it's
    // null or "Yes", the form stops after the accessories step.
    if(manualTest.canDeviceTurnedOn != "Yes" && manualTest.canDeviceTurnedOn != null) {
        //divider
        additionalManualData.add(CardWithScrollbarItem {
            Divider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = MaterialTheme.colors.primary
            )
        })

        //imei and battery
        additionalManualData.addAll(getManualTestFormImeiAndBattery(manualTest, enabled, imeiFocus, model))

        //brand and model
        additionalManualData.addAll(getManualTestFormBrandAndModel(manualTest, enabled, model))

        //color
        additionalManualData.addAll(getManualTestFormColor(manualTest, enabled, model, issuesFocus=issuesFocus.value))

        //issues
        additionalManualData.add(CardWithScrollbarItem { Divider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colors.primary
        ) })

        // The colour step gets the same issuesFocus requester, which links the two fields.
        additionalManualData.addAll(getManualTestFormIssuesList(manualTest, enabled, issuesFocus, model))

        //comments
        additionalManualData.addAll(getManualTestFormComments(manualTest, enabled, model, buttonFocus))
    }

    // The first five groups are always present and come first. The conditional section, which may
    // be empty, is appended after them.
    val listData = deviceTurnedOnData + devicePasswordData + listIssuesData +
            liquidsRepairedCrackedData + accessoriesLeftData + additionalManualData

    return listData
}
