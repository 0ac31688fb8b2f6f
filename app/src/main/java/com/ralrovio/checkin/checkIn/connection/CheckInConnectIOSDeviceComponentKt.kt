/*
 * Provides a public factory that hides the implementation class and passes every argument to it
 * unchanged. The JvmName fixes the name of the generated Java class.
 */
@file:JvmName("CheckInConnectIOSDeviceComponentKt")

package com.ralrovio.checkin.checkIn.connection

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

/**
 * Shared within the module and tagged with the interface's simple name; !! is needed because
 * simpleName is nullable.
 */
internal val logger = Logger(CheckInConnectIOSDeviceComponent::class.simpleName!!)

fun CheckInConnectIOSDeviceComponent(
    mode: CheckInConnectIOSDeviceViewMode = CheckInConnectIOSDeviceViewMode.FULL_SCREEN,
    context: ComponentContext,
    dependencies: CheckInConnectIOSDeviceComponent.Dependencies,
    uuid: String? = null,
    restartState: Boolean = false,
    checkIMEI: Boolean = true,
) : CheckInConnectIOSDeviceComponent {
    return CheckInConnectIOSDeviceComponentImpl(
        mode = mode,
        context = context,
        dependencies = dependencies,
        uuid = uuid,
        restartState = restartState,
        checkIMEI = checkIMEI
    )
}
