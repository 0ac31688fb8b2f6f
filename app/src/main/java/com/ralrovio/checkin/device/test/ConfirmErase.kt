/*
 * Confirms erasure through onConfirmErase; a null model makes the call evaluate to null.
 */
package com.ralrovio.checkin.device.test

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun confirmErase(model: DeviceTestComponent.Model?) = model?.onConfirmErase()
