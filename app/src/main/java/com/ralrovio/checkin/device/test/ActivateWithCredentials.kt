/*
 * Reads the email and password state values at the moment of the call and passes them to
 * onActivateWithCredentials; a null model skips the call entirely.
 */
package com.ralrovio.checkin.device.test

import androidx.compose.runtime.MutableState

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun activateWithCredentials(
    model: DeviceTestComponent.Model?,
    email: MutableState<String>,
    password: MutableState<String>
) = model?.onActivateWithCredentials(email.value, password.value)
