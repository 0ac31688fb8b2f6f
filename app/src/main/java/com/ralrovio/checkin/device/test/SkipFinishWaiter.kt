/*
 * Polls the setup status for one UDID every second until finishedAllSteps is true, writing each
 * result into the shared Ref so its holder sees the latest value.
 */
package com.ralrovio.checkin.device.test

import com.ralrovio.iosdevicetester.IosDeviceSetupStatusInfo
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds

internal class SkipFinishWaiter(private val setupInfo: Ref.ObjectRef<IosDeviceSetupStatusInfo>, private val componentImpl: DeviceTestComponentImpl, private val udid: String) {
    suspend fun run(){
        // Null counts as unfinished, and an already finished status returns at once.
        while (setupInfo.element.finishedAllSteps != true){
            try{
                setupInfo.element = componentImpl.deviceDataRepository.updateDeviceSetupStatusInfo(udid)
            }catch (e: Throwable){
                // A failed refresh keeps the previous status and is retried after the delay.
                e.printStackTrace()
            }
            delay(1.seconds)
        }
    }
}
