/*
 * Calls onActivate on the model; a null model skips the call.
 */
package com.ralrovio.checkin.device.test

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun activate(model: DeviceTestComponent.Model?) = model?.onActivate()
