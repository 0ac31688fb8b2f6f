package com.ralrovio.checkin.checkIn.connection

import com.arkivanov.decompose.ComponentContext

// The package's logger is declared once, in CheckInConnectIOSDeviceComponentKt.kt.
/**
 * Only context and dependencies lack defaults, so callers pass just what differs from a
 * full-screen, IMEI-checking setup.
 */
@Suppress("LongParameterList")
fun CheckInConnectAndroidDeviceComponent(
    mode: CheckInConnectAndroidDeviceViewMode = CheckInConnectAndroidDeviceViewMode.FULL_SCREEN,
    context: ComponentContext,
    dependencies: CheckInConnectAndroidDeviceComponent.Dependencies,
    uuid: String? = null,
    restartState: Boolean = false,
    checkIMEI: Boolean = true,
    deviceColor: String = "",
    isDiagnostics: Boolean = false,
): CheckInConnectAndroidDeviceComponent =
    CheckInConnectAndroidDeviceComponentImpl(
        mode = mode,
        context = context,
        dependencies = dependencies,
        uuid = uuid,
        restartState = restartState,
        checkIMEI = checkIMEI,
        deviceColor = deviceColor,
        isDiagnostics = isDiagnostics,
    )
