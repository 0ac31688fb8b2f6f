/*
 * Copies device option flags into a new DeviceOptionsInfo.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.iosdevicetester.DeviceOptionsInfo

/**
 * Each of the four flags passes through unchanged, matched by name.
 */
fun com.ralrovio.iosdevicetester.DeviceOptionsInfo.toDeviceOptionsInfo() = DeviceOptionsInfo(
    isActivated = isActivated,
    isAssistiveTouchEnabled = isAssistiveTouchEnabled,
    isLanguageEnglish = isLanguageEnglish,
    isLanguageSpanish = isLanguageSpanish
)
