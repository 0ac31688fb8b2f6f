package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes

// Builds the location section of the manual test form as a list of card items.
@Composable
fun getManualTestFormLocation(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {
    // With no else branch, every DeviceTypes value must be listed here, so a newly added type
    // stops this expression compiling until it is placed in a branch.
    val cardList: List<CardWithScrollbarItem> = when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.TABLET, DeviceTypes.SMARTWATCH, DeviceTypes.CONSOLE,
        DeviceTypes.OTHER, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER ->
            listOf(
                CardWithScrollbarItem {
                    // The model is passed on even when null.
                    manualTestFormLocationContent(manualTest, enabled, model)
                },
                CardWithScrollbarItem {
                }
            )
    }
    return cardList
}
