package com.ralrovio.checkin.android.test

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

/**
 * Factory hiding the Impl type; arguments pass through unchanged, including a null
 * factoryResetDeviceAfterDiagnostic.
 */
fun DeviceTestAndroidComponent(
    isSkeleton:Boolean,
    context: ComponentContext,
    dependencies: DeviceTestAndroidComponent.Dependencies,
    deviceTestData: AndroidDeviceTestDataRepository,
    factoryResetDeviceAfterDiagnostic: Boolean?,
): DeviceTestAndroidComponent =
    DeviceTestAndroidComponentImpl(isSkeleton,context,dependencies, deviceTestData,factoryResetDeviceAfterDiagnostic)
