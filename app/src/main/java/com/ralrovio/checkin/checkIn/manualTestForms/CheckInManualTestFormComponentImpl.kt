package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.gsm.client.ImeiHistory

// The manual test form component: holds the form State and hands the UI its Model
// (CheckInManualTestFormComponentImplModel); the loading and saving steps live in the files beside it.
internal class CheckInManualTestFormComponentImpl(
    context: ComponentContext,
    dependencies: CheckInManualTestFormComponent.Dependencies,
    deviceType: DeviceTypes,
    deviceData: DeviceCheckIn,
    store: Store,
    lead: Lead?,
) : CheckInManualTestFormComponent,
    ComponentContext by context,
    CheckInManualTestFormComponent.Dependencies by dependencies {

    val state: MutableValue<CheckInManualTestFormComponent.State> = MutableValue(
        CheckInManualTestFormComponent.State(
            deviceBanner = "images/${deviceType.name.lowercase()}_vertical_banner.png",
            device = deviceType,
            checkIn = deviceData,
            lead = lead,
            deviceManualTestDetail = CheckInTest.CheckInManualTest(checkInId = deviceData.id, type = deviceType),
        )
    )
    var data: CheckInManualTestFormComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model: CheckInManualTestFormComponent.Model =
        CheckInManualTestFormComponentImplModel(this, store, deviceData, deviceType)

    init {
        output(CheckInManualTestFormComponent.Output.IsTesting(true))
        resumePauseLaunch { loadDeviceBrands(lead, deviceData, deviceType) }
    }

    // The form can be saved once the device-on answer is given; a device that does not turn on
    // also needs its identifier, brand, model and issues.
    fun validateManualTest() {
        val test = data.deviceManualTestDetail
        val answered = !test.canDeviceTurnedOn.isNullOrBlank()
        val deviceDetails = test.canDeviceTurnedOn == "Yes" ||
            ((test.deviceImei.isNotBlank() || test.deviceId.isNotBlank()) &&
                test.deviceManufacturer.isNotBlank() && test.deviceModel.isNotBlank() && test.deviceIssues.isNotBlank())
        data = data.copy(allowSaveTest = answered && deviceDetails)
    }

    // The status a new check-in starts in: the first of the store's statuses (0 when there are none).
    fun getCheckedInStatusOrDefault(): Int = data.statuses.firstOrNull()?.id ?: 0

    fun getGSMImeiStatus(blacklistStatus: String, greylistStatus: String, imeiHistory: List<ImeiHistory>) {
        val status = when {
            blacklistStatus.equals("YES", true) -> "BLACKLISTED"
            greylistStatus.equals("YES", true) -> "GREYLISTED"
            else -> "CLEAN"
        }
        data = data.copy(imeiVerified = true, imeiStatus = status, imeiHistory = imeiHistory)
    }

    // Drops the last parenthesized part and any "Apple" text, then trims
    fun processModelName(modelName: String): String {
        val left = modelName.lastIndexOf('(')
        val right = modelName.lastIndexOf(')')
        val name = if (left != -1 && right > left) modelName.removeRange(left, right + 1) else modelName
        return name.replace("Apple", "").trim()
    }
}
