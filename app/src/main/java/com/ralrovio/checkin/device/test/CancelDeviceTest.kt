/*
 * Asks the non-null model to cancel the device test through onCancel.
 */
package com.ralrovio.checkin.device.test

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun cancelDeviceTest(model: DeviceTestComponent.Model) = model.onCancel()
