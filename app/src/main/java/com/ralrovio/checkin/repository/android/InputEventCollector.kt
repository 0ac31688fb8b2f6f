/*
 * Turns each input event from the device tester into an updated diagnostics snapshot. The matching
 * check in the shared holder is set to PASS, and the whole snapshot is then offered to the
 * producer's channel.
 */
package com.ralrovio.checkin.repository.android

import com.ralrovio.androiddevicetester.InputEvent
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class InputEventCollector(
    private val externalDiagnosticTestsInfo: Ref.ObjectRef<DeviceExternalDiagnosticsInfo.Android>,
    private val callbackFlow: ProducerScope<DeviceExternalDiagnosticsInfo.Android>
) : FlowCollector<InputEvent> {
    override suspend fun emit(value: InputEvent) {
        // Each branch swaps in a copy rather than changing the held object, so snapshots already
        // sent are not modified here. A repeated event leaves the field at PASS, and KeySpecial
        // maps to the home check.
        when (value) {
            is InputEvent.InputTouchScreen -> externalDiagnosticTestsInfo.element =
                externalDiagnosticTestsInfo.element.copy(touchscreen = ExternalDiagnosticTestResult.PASS)

            is InputEvent.KeyPower ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(powerButton = ExternalDiagnosticTestResult.PASS)

            is InputEvent.InputAudioJack ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(audioJack = ExternalDiagnosticTestResult.PASS)

            is InputEvent.KeyVolumeUp ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(volumeUp = ExternalDiagnosticTestResult.PASS)

            is InputEvent.KeyVolumeDown ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(volumeDown = ExternalDiagnosticTestResult.PASS)

            is InputEvent.KeySpecial ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(home = ExternalDiagnosticTestResult.PASS)
        }
        // A snapshot is sent after every event, even one that changes nothing. trySend never
        // suspends, so a snapshot the channel refuses is dropped, but the next send still carries
        // every result so far.
        callbackFlow.channel.trySend(externalDiagnosticTestsInfo.element)
    }
}
