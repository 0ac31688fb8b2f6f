/*
 * Opens the manual-add screen only when allowTest() passes, setting the flag before pushing.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.arkivanov.decompose.router.stack.push

internal suspend fun TestingBatchComponentImpl.runOnAddDeviceManually() {
    if (allowTest()) {
        data = data.copy(
            isOnAddDeviceManually = true
        )
        navigation.push(TestingBatchComponent.Screen.AddDeviceManually)
    }
}
