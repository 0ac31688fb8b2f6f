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
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponentImpl
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponentImplModel
import com.ralrovio.checkin.checkIn.test.CheckInTestComponent
import com.ralrovio.checkin.checkIn.test.CheckInTestComponentImpl
import com.ralrovio.checkin.checkIn.test.CheckInTestModel
import com.ralrovio.checkin.checkIn.test.OnSaveTestPrintJob
import com.ralrovio.checkin.checkIn.test.manualTestsOnSave
import com.ralrovio.checkin.checkIn.test.onSaveTest
import com.ralrovio.checkin.checkIn.test.printOnSave
import com.ralrovio.checkin.checkIn.test.uninstallHelperIfInstalled
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.iosdevicetester.InitialFormResponse
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.androiddevicetester.AndroidCommands
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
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
 * external buttons, Android phones are watched so an unplug while testing stops the jobs. The
 * manual tests, the device actions, the raw-log upload and the label print are those of the first
 * commit's test components ([iosTest], [androidTest]), which this model runs for the phone.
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
    private val customerRepository: CustomerRepository,
    private val organizationRepository: OrganizationRepository,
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

    /** The check-in as the test components know it: its short id, the ticket's customer and the intake answers. */
    private val deviceCheckIn = DeviceCheckIn(
        id = checkIn.uuid,
        storeId = store.id,
        customerId = checkInTicket.customerId,
        deviceType = checkIn.deviceType.name,
        initialForm = checkIn.form?.let { form ->
            InitialFormResponse.FormResponse(
                devicePassword = form.password, location = form.location.orEmpty(), deviceMainProblem = form.mainProblem,
                deviceColor = form.color.orEmpty(), deviceAccessories = form.accessoriesLeft, additionalAccessories = form.additionalAccessories,
            )
        },
    )

    /** The reading as the test components take it. */
    private val iosTestData = (device as? DeviceTestData.IOS)?.let { data ->
        DeviceTestDataRepository(
            data.deviceId, data.basicInfo, data.deviceStatusInfo, data.batteryStatusInfo, data.accountLocksInfo,
            data.partsVerificationInfo, data.internalDiagnosticTestsInfo, data.capabilitiesInfo, data.deviceOptionsInfo, data.totalEmptyKeys,
        )
    }
    private val androidTestData = (device as? DeviceTestData.Android)?.let { data ->
        AndroidDeviceTestDataRepository(
            data.deviceId, data.basicInfo, data.deviceStatusInfo, data.batteryStatusInfo, data.accountLocksInfo,
            data.capabilitiesInfo, data.internalDiagnosticTestsInfo, data.totalEmptyKeys,
        )
    }

    /** The components' lifecycle: resumed while this screen model lives. */
    private val lifecycle = LifecycleRegistry()

    /** The first commit's iPhone test of this phone (null for an Android phone). */
    internal val iosTest: CheckInTestComponentImpl? = iosTestData?.let {
        CheckInTestComponentImpl(
            isSkeleton = isSkeleton,
            context = DefaultComponentContext(lifecycle),
            dependencies = object : CheckInTestComponent.Dependencies {
                override val output: (CheckInTestComponent.Output) -> Unit = {
                    when (it) {
                        is CheckInTestComponent.Output.DeviceOptionsSuccess -> showTestMessage(it.title, it.message, NotificationType.SUCCESS)
                        is CheckInTestComponent.Output.DeviceOptionsWarning -> showTestMessage(it.title, it.message, NotificationType.WARNING)
                        is CheckInTestComponent.Output.DeviceOptionsError -> showTestMessage(it.title, it.message, NotificationType.ERROR)
                        is CheckInTestComponent.Output.Warning -> showTestMessage(it.title, it.message, NotificationType.WARNING)
                        // The component also looks the check-in up among the stand-alone device
                        // check-ins, where a ticket's check-in is not; that miss is only logged.
                        is CheckInTestComponent.Output.Error -> logger.w("${it.title}: ${it.message}")
                        // This screen tells when the test is ready, and leaves by its own buttons.
                        else -> {}
                    }
                }
                override val customerRepository = this@TicketsDeviceTestScreenModel.customerRepository
                override val organizationRepository = this@TicketsDeviceTestScreenModel.organizationRepository
                override val checkInRepository = this@TicketsDeviceTestScreenModel.checkinsRepository
                override val utilRepository = this@TicketsDeviceTestScreenModel.utilRepository
                override val deviceDataRepository = deviceRepository
                override val deviceDataPresentation = iosDevicePresentation
                // The ticket screens have no check-in wizard around the test; the component never calls these.
                override val checkInModel = object : CheckInComponent.Events {
                    override fun onLogOut() {}
                    override fun onChangeStore() {}
                    override fun onAccountInfo() {}
                    override fun onStatusAutomation() {}
                    override fun onPrintingSettings() {}
                    override fun onStopCheckInTestJobs() = stopJobs()
                }
            },
            deviceCheckIn = deviceCheckIn,
            checkInTestData = it,
            store = store,
        )
    }

    /** The first commit's Android test of this phone (null for an iPhone). */
    internal val androidTest: CheckInTestAndroidComponentImpl? = androidTestData?.let {
        CheckInTestAndroidComponentImpl(
            context = DefaultComponentContext(lifecycle),
            dependencies = object : CheckInTestAndroidComponent.Dependencies {
                override val organizationRepository = this@TicketsDeviceTestScreenModel.organizationRepository
                override val checkInRepository = this@TicketsDeviceTestScreenModel.checkinsRepository
                override val deviceDataPresentation = androidDevicePresentation
                override val deviceDataRepository = androidDataRepository
                override val customerRepository = this@TicketsDeviceTestScreenModel.customerRepository
                override val utilRepository = this@TicketsDeviceTestScreenModel.utilRepository
                override val output: (CheckInTestAndroidComponent.Output) -> Unit = {
                    when (it) {
                        is CheckInTestAndroidComponent.Output.SuccessMessage -> showTestMessage(it.title, it.message, NotificationType.SUCCESS)
                        is CheckInTestAndroidComponent.Output.Warning -> showTestMessage(it.title, it.message, NotificationType.WARNING)
                        is CheckInTestAndroidComponent.Output.Error -> showTestMessage(it.title, it.message, NotificationType.ERROR)
                        else -> {}
                    }
                }
            },
            deviceCheckIn = deviceCheckIn,
            checkInTestData = it,
            store = store,
        )
    }

    init {
        lifecycle.resume()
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
            // The check-in's device is known by its IMEI (the summary shows and corrects it); the
            // phone's own id stands in when it has none.
            deviceId = data.basicInfo.imei?.takeIf { it.isNotBlank() } ?: data.deviceId,
            deviceBrand = data.basicInfo.brand,
            deviceModel = data.basicInfo.modelName,
            deviceBasicInfo = data.basicInfo.toGraphModel(),
            deviceStatusInfo = data.deviceStatusInfo.toGraphModel(),
            deviceBatteryStatusInfo = data.batteryStatusInfo.toGraphModel(),
            deviceAccountLocksInfo = data.accountLocksInfo.toGraphModel(),
            deviceInternalDiagnosticsInfo = data.internalDiagnosticTestsInfo.toGraphModel(),
            deviceExternalDiagnosticsInfo = externalDiagnostics.toGraphModel(),
            deviceManualDiagnosticsInfo = manualTests(),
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
            deviceId = data.basicInfo.imei?.takeIf { it.isNotBlank() } ?: data.deviceId,
            deviceBrand = data.basicInfo.brand,
            deviceModel = data.basicInfo.modelName,
            deviceBasicInfo = data.basicInfo.toGraphModel(),
            deviceStatusInfo = data.deviceStatusInfo.toGraphModel(),
            deviceBatteryStatusInfo = data.batteryStatusInfo.toGraphModel(),
            deviceAccountLocksInfo = data.accountLocksInfo.toGraphModel(),
            deviceInternalDiagnosticsInfo = data.internalDiagnosticTestsInfo.toGraphModel(),
            deviceManualDiagnosticsInfo = manualTests(),
            deviceCapabilitiesInfo = data.capabilitiesInfo.toGraphModel(),
            totalEmptyKeys = data.totalEmptyKeys
        )
    }

    /** The manual tests' answers the test component keeps, as the stored test carries them. */
    private fun manualTests(): DeviceManualDiagnosticsInfo =
        iosTest?.manualTestsInfoData?.toGraphModel() ?: androidTest?.manualTestsInfoData?.copy() ?: DeviceManualDiagnosticsInfo()

    /** Records a manual test's answer (PASS or DAMAGED) in the test component; it is saved with the test. */
    fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult) {
        iosTest?.model?.onChangeManualTests(manualTest, result)
        androidTest?.model?.onChangeManualTests(manualTest, result)
        mutableState.update { s ->
            s.copy(
                deviceTest = when (val test = s.deviceTest) {
                    is DeviceTest.IOS -> test.copy(deviceManualDiagnosticsInfo = manualTests())
                    is DeviceTest.Android -> test.copy(deviceManualDiagnosticsInfo = manualTests())
                    else -> test
                }
            )
        }
    }

    /** Starts ([play]) or stops a manual test on the phone: the speaker sound, the screen colours, the touch grid. */
    fun onManualTestRequest(test: ManualTest, play: Boolean) {
        iosTest?.model?.onManualTestRequest(test, play)
        androidTest?.model?.onManualTestRequest(test, play)
    }

    /** An iPhone action of the test component (restart, shut down, erase, deactivate); it reports its result. */
    fun onIosAction(action: suspend CheckInTestComponent.Model.() -> Unit) {
        val test = iosTest ?: return
        launchDefault(screenModelScope) { test.model.action() }
    }

    /** An Android action of the test component (restart, shut down). */
    fun onAndroidAction(action: AndroidCommands) {
        androidTest?.model?.onSetDeviceAction(action)
    }

    /** Shows a test component's message as this screen's notification. */
    private fun showTestMessage(title: String, message: String, type: NotificationType) {
        launchDefault(screenModelScope) { eventsMutableFlow.emit(Events.Notification(title, message, type)) }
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
            // Manual tests left running on the phone are stopped, as the test components do on save.
            iosTestData?.let { iosTest?.onSaveTest(it) }
            androidTestData?.let { androidTest?.manualTestsOnSave(it); androidTest?.uninstallHelperIfInstalled(it) }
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
            // The test components upload the phone's raw logs with the saved test and print the
            // check-in's label (and device identifier) on the printers set to print after a check-in.
            val created = CreateDeviceCheckInResult.Success(deviceCheckIn)
            iosTest?.let { component ->
                result.testId?.let { component.saveRawData(it) }
                OnSaveTestPrintJob(component, component.model as CheckInTestModel, created).run()
                component.stopJobs()
            }
            androidTest?.let { component ->
                result.testId?.let { component.saveRawData(it) }
                component.printOnSave(component.model as CheckInTestAndroidComponentImplModel, created)
                component.stopJobs()
            }
            stopJobs()
            mutableDeviceState.value = DeviceState.DeviceTested
            // The summary shows the ticket it is given: it gets the saved check-in with this test.
            val savedTest = when (test) {
                is DeviceTest.IOS -> test.copy(id = result.testId ?: 0)
                is DeviceTest.Android -> test.copy(id = result.testId ?: 0)
                is DeviceTest.Manual -> test.copy(id = result.testId ?: 0)
            }
            val saved = s.checkIn.copy(id = result.checkInId ?: s.checkIn.id, tests = s.checkIn.tests + savedTest)
            eventsMutableFlow.emit(Events.OnBack(s.ticket.copy(checkins = s.ticket.checkins.filter { it.id != saved.id } + saved)))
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
        lifecycle.destroy()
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
