package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes

/**
 * Every device type gets the same two cards: the password card, then the display unlock card.
 */
@Composable
fun getManualTestFormPasswordType(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // This when is an expression with no else branch, so adding a DeviceTypes value stops
    // compiling until each of these functions lists it.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormPasswordTypeContent(
                    manualTest,
                    enabled,
                    passwordFocus,
                    model
                )
            },
            CardWithScrollbarItem {
                getManualTestFormDisplayUnlockTypeContent()
            }
        )
    }
}

@Composable
fun getManualTestFormDeviceColorAndLocation(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String> = emptyList(),
    nextFieldFocused: FocusRequester? = null
): List<CardWithScrollbarItem> {
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormDeviceLocationContent() },
            CardWithScrollbarItem {
                getManualTestFormDeviceColor(
                    manualTest, colors, enabled, nextFieldFocused, model
                )
            }

        )
    }
}

@Composable
fun getManualTestFormMainProblem(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormMainProblemContent(manualTest, enabled, model)
            },
            CardWithScrollbarItem { getManualTestFormCameraPrivacyShutterContent() }
        )
    }
}

@Composable
fun getManualTestFormLiquidsAndRepairedAndCracked(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Iphone, android, smartphone and tablet get variant A with the smartphone repair card. Every
    // other type gets variant B with the other-device repair card.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormLiquidsAndRepairedAndCrackedContentA(
                    manualTest, enabled, model
                )
            },
            CardWithScrollbarItem { getManualTestFormRepairedAtSmartPhoneContent() }
        )

        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER -> listOf(
            CardWithScrollbarItem {
                getManualTestFormLiquidsAndRepairedAndCrackedContentB(
                    manualTest, enabled, model
                )
            },
            CardWithScrollbarItem { getManualTestFormRepairedAtOtherDeviceContent() }
        )
    }
}

/**
 * Here the stored value is used only when the model or its accessoriesList is null. An empty list
 * from the model is shown as is. Splitting "Charger||Case" gives ["Charger", "Case"], because the
 * empty piece is filtered out.
 */
@Composable
fun getManualTestFormAccessoriesLeft(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Falls back to the "|"-separated accessories stored on the test
    val options = model?.state?.value?.accessoriesList
        ?: manualTest.areThereAccessoriesLeft
            .split("|").filter { it.isNotEmpty() }

    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormAccessoriesLeftContent(
                    options,
                    manualTest,
                    enabled,
                    model
                )
            },
            CardWithScrollbarItem { getManualTestFormSerialNumberAndVinContent() }
        )
    }
}

/**
 * Parses the stored accessories by dropping every bracket, splitting on commas and trimming. For
 * example "[Charger, Case]" gives ["Charger", "Case"], and "[]" gives an empty list. Empty pieces
 * are dropped before trimming, so a blank entry such as the one in "[a, , b]" survives as "".
 */
@Composable
fun getManualTestFormAccessoriesLeftV2(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // Stored accessories look like "[a, b, c]"
    val areThereAccessoriesLeftOps =
        manualTest.areThereAccessoriesLeft
            .replace("[", "")
            .replace("]", "")
            .split(",").filter { it.isNotEmpty() }.map { it.trim() }

    // Unlike getManualTestFormAccessoriesLeft, an empty accessoriesList from the model also falls
    // back to the stored options here, so a cleared model list never hides them.
    val options =
        if(!model?.state?.value?.accessoriesList.isNullOrEmpty()){
            model?.state?.value?.accessoriesList
        }else { areThereAccessoriesLeftOps }



    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem {
                getManualTestFormAccessoriesLeftV2ContentA(
                    options,
                    manualTest,
                    enabled,
                    nextFieldFocused,
                    model
                )
            },
            CardWithScrollbarItem { getManualTestFormAccessoriesLeftV2ContentB(manualTest) }
        )
    }
}
