/*
 * Lets a device test model be cancelled by delegating to its onCancel handler.
 */
package com.ralrovio.checkin.android.test

fun DeviceTestAndroidComponent.Model.cancelDeviceTestComposable() {
    onCancel()
}
