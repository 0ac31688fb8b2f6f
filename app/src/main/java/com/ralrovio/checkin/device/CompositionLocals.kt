/*
 * Declares static composition locals for the device repositories and presentation; reading one
 * where no enclosing provider set a value fails through error with "Not Provided".
 */
package com.ralrovio.checkin.device

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.device.DeviceRepository

// Composition Locals
val LocalDeviceDataRepository: ProvidableCompositionLocal<DeviceDataRepository> = staticCompositionLocalOf<DeviceDataRepository> { error("Not Provided") }
val LocalDeviceDataPresentation: ProvidableCompositionLocal<DeviceDataPresentation> = staticCompositionLocalOf<DeviceDataPresentation> { error("Not Provided") }
/**
 * A static local suits values that rarely change, since replacing one recomposes the whole
 * provided subtree.
 */
val LocalDeviceRepository: ProvidableCompositionLocal<DeviceRepository> = staticCompositionLocalOf<DeviceRepository> { error("Not Provided") }
