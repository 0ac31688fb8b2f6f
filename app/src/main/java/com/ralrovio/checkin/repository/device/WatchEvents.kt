/*
 * Folds syslog events from an iOS device into a running diagnostics record and emits the record
 * after each event. handleWatchEvent reads the record held in a shared Ref and replaces it with a
 * copy that has the matching test updated. It then sends the new record through the producer's
 * channel. Results build up across events only when the same Ref is passed on every call. Button
 * events are matched by index against the device's capabilities button list.
 */
package com.ralrovio.checkin.repository.device

import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosAccessory
import com.ralrovio.iosdevicetester.IosAccessoryConnectionType
import com.ralrovio.iosdevicetester.IosButtons
import com.ralrovio.iosdevicetester.SyslogEvent

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope

/**
 * The Ref is both input and output. Each branch assigns a fresh copy to element, so every field
 * the branch does not name keeps its earlier value. Most branches only ever write PASS, so a test
 * that has passed stays passed for the rest of the session.
 */
internal suspend fun ProducerScope<DeviceExternalDiagnosticsInfo.IOS>.handleWatchEvent(
    event: SyslogEvent,
    externalDiagnosticTestsInfo: Ref.ObjectRef<DeviceExternalDiagnosticsInfo.IOS>,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS,
) {
    when (event) {
        // Ringer, volume, home and power results can come from these dedicated events or from a
        // ButtonEvent further down. Either source sets the same field.
        SyslogEvent.RingerOn -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                ringerOn = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.RingerOff -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                ringerOff = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.VolumeUp -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                volumeUp = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.VolumeDown -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                volumeDown = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.HomeButton -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                homeButton = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.PowerButton -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                powerButton = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.Touchscreen -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                touchscreen = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.Proximity -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                proximity = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.AudioJack -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                audioJack = ExternalDiagnosticTestResult.PASS
            )
        }

        is SyslogEvent.FaceID -> {
            // A warning stores WARNING together with a description. A later non-warning event sets
            // PASS but leaves faceIdDesc untouched, so any text stored by an earlier warning
            // remains.
            externalDiagnosticTestsInfo.element = if (!event.isWarning) {
                externalDiagnosticTestsInfo.element.copy(
                    faceId = ExternalDiagnosticTestResult.PASS
                )
            } else {
                externalDiagnosticTestsInfo.element.copy(
                    faceId = ExternalDiagnosticTestResult.WARNING,
                    faceIdDesc = "Face ID Is Not Available"
                )
            }
        }

        SyslogEvent.TouchID -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                touchId = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.Mic -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                mic = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.AccelGyro -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                accelGyro = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.HallEffect -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                hallEffect = ExternalDiagnosticTestResult.PASS
            )
        }

        SyslogEvent.GPS -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                gps = ExternalDiagnosticTestResult.PASS
            )
        }

        is SyslogEvent.ButtonEvent -> {
            // getOrNull returns null when the index is negative or out of range, or when buttons
            // itself is null. For example, with three listed buttons, index 5 gives null. A null
            // type matches no branch, so the record is left as it was but is still sent below.
            val buttonType = deviceCapabilitiesInfo.buttons?.getOrNull(event.index)
            val buttonState = event.state
            when {
                // Only the ringer switch uses the state value: 1 means on and 0 means off. Any
                // other state for the ringer switch matches none of the later branches, because
                // they test other button types, and nothing changes.
                buttonType == IosButtons.RINGER_SWITCH && buttonState == 1 -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        ringerOn = ExternalDiagnosticTestResult.PASS
                    )
                }

                buttonType == IosButtons.RINGER_SWITCH && buttonState == 0 -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        ringerOff = ExternalDiagnosticTestResult.PASS
                    )
                }

                // For every other button type the state is ignored, so a press or a release with
                // either value marks the test PASS.
                buttonType == IosButtons.ACTION_BUTTON -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        actionButton = ExternalDiagnosticTestResult.PASS
                    )
                }

                buttonType == IosButtons.CAPTURE_BUTTON -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        captureButton = ExternalDiagnosticTestResult.PASS
                    )
                }

                buttonType == IosButtons.HOME_BUTTON -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        homeButton = ExternalDiagnosticTestResult.PASS
                    )
                }

                buttonType == IosButtons.VOL_UP -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        volumeUp = ExternalDiagnosticTestResult.PASS
                    )
                }

                buttonType == IosButtons.VOL_DOWN -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        volumeDown = ExternalDiagnosticTestResult.PASS
                    )
                }

                buttonType == IosButtons.POWER_BUTTON -> {
                    externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                        powerButton = ExternalDiagnosticTestResult.PASS
                    )
                }
            }
        }

        is SyslogEvent.AccessoryEvent -> {
            val accessoryName = IosAccessory.fromString(event.name)
            val accessoryConnectionType = IosAccessoryConnectionType.fromString(event.connectionType)
            // Either condition on its own is enough. A charger reported by name over any
            // connection type passes, and so does any accessory whose connection type is
            // inductive.
            if (accessoryName == IosAccessory.MAGSAFE_CHARGER || accessoryConnectionType == IosAccessoryConnectionType.INDUCTIVE) {
                externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                    magsafeCharger = ExternalDiagnosticTestResult.PASS
                )
            }
        }

        is SyslogEvent.DeviceLockEvent -> {
            // Lock and display copy the state from the event as it is, instead of writing PASS.
            // This means a later event of the same kind overwrites the earlier value.
            val deviceLock = event.state
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                deviceLock = deviceLock
            )
        }

        is SyslogEvent.DisplayEvent -> {
            val display = event.state
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                display = display
            )
        }

        // The capture button can also pass through a ButtonEvent whose index maps to
        // CAPTURE_BUTTON. Both paths write the same field.
        SyslogEvent.CaptureButtonEvent -> {
            externalDiagnosticTestsInfo.element = externalDiagnosticTestsInfo.element.copy(
                captureButton = ExternalDiagnosticTestResult.PASS
            )
        }

        // These events change nothing, but the unchanged record is still sent below.
        SyslogEvent.CaptureTouchEvent -> {}
        is SyslogEvent.Other -> {}
    }

    // trySend does not suspend. If the channel is full or closed, this emission is lost. The Ref
    // still holds the update, though, so the next successful send carries it.
    channel.trySend(externalDiagnosticTestsInfo.element)
}
