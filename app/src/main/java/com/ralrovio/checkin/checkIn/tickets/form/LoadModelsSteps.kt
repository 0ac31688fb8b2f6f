package com.ralrovio.checkin.checkIn.tickets.form

import com.adcentral.client.model.device.DeviceBrand
import kotlinx.coroutines.flow.update

internal suspend fun TicketsCheckinManualTestFormScreenModel.loadModels(
    brand: DeviceBrand?,
    data: TicketsCheckinManualTestFormScreenModel.State
) {
    // Without a brand no models are fetched, so both model lists become empty.
    val models = if (brand != null) {
        checkinsRepository.getDeviceModelsByBrandAndType(brand.id, data.checkIn.deviceType)
    } else {
        emptyList()
    }

    // manualTest is rebuilt from the current state, not from the passed snapshot.
    mutableState.update {
        it.copy(
            // a new brand clears the previously chosen model
            manualTest = it.manualTest.copy(
                deviceModel = null,
                deviceDetail = null,
            ),
            deviceModels = models,
            deviceFilterModels = models,
        )
    }
}

internal suspend fun loadModelsForBrand(
    brand: DeviceBrand?,
    model: TicketsCheckinManualTestFormScreenModel,
    data: TicketsCheckinManualTestFormScreenModel.State
) = model.loadModels(brand, data)
