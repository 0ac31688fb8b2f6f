package com.ralrovio.checkin.checkIn.tickets.connection

import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreenModel.DeviceState.TrustThisComputer
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.iosdevicetester.IosDevicePairingInfo
import com.ralrovio.logger.Logger
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * Try to connect to iOS Device comparing Pairing State device.
 * Retries every second while the device is not paired or is locked.
 *
 * @property pairingInfo Obtained new pairingInfo with a call to
 * [DeviceDataRepository.pairingInfo]
 */
internal class DevicePairWaiter(
    private val pairingInfo: Ref.ObjectRef<IosDevicePairingInfo>,
    private val model: TicketsDeviceConnectionScreenModel,
    private val udid: String,
) {

    suspend fun run() {
        // A null isPaired or deviceLocked does not keep the loop going. Only an explicit false or
        // true does. There is no retry limit, so only pairing, unlocking or cancellation ends it.
        while (pairingInfo.element.isPaired == false || pairingInfo.element.deviceLocked == true) {
            //If Devices is not paired. Show Confirm Computer
            model.mutableDeviceState.value = TrustThisComputer
            //Try to obtain Device Info to check if is here
            try {
                // The shared Ref is updated in place, so the caller sees the latest pairing info
                // after run returns.
                pairingInfo.element = model.deviceDataRepository.pairingInfo(
                    udid
                )
            } catch (t: Throwable) {
                // A failed lookup keeps the previous pairingInfo, so the next pass retries with
                // the same state.
                if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal) {
                    logger.log(
                        Logger.Level.WARN,
                        logger.tag,
                        t,
                        "Device Pairing problem caused by"
                    )
                }
            }
            //Wait 1 second to new try of Pairing
            delay(1000)
        }
    }
}
