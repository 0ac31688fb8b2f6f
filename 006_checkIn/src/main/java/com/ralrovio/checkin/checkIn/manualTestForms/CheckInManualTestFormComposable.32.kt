package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

// Brand selection form: fills the brand lists by device type,
// builds the localized labels, and shows the brand selector and an optional surface.
@Composable
internal fun checkInManualTestFormBrandComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Both lists start empty on each composition and are filled by device type; for OTHER they
    // stay empty.
    val firstRowItems = mutableListOf<StringItem>()
    val secondRowItems = mutableListOf<StringItem>()
    // These flags are rebuilt on every composition and set by the when below before they are read,
    // so only this pass's device type decides where the other option goes.
    val otherInFirstRow = mutableStateOf(false)
    val otherInSecondRow = mutableStateOf(false)

    when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("Samsung", "Samsung"),
                    StringItem("Motorola", "Motorola"),
                    StringItem("LG", "LG"),
                    StringItem("Google", "Google"),
                    StringItem("One Plus", "One Plus"),
                    StringItem("Huawei", "Huawei")
                )
            )
            secondRowItems.addAll(
                listOf(
                    StringItem("ZTE", "ZTE"),
                    StringItem("Xiaomi", "Xiaomi"),
                    StringItem("Asus", "Asus"),
                    StringItem("Nokia", "Nokia"),
                    StringItem("Alcatel", "Alcatel"),
                    StringItem("Blackberry", "Blackberry")
                )
            )
            // Types with a second row show the other option there, after the last brand.
            otherInSecondRow.value = true
        }

        DeviceTypes.TABLET -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("Samsung", "Samsung"),
                    StringItem("Amazon", "Amazon"),
                    StringItem("Huawei", "Huawei"),
                    StringItem("Lenovo", "Lenovo"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("LG", "LG"),
                    StringItem("Asus", "Asus")
                )
            )
            secondRowItems.addAll(
                listOf(
                    StringItem("Nvidia", "Nvidia"),
                    StringItem("HTC", "HTC"),
                    StringItem("Acer", "Acer")
                )
            )
            otherInSecondRow.value = true
        }

        DeviceTypes.LAPTOP -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("HP", "HP"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("Lenovo", "Lenovo"),
                    StringItem("Dell", "Dell"),
                    StringItem("Acer", "Acer"),
                    StringItem("Alienware", "Alienware"),
                    StringItem("Asus", "Asus")
                )
            )
            secondRowItems.addAll(
                listOf(
                    StringItem("Huawei", "Huawei"),
                    StringItem("Samsung", "Samsung"),
                    StringItem("Sony", "Sony"),
                    StringItem("Xiaomi", "Xiaomi")
                )
            )
            otherInSecondRow.value = true
        }

        DeviceTypes.COMPUTER -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Apple", "Apple"),
                    StringItem("HP", "HP"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("Lenovo", "Lenovo"),
                    StringItem("Dell", "Dell"),
                    StringItem("Acer", "Acer"),
                    StringItem("Asus", "Asus")
                )
            )
            // Types with one row show the other option in the first row, since the second row
            // stays empty.
            otherInFirstRow.value = true
        }

        DeviceTypes.SMARTWATCH -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Samsung", "Samsung"),
                    StringItem("Apple", "Apple"),
                    StringItem("Fitbit", "Fitbit"),
                    StringItem("Xiaomi", "Xiaomi"),
                    StringItem("Motorola", "Motorola"),
                    StringItem("Huawei", "Huawei")
                )
            )
            otherInFirstRow.value = true
        }

        DeviceTypes.CONSOLE -> {
            firstRowItems.addAll(
                listOf(
                    StringItem("Nintendo", "Nintendo"),
                    StringItem("Microsoft", "Microsoft"),
                    StringItem("Sony", "Sony")
                )
            )
            otherInFirstRow.value = true
        }

        // OTHER leaves both lists empty and both flags false, so no brands and no other option are
        // passed on.
        DeviceTypes.OTHER -> {}
    }

    Row(
        modifier = Modifier.padding(top = 29.dp)
    ) {
        // Box stacks its children, so the second Column draws on top of the selector in the first.
        Box {
            Column {
                CheckInManualTestFormButtonSelector(
                    value = value,
                    title = stringResource(resource = MR.strings.checkins_device_manual_device_brand).replaceFirstChar {
                        // Capitalizes only a lowercase first letter, so "device brand" becomes
                        // "Device brand*"; the asterisk is added after that.
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    } + "*",
                    otherOptionText = stringResource(resource = MR.strings.checkins_device_manual_other_brand).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    },
                    firstRow = firstRowItems,
                    secondRow = secondRowItems,
                    showOtherInFirstRow = otherInFirstRow.value,
                    showOtherInSecondRow = otherInSecondRow.value,
                    enabled = enabled,
                    onBrandChanged = { newBrand -> onBrandChanged(model, manualTest, newBrand) }
                )
            }

            Column {
                // This reads the type from the model state, not manualTest.type, and falls back to
                // SMARTPHONE when the model, its state or the detail is null, so both can
                // disagree.
                val deviceType = model?.state?.value?.deviceManualTestDetail?.type ?: DeviceTypes.SMARTPHONE

                // Only IPHONE maps to a non-null word, so the overlay below appears for that type
                // alone; the word itself is never shown.
                val deviceTypeWord = when (DeviceTypes.getValue(deviceType)) {
                    DeviceTypes.getValue(DeviceTypes.IPHONE) -> ""
                    else -> null
                }

                deviceTypeWord?.let {
                    // The white surface at half alpha fills the box over the selector and has no
                    // content.
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .height(100.dp)
                            .alpha(0.5f),
                        color = Color.White,
                        contentColor = Color.White
                    ) {

                    }
                }
            }
        }
    }
}
