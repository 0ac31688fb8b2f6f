/*
 * Passes BACKLIGHT and INCREMENT to the property callback, the same pair that increaseBacklight
 * sends.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues

suspend fun increaseDiagnosticsBacklight(
    onSetDeviceProperty: (AndroidProperties, AndroidPropertiesValues) -> Unit
) {
    val property = AndroidProperties.BACKLIGHT
    val value = AndroidPropertiesValues.INCREMENT

    onSetDeviceProperty(property, value)
}
