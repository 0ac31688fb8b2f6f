/*
 * Asks the caller's property callback to step the BACKLIGHT property down by DECREMENT; the
 * callback, not this function, applies the change.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues

suspend fun decreaseBacklight(onSetDeviceProperty: (AndroidProperties, AndroidPropertiesValues) -> Unit) {
    val property = AndroidProperties.BACKLIGHT
    val value = AndroidPropertiesValues.DECREMENT

    onSetDeviceProperty(property, value)
}
