package com.ralrovio.checkin.checkIn.review

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

/**
 * Named after the interface so callers build it like a constructor. Defaults are EMOJI mode, IMEI
 * checking on and testsRunAsync off. Unlike the Android factory, it takes no device colour.
 */
fun CheckInReviewIOSComponent(
    testsRunAsync: Boolean = false,
    mode: CheckInReviewIOSViewMode = CheckInReviewIOSViewMode.EMOJI,
    context: ComponentContext,
    dependencies: CheckInReviewIOSComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkIMEI: Boolean = true,
    stateBase: CheckInComponent.State?,
): CheckInReviewIOSComponent =
    CheckInReviewIOSComponentImpl(
        testsRunAsync = testsRunAsync,
        mode = mode,
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkIMEI = checkIMEI,
        stateBase = stateBase,
    )
