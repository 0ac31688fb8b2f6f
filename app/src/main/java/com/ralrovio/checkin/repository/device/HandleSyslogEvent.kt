/*
 * Folds one syslog event into the diagnostics snapshot held in the shared Ref and emits the new
 * snapshot on the producer scope only when it changed. Most events set a single result to PASS.
 * FaceID can set WARNING, button events store the button name found by index in the device
 * capabilities, and lock and display events store their state. Each call reads the snapshot and
 * then replaces it, so calls sharing one Ref rely on running one at a time.
 */
package com.ralrovio.checkin.repository.device

import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult.PASS
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult.WARNING
import com.ralrovio.iosdevicetester.SyslogEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

/** Marks the part a syslog event proves working as passed, and sends the updated snapshot. */
internal suspend fun handleSyslogEvent(
    info: Ref.ObjectRef<DeviceExternalDiagnosticsInfo.IOS>,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    scope: ProducerScope<DeviceExternalDiagnosticsInfo.IOS>,
    event: SyslogEvent,
) {
    // The snapshot from before this event is kept for the change check at the end.
    val current = info.element
    info.element = when (event) {
        SyslogEvent.RingerOn -> current.copy(ringerOn = PASS)
        SyslogEvent.RingerOff -> current.copy(ringerOff = PASS)
        SyslogEvent.VolumeUp -> current.copy(volumeUp = PASS)
        SyslogEvent.VolumeDown -> current.copy(volumeDown = PASS)
        SyslogEvent.HomeButton -> current.copy(homeButton = PASS)
        SyslogEvent.PowerButton -> current.copy(powerButton = PASS)
        SyslogEvent.Touchscreen -> current.copy(touchscreen = PASS)
        SyslogEvent.Proximity -> current.copy(proximity = PASS)
        SyslogEvent.AudioJack -> current.copy(audioJack = PASS)
        SyslogEvent.TouchID -> current.copy(touchId = PASS)
        SyslogEvent.Mic -> current.copy(mic = PASS)
        SyslogEvent.AccelGyro -> current.copy(accelGyro = PASS)
        SyslogEvent.HallEffect -> current.copy(hallEffect = PASS)
        SyslogEvent.GPS -> current.copy(gps = PASS)
        // Both capture events mark the same captureButton result.
        SyslogEvent.CaptureButtonEvent, SyslogEvent.CaptureTouchEvent -> current.copy(captureButton = PASS)
        is SyslogEvent.FaceID -> current.copy(faceId = if (event.isWarning) WARNING else PASS)
        is SyslogEvent.ButtonEvent -> current.copy(
            buttonEvent = deviceCapabilitiesInfo.buttons?.getOrNull(event.index)?.toString(),
            buttonValue = event.state.toString(),
        )
        is SyslogEvent.DeviceLockEvent -> current.copy(deviceLock = event.state)
        is SyslogEvent.DisplayEvent -> current.copy(display = event.state)
        is SyslogEvent.AccessoryEvent, is SyslogEvent.Other -> current
    }
    // Repeated events, such as a second VolumeUp once volumeUp is PASS, and accessory or other
    // events give an equal snapshot, so nothing is sent.
    if (info.element != current) scope.send(info.element)
}
