package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun checkInManualTestFormColorComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String> = listOf(),
    nextFieldFocused: FocusRequester? = null,
) {
    var deviceColors = listOf<StringItem>()

    if(enabled) {
        val state = model
            ?.state
            ?.value

        // Android devices read their own colour list; every other type uses the general list.
        deviceColors = when(manualTest.type) {
            DeviceTypes.ANDROID -> state?.deviceColorsAndroid ?: listOf()
            else -> state?.deviceColors ?: listOf()
        }
    }
    else {
        // When disabled, each passed-in colour serves as both key and label, so the stored value
        // can still be shown.
        deviceColors = colors.map {
            StringItem(it, it)
        }
    }

    val firstRowItems = arrayListOf<StringItem>()
    val firstRowShowOther = mutableStateOf(false)

    // Types not listed here render no selector at all.
    when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.COMPUTER,
        DeviceTypes.LAPTOP,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.OTHER,
        DeviceTypes.CONSOLE,
        DeviceTypes.TABLET -> {
            // Without known device colours, fall back to a default palette
            deviceColors.takeIf {
                // An empty list, including the one left when the model or its state is null, falls
                // back to five default colours. Their keys stay fixed English names and only the
                // labels are localized.
                it.isNotEmpty()
            }?.forEach {
                firstRowItems.add(it)
            } ?: run {
                // The first letter is title-cased, so "black" is shown as "Black".
                firstRowItems.add(StringItem("Black", stringResource(MR.strings.checkins_device_manual_color_black).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("White", stringResource(MR.strings.checkins_device_manual_color_white).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("Blue", stringResource(MR.strings.checkins_device_manual_color_blue).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("Silver", stringResource(MR.strings.checkins_device_manual_color_silver).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
                firstRowItems.add(StringItem("Gold", stringResource(MR.strings.checkins_device_manual_color_gold).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }))
            }

            firstRowShowOther.value = true

            CheckInManualTestFormButtonSelector(
                value,
                stringResource(MR.strings.checkins_device_manual_device_color).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*",
                stringResource(MR.strings.checkins_device_manual_other_color).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                },
                firstRow = firstRowItems,
                firstRowShowOther = firstRowShowOther.value,
                enabled = enabled,
                nextFieldFocused = nextFieldFocused,
            ) {
                // With a null model the selection is not sent anywhere.
                model?.accept(CheckInManualTestFormComponent.Intent.UpdateManualTestValue(manualTest, it))
            }
        }
    }
}
