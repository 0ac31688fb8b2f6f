/*
 * Routes the batch-testing flow after a device's serial number is checked for duplicates: a
 * duplicate resets navigation to connecting that device again, otherwise the test screen opens.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.push
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository

private suspend fun TestingBatchComponentImpl.runCheckSerialNumberDuplicated(
    isOnDuplicated: Boolean,
    isSkeletonTest: Boolean,
    testData: DeviceTestDataRepository
) {
    when (isOnDuplicated) {
        true -> {
            data = data.copy(isOnChangeModelWarrantyShow = true)
            output(TestingBatchComponent.Output.IsTesting(false))
            // Replacing the whole stack means back navigation cannot return to earlier screens.
            navigation.navigate { _ ->
                listOf(TestingBatchComponent.Screen.ConnectDevice(testData.uuid))
            }
        }

        false -> {
            data = data.copy(
                isTestingSkeletonAfterResetShow = isSkeletonTest,
            )
            // Push keeps the current screen underneath, so back returns to it.
            navigation.push(TestingBatchComponent.Screen.TestDevice(testData, isSkeletonTest))
        }
    }
}
