package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes

// Top-level composables that each build the list of card items shown for a single
// manual test form field, choosing the items by device type.

@Composable
fun getManualTestFormBrand(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    // This when is an expression with no else branch, so every DeviceTypes value must be listed. A
    // new type will not compile until each function here places it.
    return when(manualTest.type){
        // Only these two types use Lambda1, which is not passed enabled, so here the brand field
        // does not follow the enabled flag.
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID -> listOf(
            CardWithScrollbarItem { getManualTestFormBrandLambda1(manualTest, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormBrandLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        // OTHER gets no brand field, only the spacer, so the spacing before the next field stays
        // the same.
        DeviceTypes.OTHER -> listOf(
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormModel(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    return when(manualTest.type){
        // Phone types get two model entries, Lambda1 then Lambda2, with an XL spacer between them.
        // That makes four items instead of two.
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE -> listOf(
            CardWithScrollbarItem { getManualTestFormModelLambda1(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.XL)) },
            CardWithScrollbarItem { getManualTestFormModelLambda2(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        // These types share Lambda0, one entry followed by an M spacer, like the other fields.
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormModelLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        DeviceTypes.OTHER -> listOf(
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormPassword(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormPasswordLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        // An empty list drops the field and its trailing spacer together, so consoles show no
        // blank gap where the password would be.
        DeviceTypes.CONSOLE -> emptyList()
    }
}

@Composable
fun getManualTestFormPhoneCarrier(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormPhoneCarrierLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        // These types have no phone carrier field at all, not even a spacer.
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER -> emptyList()
    }
}

@Composable
fun getManualTestFormPreviouslyRepaired(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    return when(manualTest.type){
        // Every type is listed, so this field always shows. The full list is still needed to
        // satisfy the exhaustive when.
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormPreviouslyRepairedLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormContactWithLiquids(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    return when(manualTest.type){
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormContactWithLiquidsLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}

@Composable
fun getManualTestFormRangeOfBattery(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    return when(manualTest.type){
        // LAPTOP keeps the battery field while COMPUTER goes to the empty branch below.
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormRangeOfBatteryLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
        // COMPUTER and OTHER show no battery field and no spacer.
        DeviceTypes.COMPUTER,
        DeviceTypes.OTHER -> emptyList()
    }
}

@Composable
fun getManualTestFormCanWeReset(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?): List<CardWithScrollbarItem>{
    return when(manualTest.type){
        // Every type shows this field, each time followed by an M spacer.
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem { getManualTestFormCanWeResetLambda0(manualTest, enabled, model) },
            CardWithScrollbarItem { Spacer(modifier = Modifier.height(SizeBox.M)) }
        )
    }
}
