package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.logger.Logger

/**
 * The !! holds because simpleName is non-null for this named type.
 */
private val logger = Logger(CheckInTestComponent::class.simpleName!!)


/**
 * Factory named like the type; isSkeleton is required, while leadId defaults to null.
 */
fun CheckInTestComponent(
    isSkeleton : Boolean,
    context: ComponentContext,
    dependencies: CheckInTestComponent.Dependencies,
    deviceCheckIn : DeviceCheckIn,
    checkInTestData : DeviceTestDataRepository,
    store: Store,
    leadId : Int? = null
): CheckInTestComponent =
    CheckInTestComponentImpl(
        isSkeleton = isSkeleton,
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkInTestData = checkInTestData,
        store = store,
        leadId = leadId
    )
