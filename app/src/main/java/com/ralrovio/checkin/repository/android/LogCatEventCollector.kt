/*
 * Turns each logcat event into an updated diagnostics snapshot in the shared holder and offers it
 * to the producer's channel. Unlike the input-event path, it also covers proximity, fingerprint
 * and GPS, and it carries helper messages.
 */
package com.ralrovio.checkin.repository.android

import com.ralrovio.androiddevicetester.LogCatEvent
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.HelperMessage

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class LogCatEventCollector(
    private val externalDiagnosticTestsInfo: Ref.ObjectRef<DeviceExternalDiagnosticsInfo.Android>,
    private val callbackFlow: ProducerScope<DeviceExternalDiagnosticsInfo.Android>
) : FlowCollector<LogCatEvent> {
    override suspend fun emit(value: LogCatEvent) {
        // Events that carry no data are matched by value, and each one sets its check to PASS,
        // which then stays set. A HelperMessage is matched by type and replaces any earlier helper
        // message with its own message and type.
        when (value) {
            LogCatEvent.VolumeUp ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(volumeUp = ExternalDiagnosticTestResult.PASS)
            LogCatEvent.VolumeDown ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(volumeDown = ExternalDiagnosticTestResult.PASS)
            LogCatEvent.PowerButton ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(powerButton = ExternalDiagnosticTestResult.PASS)
            LogCatEvent.Touchscreen ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(touchscreen = ExternalDiagnosticTestResult.PASS)
            // Proximity, fingerprint and GPS are set only here, never by InputEventCollector, so
            // on the input-event stream they keep the values of the default Android result.
            LogCatEvent.Proximity ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(proximity = ExternalDiagnosticTestResult.PASS)
            LogCatEvent.AudioJack ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(audioJack = ExternalDiagnosticTestResult.PASS)
            LogCatEvent.FingerPrint ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(fingerprint = ExternalDiagnosticTestResult.PASS)
            LogCatEvent.GPS ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(gps = ExternalDiagnosticTestResult.PASS)
            is LogCatEvent.HelperMessage ->
                externalDiagnosticTestsInfo.element =
                    externalDiagnosticTestsInfo.element.copy(
                        helperMessage = HelperMessage(
                            value.message,
                            value.type
                        )
                    )
        }
        // The snapshot is offered after every event without suspending. If the channel refuses it,
        // that snapshot is lost, but the next one still includes every result so far because the
        // holder keeps accumulating.
        callbackFlow.channel.trySend(externalDiagnosticTestsInfo.element)
    }
}
