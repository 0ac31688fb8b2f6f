/*
 * Watches the first phone or tablet connected through the iOS or Android tester and turns what the
 * tester reports into a DeviceState and user notifications. The init block starts three coroutines
 * in screenModelScope: one reacts to DeviceState changes and starts the review when the device
 * becomes DeviceOK, one builds the QR code from the params, and one watches connected devices for
 * the params' test type. State holds the screen data exposed through the voyager state flow.
 * deviceState holds connection progress, and eventsFlow carries one-off navigation and
 * notification events to the UI.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.iosdevicetester.DeviceType
import com.ralrovio.iosdevicetester.IosDevicePairingInfo
import com.ralrovio.iosdevicetester.IosDeviceTester
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The model starts with loading true and the given feature and params. All device watching begins
 * in init, so creating the model is enough to start it.
 */
class TicketsDeviceConnectionScreenModel(
    feature: CheckinFeatureTypes,
    params: DeviceConnectionParams,
    internal val deviceDataRepository: DeviceDataRepository
) : StateScreenModel<TicketsDeviceConnectionScreenModel.State>(
    State(
        feature = feature,
        params = params
    )
) {

    /**
     * Only a change into DeviceOK has an effect in the init collector; the other values do nothing
     * there.
     */
    sealed class DeviceState {
        data object ConnectDevice : DeviceState()
        data object DeviceConnected : DeviceState()
        data object DeviceOK : DeviceState()
        data object TrustThisComputer : DeviceState()
        data object DeviceLocked : DeviceState()
        data object DeviceError : DeviceState()
    }

    /**
     * uuid stays empty until a device passes the type check. wasReading is a var, so it can change
     * without copy, and it decides whether the iOS success notice is shown.
     */
    data class State(
        val feature: CheckinFeatureTypes,
        val params: DeviceConnectionParams,
        val loading: Boolean = true,
        val qrCode: ImageBitmap? = null,
        val uuid: String = "",
        var wasReading: Boolean = false,
    )

    sealed class Events {
        data class OnCreateCheckInForm(
            val ticket: CheckInTicket,
            val deviceType: DeviceTypes,
            val testType: DeviceTestTypes
        ) : Events()

        data class OnReviewDevice(val params: DeviceConnectionParams) : Events()

        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }

    /**
     * This flow has no replay and no buffer, so emit suspends until every current collector has
     * taken the event, and an event emitted while nothing collects is dropped.
     */
    internal val eventsMutableFlow: MutableSharedFlow<Events> = MutableSharedFlow<Events>()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    /**
     * Inside the class, the protected member mutableState wins over the extension of the same name
     * at the end of the file. So this getter returns the member, and the extension reads through
     * it without recursion.
     */
    internal val stateFlow get() = mutableState

    /**
     * Starts at ConnectDevice and is written only by the device watchers in init.
     */
    internal val mutableDeviceState = MutableStateFlow<DeviceState>(DeviceState.ConnectDevice)
    internal val deviceState: StateFlow<DeviceState> = mutableDeviceState.asStateFlow()

    init {
        screenModelScope.launchDefault {
            // A StateFlow already skips equal values, so the review starts only on a change into
            // DeviceOK, not on each repeated update. mapLatest cancels a review still running when
            // the state changes again, so leaving DeviceOK stops it.
            deviceState
                .map { it }
                .distinctUntilChanged()
                .mapLatest { state ->
                    when (state) {
                        DeviceState.ConnectDevice -> {}
                        DeviceState.DeviceConnected -> {}
                        DeviceState.DeviceError -> {}
                        DeviceState.DeviceLocked -> {}
                        DeviceState.DeviceOK -> ReviewDeviceOnOk(this@TicketsDeviceConnectionScreenModel)(state)
                        DeviceState.TrustThisComputer -> {}
                    }
                }
                .collect()
        }
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(
                    params = params
                )
            }
            GenerateQrCode(params, this@TicketsDeviceConnectionScreenModel)()
        }
        // This runs in the init body itself rather than in the launched blocks, so loading turns
        // false without waiting for the QR code or a device.
        mutableState.update {
            it.copy(
                loading = false
            )
        }
        screenModelScope.launchDefault {
            // The test type is read once when the watcher starts. Any type other than IOS or
            // ANDROID watches nothing for the life of the model.
            when (state.value.params.testType) {
                DeviceTestTypes.IOS -> {
                    IosDeviceTester
                        .connectedDevices
                        .collect { devices -> val udid = devices.firstOrNull()?.udid.orEmpty()
                            val udidAvailable = udid.isNotEmpty()
                            val deviceTypeValid = isValidIosDeviceType(udid)
                            if (!udidAvailable) {
                                mutableDeviceState.update {
                                    DeviceState.ConnectDevice
                                }
                            } else if (!deviceTypeValid) {
                                mutableDeviceState.update {
                                    DeviceState.DeviceError
                                }
                                eventsMutableFlow.emit(
                                    Events.Notification(
                                        title = MR.strings.invalid_device.localized(),
                                        message = MR.strings.invalid_device_description.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                )
                            } else {
                                // awaitDevicePair may poll for up to a minute inside this collect,
                                // and later device lists are not handled until it returns.
                                val pairingInfo = udid
                                    .takeIf { it.isNotEmpty() }
                                    ?.let { udid ->
                                        awaitDevicePair(udid = udid)
                                    }
                                // A null result counts as not paired, so it leads to
                                // TrustThisComputer. For example, paired=true with
                                // isReadingRegisters=true gives DeviceLocked, while paired=true
                                // with false gives DeviceOK.
                                val isPaired = pairingInfo?.paired == true
                                val isReadingRegisters = pairingInfo?.isReadingRegisters == true
                                if (!isPaired) {
                                    mutableDeviceState.update {
                                        DeviceState.TrustThisComputer
                                    }
                                    eventsMutableFlow.emit(
                                        Events.Notification(
                                            title = MR.strings.ios_device_pair.localized(),
                                            message = MR.strings.ios_device_pair_description.localized(),
                                            type = NotificationType.WARNING,
                                        )
                                    )
                                } else if (isReadingRegisters) {
                                    mutableDeviceState.update {
                                        DeviceState.DeviceLocked
                                    }
                                    eventsMutableFlow.emit(
                                        Events.Notification(
                                            title = MR.strings.ios_device_unlock.localized(),
                                            message = MR.strings.ios_device_unlock_description.localized(),
                                            type = NotificationType.WARNING,
                                        )
                                    )
                                } else if (pairingInfo != null) {
                                    mutableDeviceState.update {
                                        DeviceState.DeviceOK
                                    }
                                    // The udid is stored only once the iOS device is paired and
                                    // not reading registers.
                                    mutableState.update {
                                        it.copy(
                                            uuid = udid
                                        )
                                    }

                                    // The success notice appears only when wasReading is set. The
                                    // flag is then cleared either way, so the notice shows at most
                                    // once per set.
                                    if (state.value.wasReading)
                                        eventsMutableFlow.emit(
                                            Events.Notification(
                                                title = MR.strings.device_ok.localized(),
                                                message = MR.strings.device_ok_description.localized(),
                                                type = NotificationType.SUCCESS,
                                            )
                                        )
                                    mutableState.update {
                                        it.copy(
                                            wasReading = false,
                                        )
                                    }
                                } else {
                                    mutableDeviceState.update {
                                        DeviceState.DeviceError
                                    }
                                }
                            }
                        }
                }

                DeviceTestTypes.ANDROID -> {
                    AndroidDeviceTester
                        .connectedDevices
                        .collect { devices -> val id = devices.firstOrNull()?.udid ?: run {
                                mutableDeviceState.update { DeviceState.ConnectDevice }
                                return@collect
                            }
                            val deviceTypeValid = isValidAndroidDeviceType(udid = id)
                            // An invalid id only raises a notification and leaves uuid at its
                            // previous value.
                            if (!deviceTypeValid) {
                                eventsMutableFlow.emit(
                                    Events.Notification(
                                        title = MR.strings.invalid_device.localized(),
                                        message = MR.strings.invalid_device_description.localized(),
                                        type = NotificationType.ERROR,
                                    )
                                )
                            } else {
                                // uuid is set before waiting for USB debugging, so the id is
                                // already in state while the approval wait runs.
                                mutableState.update {
                                    it.copy(
                                        uuid = id
                                    )
                                }
                                // The phone goes on to the review once USB debugging is allowed on
                                // it; an approval after the minute's wait changes its connection
                                // state, which is handled here again.
                                if (awaitDeviceUsbDebugAllow(id) == AndroidDeviceConnectionType.DEVICE) {
                                    // Only a DEVICE result moves the state; any other result
                                    // leaves deviceState as it was. This branch never sets
                                    // DeviceError, TrustThisComputer or DeviceLocked.
                                    mutableDeviceState.update { DeviceState.DeviceOK }
                                }
                            }
                        }
                }

                else -> {}
            }
        }
    }

    /**
     * Both kinds of params use the same rule: SMARTPHONE needs an IPHONE and TABLET needs an IPAD,
     * and any other device type is rejected. For example, TABLET params with a connected iPhone
     * return false, which the watcher turns into DeviceError plus an error notice.
     */
    internal suspend fun isValidIosDeviceType(udid: String): Boolean {
        val deviceType = IosDeviceTester.deviceType(id = udid)
        val params = state.value.params
        return when (params) {
            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> {
                when (params.deviceType) {
                    DeviceTypes.SMARTPHONE -> deviceType == DeviceType.IPHONE
                    DeviceTypes.TABLET -> deviceType == DeviceType.IPAD
                    else -> false
                }
            }

            is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                when (params.deviceType) {
                    DeviceTypes.SMARTPHONE -> deviceType == DeviceType.IPHONE
                    DeviceTypes.TABLET -> deviceType == DeviceType.IPAD
                    else -> false
                }
            }
        }

    }

    /**
     * This is the Android form of the same check, matching SMARTPHONE to ANDROID_PHONE and TABLET
     * to ANDROID_TABLET. A false result only produces a notification in the watcher.
     */
    internal suspend fun isValidAndroidDeviceType(udid: String): Boolean {
        val deviceType = AndroidDeviceTester.deviceType(id = udid)
        val params = state.value.params
        return when (params) {
            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> {
                when (params.deviceType) {
                    DeviceTypes.SMARTPHONE -> deviceType == DeviceType.ANDROID_PHONE
                    DeviceTypes.TABLET -> deviceType == DeviceType.ANDROID_TABLET
                    else -> false
                }
            }

            is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                when (params.deviceType) {
                    DeviceTypes.SMARTPHONE -> deviceType == DeviceType.ANDROID_PHONE
                    DeviceTypes.TABLET -> deviceType == DeviceType.ANDROID_TABLET
                    else -> false
                }
            }
        }

    }

    // Re-reads the pairing info for up to a minute until the device is paired or reading registers.
    internal suspend fun awaitDevicePair(udid: String): IosDevicePairingInfo? {
        // The first read happens before the timeout starts, so it is always made. After a minute,
        // the last value read is returned even if it is still unpaired or null.
        var pairingInfo = deviceDataRepository.pairingInfo(udid)
        withTimeoutOrNull(timeMillis = 60_000) {
            // The loop ends as soon as either flag is true, so a device that is reading registers
            // stops the wait without being paired.
            while (pairingInfo?.paired != true && pairingInfo?.isReadingRegisters != true) {
                pairingInfo = deviceDataRepository
                    .pairingInfo(udid)
            }
        }
        return pairingInfo
    }

    /**
     * This method only emits the success notice. It launches in the scope so the caller does not
     * suspend while emit waits for collectors.
     */
    fun onCopyId() {
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.copy_successful.localized(),
                    message = MR.strings.id_copied.localized(),
                    type = NotificationType.SUCCESS,
                )
            )
        }

    }

}

/** Lets this package's extension functions update the screen model's state. */
internal val TicketsDeviceConnectionScreenModel.mutableState get() = stateFlow
