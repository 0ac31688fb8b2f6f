/*
 * Feeds one device's input events through InputEventCollector, which updates a shared holder
 * started from a default Android result and sends each new snapshot to this producer.
 */
package com.ralrovio.checkin.repository.android

import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<DeviceExternalDiagnosticsInfo.Android>.collectInputEvents(udid: String) {
    val externalDiagnosticTestsInfo =
        Ref.ObjectRef<DeviceExternalDiagnosticsInfo.Android>().apply {
            element = DeviceExternalDiagnosticsInfo.Android()
        }
    AndroidDeviceTester.getEvent(udid)
        .collect(InputEventCollector(externalDiagnosticTestsInfo, this))

    // Reached only once the event flow completes; it keeps the producer open until it is closed or
    // cancelled.
    awaitClose()
}
