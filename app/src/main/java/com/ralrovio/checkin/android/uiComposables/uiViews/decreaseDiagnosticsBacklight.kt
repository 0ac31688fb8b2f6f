/*
 * Hands BACKLIGHT and DECREMENT to the property callback, the same pair that decreaseBacklight
 * sends.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues

suspend fun decreaseDiagnosticsBacklight(
    onSetDeviceProperty: (AndroidProperties, AndroidPropertiesValues) -> Unit
) {
    val property = AndroidProperties.BACKLIGHT
    val value = AndroidPropertiesValues.DECREMENT

    onSetDeviceProperty(property, value)
}
