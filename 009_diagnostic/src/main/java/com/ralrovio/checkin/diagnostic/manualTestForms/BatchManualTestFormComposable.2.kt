package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.server.model.device.DeviceTypes

// Composable functions that build the card lists for the device manual test form: the
// main form, the cannot-be-tested card, and the model, brand, colour and IMEI cards.
@Composable
fun GetManualTestForm(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // The FocusRequester is remembered so the same instance survives recomposition. The colour
    // card and the cannot-be-tested card share it, which lets the colour field hand focus on to
    // the cannot-be-tested card.
    val cantBeTestedFocus = remember { mutableStateOf(FocusRequester()) }
    val deviceImei = GetManualTestFormImei(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
    )
    val deviceModel = GetManualTestFormModel(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
    )
    val deviceBrand = GetManualTestFormBrand(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
    )
    val deviceColor = GetManualTestFormColor(
        manualTest = manualTest
        ,
        enabled = enabled
        , model = model
        , nextFieldFocused = cantBeTestedFocus.value
    )
    val cantBeTested = GetManualTestFormCantBeTested(
        manualTest = manualTest
        ,
        enabled = enabled
        , cantBeTestedFocus = cantBeTestedFocus
        , model = model
    )

    // This concatenation order is the on-screen order: IMEI, model, brand, colour, then
    // cannot-be-tested. Colour has to stay directly before cannot-be-tested to match the focus
    // hand-off. Each part holds two items, so the list always has ten.
    val components = deviceImei + deviceModel + deviceBrand + deviceColor + cantBeTested
    return components
}

/**
 * Returns the cannot-be-tested card followed by an empty item. The whole MutableState is passed
 * on, not just its value.
 */
@Composable
fun GetManualTestFormCantBeTested(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , cantBeTestedFocus: MutableState<FocusRequester>
    , model: BatchManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // This when has no else branch and lists every device type. If a new DeviceTypes value is
    // added, this expression stops compiling until the value is handled here, and the same holds
    // in each sibling function.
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
            CardWithScrollbarItem(
                content = {
                    manualTestFormCantBeTestedContent(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                        , cantBeTestedFocus = cantBeTestedFocus
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

@Composable
fun GetManualTestFormModel(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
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
            CardWithScrollbarItem(
                content = {
                    manualTestFormModelContent(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

@Composable
fun GetManualTestFormBrand(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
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
            CardWithScrollbarItem(
                content = {
                    manualTestFormBrandContent(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

/**
 * nextFieldFocused is left null unless the caller provides it. GetManualTestForm passes the shared
 * cannot-be-tested requester, read once when this is composed.
 */
@Composable
fun GetManualTestFormColor(
    manualTest: DeviceTest.DeviceManualTest
    , enabled: Boolean
    , model: BatchManualTestFormComponent.Model?
    , nextFieldFocused: FocusRequester? = null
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
            CardWithScrollbarItem(
                content = {
                    manualTestFormColorContent(
                        manualTest = manualTest
                        , enabled = enabled
                        , model = model
                        , nextFieldFocused = nextFieldFocused
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}

/**
 * Like its siblings, this returns a content card plus an empty item. The model may be null and is
 * passed through unchanged.
 */
@Composable
fun GetManualTestFormImei(
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    model: BatchManualTestFormComponent.Model?,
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
            CardWithScrollbarItem(
                content = {
                    manualTestFormImeiContent(
                        manualTest = manualTest
                        , model = model
                        , enabled = enabled
                    )
                }
            )
            , CardWithScrollbarItem { }
        )
    }
}
