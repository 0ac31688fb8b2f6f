package com.ralrovio.checkin.checkIn.tickets.test

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.device.test.toGraphModel
import com.ralrovio.checkin.device.toGraphModel
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo as IosCapabilities
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo as IosInternalDiagnostics
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo as IosExternalDiagnostics
import com.ralrovio.iosdevicetester.DeviceTestData
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Runs the test of a phone read on the review screen and saves it on the check-in. The reading
 * ([device]) becomes the stored DeviceTest; iOS phones keep updating their battery and report the
 * external buttons, Android phones are watched so an unplug while testing stops the jobs.
 */
class TicketsDeviceTestScreenModel(
    user: User,
    store: Store,
    checkInTicket: CheckInTicket,
    checkIn: CheckIn,
    deviceTest: DeviceTestData,
    isSkeleton: Boolean,
    private val deviceRepository: DeviceDataRepository,
    private val androidDataRepository: AndroidDataRepository,
    checkInRepository: CheckInRepository,
    private val iosDevicePresentation: DeviceDataPresentation,
    private val androidDevicePresentation: AndroidDeviceDataPresentation,
    internal val utilRepository: UtilRepository,
) : StateScreenModel<TicketsDeviceTestScreenModel.State>(
    State(user = user, store = store, ticket = checkInTicket, checkIn = checkIn, isSkeleton = isSkeleton)
) {
    internal val checkinsRepository = checkInRepository

    /** The reading of the phone this screen tests. */
    internal val device: DeviceTestData = deviceTest

    internal val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    internal val mutableDeviceState = MutableStateFlow<DeviceState>(DeviceState.DeviceTesting)
    val deviceState = mutableDeviceState.asStateFlow()

    internal val stateFlow get() = mutableState

    private val jobs = mutableListOf<Job>()

    /** What the external button events reported so far (iOS only). */
    private var externalDiagnostics = IosExternalDiagnostics.IOS()

    init {
        launchDefault(screenModelScope) { showQrCode(checkInTicket) }
        when (device) {
            is DeviceTestData.IOS -> {
                mutableState.update {
                    val test = getTest(null)
                    it.copy(isLoading = false, deviceTest = test, deviceCapabilitiesInfo = test.capabilities())
                }
                jobs += launchDefault(screenModelScope) { runBatteryUpdate(device) }
                jobs += launchDefault(screenModelScope) {
                    // A skeleton reading is completed by the running test before the buttons are
                    // watched.
                    val result = if (isSkeleton) {
                        deviceRepository.watchTest(device.udid).first { it.isMainThreadFinished }
                    } else RunTestResponseSkeleton.Success(
                        udid = device.udid,
                        internalDiagnosticTestInfo = device.internalDiagnosticTestsInfo,
                        capabilitiesInfo = device.capabilitiesInfo
                    )
                    if (result is RunTestResponseSkeleton.Success && device.udid.isNotBlank()) runExternalDiagnostic(device, result)
                }
                launchDefault(screenModelScope) { emitTestReadyAfterDelay() }
            }

            is DeviceTestData.Android -> {
                jobs += launchDefault(screenModelScope) {
                    AndroidDeviceTester.connectedDevices.collect(TestingJobDeviceCollector(BooleanRef(), this@TicketsDeviceTestScreenModel))
                }
            }
        }
    }

    /** Builds the test to store from the reading, keeping the ids of [previous] when there is one. */
    internal fun getTest(previous: DeviceTest?): DeviceTest = when (val data = device) {
        is DeviceTestData.IOS -> DeviceTest.IOS(
            id = previous?.id ?: 0,
            storeId = state.value.store.id,
            checkInId = state.value.checkIn.id,
            deviceType = state.value.checkIn.deviceType,
            deviceId = data.deviceId,
            deviceBrand = data.basicInfo.brand,
            deviceModel = data.basicInfo.modelName,
            deviceBasicInfo = data.basicInfo.toGraphModel(),
            deviceStatusInfo = data.deviceStatusInfo.toGraphModel(),
            deviceBatteryStatusInfo = data.batteryStatusInfo.toGraphModel(),
            deviceAccountLocksInfo = data.accountLocksInfo.toGraphModel(),
            deviceInternalDiagnosticsInfo = data.internalDiagnosticTestsInfo.toGraphModel(),
            deviceExternalDiagnosticsInfo = externalDiagnostics.toGraphModel(),
            deviceCapabilitiesInfo = data.capabilitiesInfo.toGraphModel(),
            devicePartsVerificationInfo = data.partsVerificationInfo.toGraphModel(),
            deviceOptionsInfo = data.deviceOptionsInfo.toGraphModel(),
            totalEmptyKeys = data.totalEmptyKeys
        )

        is DeviceTestData.Android -> DeviceTest.Android(
            id = previous?.id ?: 0,
            storeId = state.value.store.id,
            checkInId = state.value.checkIn.id,
            deviceType = state.value.checkIn.deviceType,
            deviceId = data.deviceId,
            deviceBrand = data.basicInfo.brand,
            deviceModel = data.basicInfo.modelName,
            deviceBasicInfo = data.basicInfo.toGraphModel(),
            deviceStatusInfo = data.deviceStatusInfo.toGraphModel(),
            deviceBatteryStatusInfo = data.batteryStatusInfo.toGraphModel(),
            deviceAccountLocksInfo = data.accountLocksInfo.toGraphModel(),
            deviceInternalDiagnosticsInfo = data.internalDiagnosticTestsInfo.toGraphModel(),
            deviceCapabilitiesInfo = data.capabilitiesInfo.toGraphModel(),
            totalEmptyKeys = data.totalEmptyKeys
        )
    }

    private fun DeviceTest.capabilities(): DeviceCapabilitiesInfo = when (this) {
        is DeviceTest.Android -> deviceCapabilitiesInfo
        is DeviceTest.IOS -> deviceCapabilitiesInfo
        is DeviceTest.Manual -> DeviceCapabilitiesInfo()
    }

    /** Reads the battery every 5 s while the phone is being tested. */
    internal suspend fun batteryUpdaterIOS(uuid: String) {
        while (mutableDeviceState.value == DeviceState.DeviceTesting) {
            val battery = deviceRepository.updateBatteryInfo(uuid)
            if (battery.batteryHealth != null) {
                mutableState.update { s ->
                    when (val test = s.deviceTest) {
                        is DeviceTest.IOS -> s.copy(deviceTest = test.copy(deviceBatteryStatusInfo = battery.toGraphModel()))
                        else -> s
                    }
                }
            }
            delay(5000)
        }
    }

    /** Collects the button events of the phone into the test until every present button reported. */
    internal suspend fun getExternalDiagnosticTestIOS(
        dataRepository: DeviceTestData.IOS,
        internalDiagnostics: IosInternalDiagnostics.IOS,
        capabilitiesInfo: IosCapabilities.IOS
    ) {
        deviceRepository.watchEvents(dataRepository.udid, capabilitiesInfo).collect { events ->
            externalDiagnostics = events
            mutableState.update { s ->
                when (val test = s.deviceTest) {
                    is DeviceTest.IOS -> s.copy(
                        deviceTest = test.copy(
                            deviceExternalDiagnosticsInfo = events.toGraphModel(),
                            deviceInternalDiagnosticsInfo = internalDiagnostics.toGraphModel()
                        )
                    )
                    else -> s
                }
            }
        }
    }

    internal fun stopJobs() {
        jobs.forEach { it.cancel() }
    }

    /** Pages through the check-in's repairs, 50 at a time. */
    internal suspend fun getAllCheckinRepairs(checkinId: Int): List<TicketInventoryItem> = coroutineScope {
        val repairs = arrayListOf<TicketInventoryItem>()
        do {
            val page = checkinsRepository.getCheckinRepairs(checkinId = checkinId, offset = repairs.size, limit = 50)
            repairs.addAll(page)
        } while (page.size >= 50)
        repairs
    }

    /** Saves the test on the check-in, then goes back to the ticket's summary. */
    fun onSaveTest() {
        val s = state.value
        val test = s.deviceTest ?: return
        launchDefault(screenModelScope) {
            mutableState.update { it.copy(isSaving = true) }
            val result = checkinsRepository.createCheckInTest(s.user.id, s.checkIn, test)
            mutableState.update { it.copy(isSaving = false) }
            if (!result.creationSuccess) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.something_went_wrong_oops.localized(),
                        message = MR.strings.something_went_wrong_oops.localized(),
                        notificationType = NotificationType.ERROR
                    )
                )
                return@launchDefault
            }
            stopJobs()
            mutableDeviceState.value = DeviceState.DeviceTested
            eventsMutableFlow.emit(Events.OnBack(s.ticket))
        }
    }

    /** Print data of the check-in as it stands with this test on it. */
    suspend fun printData(): PrintInfoModel = state.value.let { s ->
        getCheckInPrintData(s.checkIn.copy(tests = s.checkIn.tests + listOfNotNull(s.deviceTest)))
    }

    fun onBack() {
        stopJobs()
        launchDefault(screenModelScope) { eventsMutableFlow.emit(Events.OnBack(state.value.ticket)) }
    }

    override fun onDispose() {
        stopJobs()
        super.onDispose()
    }

    sealed class DeviceState {
        data object DeviceTesting : DeviceState()
        data object DeviceDisconnectedWhenTesting : DeviceState()
        data object DeviceTested : DeviceState()
    }

    sealed class Events {
        class Notification(
            val title: String,
            val message: String,
            notificationType: NotificationType = NotificationType.SUCCESS
        ) : Events() {
            val type = notificationType
        }

        data class OnBack(val ticket: CheckInTicket) : Events()
    }

    data class State(
        val user: User,
        val store: Store,
        val ticket: CheckInTicket,
        val checkIn: CheckIn,
        val isSkeleton: Boolean = false,
        val isLoading: Boolean = true,
        val isSaving: Boolean = false,
        val qrCode: ImageBitmap? = null,
        val deviceTest: DeviceTest? = null,
        val deviceCapabilitiesInfo: DeviceCapabilitiesInfo = DeviceCapabilitiesInfo(),
    )
}

/** Lets this package's extension functions update the screen model's state. */
internal val TicketsDeviceTestScreenModel.mutableState get() = stateFlow
