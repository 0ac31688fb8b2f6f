package com.ralrovio.checkin.checkIn.review

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

/**
 * Named after the interface so callers build it like a constructor. Defaults are EMOJI mode, IMEI
 * checking on and diagnostics off. A null stateBase is passed through as is.
 */
fun CheckInReviewAndroidComponent(
    mode: CheckInReviewAndroidViewMode = CheckInReviewAndroidViewMode.EMOJI,
    context: ComponentContext,
    dependencies: CheckInReviewAndroidComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkIMEI: Boolean = true,
    deviceColor: String,
    stateBase: CheckInComponent.State?,
    isDiagnostics: Boolean = false
): CheckInReviewAndroidComponent =
    CheckInReviewAndroidComponentImpl(
        mode = mode,
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkIMEI = checkIMEI,
        deviceColor = deviceColor,
        stateBase = stateBase,
        isDiagnostics = isDiagnostics
    )
