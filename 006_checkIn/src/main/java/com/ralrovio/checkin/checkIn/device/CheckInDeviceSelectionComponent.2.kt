package com.ralrovio.checkin.checkIn.device

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.logger.Logger

/**
 * All files in this package log under the interface's simple name.
 */
internal val logger = Logger(CheckInDeviceSelectionComponent::class.simpleName!!)

/**
 * Callers get the interface type only, so the Impl class stays internal.
 */
fun CheckInDeviceSelectionComponent(
    context: ComponentContext,
    dependencies: CheckInDeviceSelectionComponent.Dependencies,
    stateBase: CheckInComponent.State
): CheckInDeviceSelectionComponent = CheckInDeviceSelectionComponentImpl(
    context, dependencies, stateBase
)
