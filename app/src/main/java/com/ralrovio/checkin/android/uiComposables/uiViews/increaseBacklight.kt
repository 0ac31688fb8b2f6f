/*
 * Hands BACKLIGHT with INCREMENT to the caller's property callback, which performs the step up.
 */
package com.ralrovio.checkin.android.uiComposables.uiViews

import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues

suspend fun increaseBacklight(onSetDeviceProperty: (AndroidProperties, AndroidPropertiesValues) -> Unit) {
    val property = AndroidProperties.BACKLIGHT
    val value = AndroidPropertiesValues.INCREMENT

    onSetDeviceProperty(property, value)
}
