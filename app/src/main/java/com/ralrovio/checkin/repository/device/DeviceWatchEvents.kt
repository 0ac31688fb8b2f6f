/*
 * Streams a device's syslog into the enclosing producer, choosing the lite or full log by the
 * flag. Each log event goes to handleSyslogEvent together with one shared holder of diagnostics
 * info and this producer scope.
 */
package com.ralrovio.checkin.repository.device

import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.IosDeviceTester
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

suspend fun ProducerScope<DeviceExternalDiagnosticsInfo.IOS>.watchEvents(
    initialDiagnosticsInfo: DeviceExternalDiagnosticsInfo.IOS,
    lite: Boolean,
    udid: String,
    deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS,
){
    // One holder is shared by every event and starts from the initial info.
    val externalDiagnosticTestsInfo = Ref.ObjectRef<DeviceExternalDiagnosticsInfo.IOS>().apply { element = initialDiagnosticsInfo }
    val syslog = if (lite) IosDeviceTester.syslogLite(udid) else IosDeviceTester.syslog(udid)
    syslog
        .onEach { event ->
            handleSyslogEvent(externalDiagnosticTestsInfo, deviceCapabilitiesInfo, this, event)
        }
        .launchIn(this)
    // Suspends here so log collection keeps running until the producer is closed.
    awaitClose()
}
