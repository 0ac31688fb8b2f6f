/*
 * Declares the contract of a device check-in test step, plus a factory that returns its
 * implementation behind the interface. The factory passes every argument unchanged to
 * CheckInTestComponentImpl. A caller supplies Dependencies, including an output callback for
 * Output values. It gets back a Model, which is both the Events the screen calls and the
 * observable Values it renders: the step State, the Test snapshot and several presentation values.
 * Screens read state and testState through subscribeAsState and call Events such as onFinishTest
 * and onCancel.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.logger.Logger
import androidx.compose.ui.graphics.ImageBitmap
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.ManualTestsPresentation
import com.ralrovio.iosdevicetester.TestStatus
import kotlinx.coroutines.Job

/**
 * Internal, so every file in this module shares one logger tagged with the interface's simple
 * name.
 */
internal val logger = Logger(CheckInTestComponent::class.simpleName!!)


/**
 * Callers see only the interface type; leadId is the one optional argument and defaults to null,
 * while isSkeleton is passed through as given.
 */
fun CheckInTestComponent(
    isSkeleton : Boolean,
    context: ComponentContext,
    dependencies: CheckInTestComponent.Dependencies,
    deviceCheckIn : DeviceCheckIn,
    checkInTestData : DeviceTestDataRepository,
    store: Store,
    leadId : Int? = null
): CheckInTestComponent =
    CheckInTestComponentImpl(
        isSkeleton = isSkeleton,
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkInTestData = checkInTestData,
        store = store,
        leadId = leadId
    )

interface CheckInTestComponent {
    val model: Model

    // Everything the step needs from outside: the output callback receives Output values,
    // checkInModel is the enclosing check-in's Events, and the repositories and presentation give
    // data access.
    interface Dependencies {
        val output: (Output) -> Unit
        val customerRepository: CustomerRepository
        val organizationRepository: OrganizationRepository
        val checkInRepository: CheckInRepository
        val utilRepository: UtilRepository
        val deviceDataRepository: DeviceDataRepository
        val deviceDataPresentation: DeviceDataPresentation
        val checkInModel: CheckInComponent.Events
    }

    // The title/message variants differ only by type, so a receiver must branch on the class to
    // tell an error from a warning, while IsTesting carries a flag instead of text.
    sealed class Output {
        data object Cancel : Output()
        class Warning(val title: String, val message: String) : Output()
        class Error(val title: String, val message: String) : Output()
        class DeviceOptionsError(val title: String, val message: String) : Output()
        class DeviceOptionsWarning(val title: String, val message: String) : Output()
        class DeviceOptionsSuccess(val title: String, val message: String) : Output()
        class TestReadySkeleton(val title: String, val message: String) : Output()
        class TestReady(val title: String, val message: String) : Output()
        class IsTesting(val active: Boolean) : Output()
    }

    // Three singleton states; screens compare with == to choose the disconnected and finished
    // views, so DeviceTesting shows neither.
    sealed class State {
        /**
         * Declared on the base class, so each data object has its own list, and because those
         * objects are singletons each list lasts as long as the process: jobs added under
         * DeviceTesting are not in DeviceTestFinished's list, and changing state does not move or
         * clear them by itself.
         */
        val testingJobs: MutableList<Job> = mutableListOf()

        data object DeviceTesting : State()
        data object DeviceDisconnectedWhenTesting : State()
        data object DeviceTestFinished : State()
    }

    // Immutable snapshot of the test screen; a fresh Test has every status at SUCCESS, loading
    // false and testLoading true, so a screen checking loading || testLoading starts as loading,
    // and nullable fields such as rate, lastTest and passcode start null.
    data class Test(
        val loading: Boolean = false,
        val deviceInfoStatus: TestStatus = TestStatus.SUCCESS,
        val deviceStatusInfoStatus: TestStatus = TestStatus.SUCCESS,
        val batteryStatusInfoStatus: TestStatus = TestStatus.SUCCESS,
        val accountLocksInfoStatus: TestStatus = TestStatus.SUCCESS,
        val partsVerificationInfoStatus: TestStatus = TestStatus.SUCCESS,
        val internalDiagnosticsInfoStatus: TestStatus = TestStatus.SUCCESS,
        val capabilitiesInfoStatus: TestStatus = TestStatus.SUCCESS,
        val deviceOptionsInfoStatus: TestStatus = TestStatus.SUCCESS,
        val test: CheckInTest.CheckInRunTest = CheckInTest.CheckInRunTest(),
        val statuses: List<CheckInStatus> = emptyList(),
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val rate: DeviceCheckInTestRating? = null,
        val testLoading: Boolean = true,
        val lastTest: DeviceTest? = null,
        val showImeiAlert: Boolean = false,
        val manualTestsButtonsStopped: Boolean = false,
        val imeiStatus: String = "",
        val imeiVerified: Boolean = false,
        val imeiHistory: List<ImeiHistory> = emptyList(),
        val passcodeRequiresDeviceLocked: Boolean = false,
        val passcodeUpdated: Boolean = false,
        val passcodeNewValue: Boolean? = null,
        val isSkeleton: Boolean = false,
        val isTestReady: Boolean = false,
        val showAccountInfo: Boolean = false,
        val accountLocksUpdated: Boolean = false,
        val passcode: Boolean? = null,
        val deviceImeiStatus: Boolean = false,
        val confirmationTestPopUp: Boolean = false,
        val deviceTestPending: DeviceTest? = null,
        val unsavedDevice: Boolean = false,
        // Skeleton mode shows these hardware checks as loading until the test arrives.
        val microphone: TestStatus = TestStatus.SUCCESS,
        val audio: TestStatus = TestStatus.SUCCESS,
        val speaker: TestStatus = TestStatus.SUCCESS,
        val telephony: TestStatus = TestStatus.SUCCESS,
        val hdd: TestStatus = TestStatus.SUCCESS,
        val cpu: TestStatus = TestStatus.SUCCESS,
        val memory: TestStatus = TestStatus.SUCCESS,
        val touchscreen: TestStatus = TestStatus.SUCCESS
    )

    // Extending Events lets one object be both the data source and the action handler; each Value
    // is read-only to the screen.
    interface Model : CheckInTestComponent.Events {
        val state: Value<State>
        val testState: Value<Test>
        val externalDiagnosticsState: Value<ExternalDiagnosticTestsPresentation>
        val batteryUpdaterInfoState: Value<BatteryInfoPresentation>
        val manualTestsInfoState: Value<ManualTestsPresentation>
        val qrCodeState: Value<ImageBitmap>
        val summaryState: Value<IosDeviceSummary>
    }

    // The suspend actions must be called from a coroutine; the others can be called directly, as
    // with the method references the screens pass for finish and cancel.
    interface Events {
        suspend fun onRestart()
        suspend fun onShutdown()
        suspend fun onActivate()
        suspend fun onDeactivate()
        suspend fun onEraseDevice()
        fun onActivateAssistiveTouch(buttonActivated: Boolean)
        fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult)
        fun onManualTestRequest(test: ManualTest, play: Boolean)
        suspend fun onConfirmErase()
        fun onRateFirstStep(result: Boolean)
        fun onRateSecondStep(comment: String)
        fun onSaveTest()
        fun onCancel()
        fun onStopJobs()
        fun onFinishTest()
        fun onCancelTest()
        fun onProceedTest()
        fun onUpdateManualTestButtons(stopped: Boolean)
        fun onRunImei(imei: String)
    }
}
