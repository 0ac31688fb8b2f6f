package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.logger.Logger

/**
 * simpleName is null only for anonymous or local classes, so the !! holds for this named type.
 */
private val logger = Logger(CheckInTestAndroidComponent::class.simpleName!!)


/**
 * Factory named like the type, so callers build it like a constructor; leadId defaults to null and
 * isDiagnostics to false.
 */
fun CheckInTestAndroidComponent(
    context: ComponentContext,
    dependencies: CheckInTestAndroidComponent.Dependencies,
    deviceCheckIn : DeviceCheckIn,
    checkInTestData: AndroidDeviceTestDataRepository,
    store: Store,
    leadId : Int? = null,
    isDiagnostics : Boolean = false
): CheckInTestAndroidComponent =
    CheckInTestAndroidComponentImpl(
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkInTestData = checkInTestData,
        store = store,
        leadId = leadId,
        isDiagnostics = isDiagnostics
    )
