/*
 * Routes Android devices the same way after the duplicate-serial check: a duplicate clears
 * navigation down to the Android connect screen, otherwise the Android test screen is pushed with
 * the skeleton flag.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.push
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

private suspend fun TestingBatchComponentImpl.runCheckSerialNumberDuplicatedAndroid(
    isOnDuplicated: Boolean,
    isSkeletonTest: Boolean,
    testData: AndroidDeviceTestDataRepository
) {
    when (isOnDuplicated) {
        true -> {
            data = data.copy(isOnChangeModelWarrantyShow = true)
            // Reports that testing has stopped before the navigation stack is reset.
            output(TestingBatchComponent.Output.IsTesting(false))
            navigation.navigate { _ ->
                listOf(TestingBatchComponent.Screen.ConnectAndroidDevice(testData.uuid))
            }
        }
        false -> {
            data = data.copy(isTestingSkeletonAfterResetShow = isSkeletonTest)
            navigation.push(TestingBatchComponent.Screen.TestAndroidDevice(testData, isSkeletonTest))
        }
    }
}
