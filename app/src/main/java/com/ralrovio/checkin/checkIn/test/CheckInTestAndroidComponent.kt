/*
 * Declares the contract of the component that runs an Android device test during check-in, plus a
 * factory that builds its implementation from a component context, dependencies, the check-in
 * under test, a test data repository, a store, an optional lead id and a diagnostics flag. The UI
 * subscribes to the Value streams on Model and calls its Events methods. Results for the parent
 * leave only through the output callback in Dependencies, as Output values. State tracks the
 * overall phase, while Test holds the detailed, immutable snapshot of the session.
 */
package com.ralrovio.checkin.checkIn.test

import androidx.compose.ui.graphics.ImageBitmap
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.arkivanov.decompose.value.Value
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import kotlinx.coroutines.Job
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.logger.Logger

interface CheckInTestAndroidComponent {

    val model: Model

    /**
     * Extends Events, so one reference exposes both the observable streams and every action
     * handler.
     */
    interface Model : Events {
        val state: Value<State>
        val testState: Value<Test>
        val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo>
        val batteryUpdaterInfoState: Value<DeviceBatteryStatusInfo>
        val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo>
        val qrCodeState: Value<ImageBitmap>
    }

    /**
     * The three phases are singletons, so a when over State needs no else branch.
     */
    sealed class State {
        data object DeviceTesting : State()
        data object DeviceDisconnectedWhenTesting : State()
        data object DeviceTestFinished : State()
        /**
         * Each subclass is a data object, so each phase has exactly one list that lives for the
         * whole process and is shared by every holder of that phase. Jobs added while the phase is
         * DeviceTesting sit in DeviceTesting's list, not in the other phases' lists.
         */
        val testingJobs = mutableListOf<Job>()
    }

    /**
     * Title and message pairs carry user-facing notices, IsTesting and DeviceInfoEdit carry data,
     * and FactoryResetSuccess and Cancel have no payload.
     */
    sealed class Output {
        class SuccessMessage(val title: String, val message: String) : Output()
        class Warning(val title: String, val message: String) : Output()
        class Error(val title: String, val message: String) : Output()
        class TestReadySkeleton(val title: String, val message: String) : Output()
        class IsTesting(val active: Boolean) : Output()
        class DeviceInfoEdit(val info : Map<String, String>) : Output()
        data object FactoryResetSuccess : Output()
        class FactoryResetError(val title: String, val message: String) : Output()
        data object Cancel : Output()
    }

    /**
     * Every field has a default, so Test() is a valid starting snapshot. In it, loading is false
     * but testLoading is true, factoryResetProgress starts at 10 with isFactoryResetIndeterminate
     * true, and modelName, imei and imei2 are empty. Because all fields are vals, updates go
     * through copy, naming only the fields that change.
     */
    data class Test(
        val loading: Boolean = false,
        val test: DeviceTest.Android = DeviceTest.Android(),
        val statuses: List<CheckInStatus> = listOf(),
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val rate: DeviceCheckInTestRating? = null,
        val testLoading: Boolean = true,
        val lastTest: DeviceTest.Android? = null,
        val showImeiAlert: Boolean = false,
        val manualTestsButtonsStopped: Boolean = false,
        val capabilitiesInfo: DeviceCapabilitiesInfo.Android = DeviceCapabilitiesInfo.Android(),
        val showDeviceInfoAlert : Boolean = false,
        val showModelNameInput: Boolean = false,
        val showImeiInput : Boolean = false,
        val showImei2Input: Boolean = false,
        val finish: Boolean = false,
        val modelName: String = "",
        val imei: String = "",
        val imei2: String = "",
        val dataChangedByUser: Boolean = false,
        val helperIsInstalled: Boolean = false,
        val isDiagnostics: Boolean = false,
        val factoryResetProgress: Int = 10,
        val showFactoryResetAlert: Boolean = false,
        val showDeviceConfirmationAlert: Boolean = false,
        val factoryResetStarted: Boolean = false,
        val factoryResetCompleted: Boolean = false,
        val validationTest: Boolean = false,
        val showProceedTestAlert: Boolean = false,
        val timeoutCounter: Int = 0,
        val rebootWipeDataByFastboot: Boolean = false,
        val isFactoryResetIndeterminate: Boolean = true,
        val isContinueButtonEnabled: Boolean = true,
    )

    interface Dependencies {
        val organizationRepository: OrganizationRepository
        val checkInRepository: CheckInRepository
        val deviceDataPresentation: AndroidDeviceDataPresentation
        val deviceDataRepository: AndroidDataRepository
        val customerRepository: CustomerRepository
        val utilRepository: UtilRepository
        // This is the only path to the parent, and since it returns Unit, nothing flows back
        // through it.
        val output: (Output) -> Unit
    }

    /**
     * Handlers return Unit, so callers see outcomes only through the Model streams or the output
     * callback.
     */
    interface Events {
        fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult)
        fun onManualTestRequest(test: ManualTest, play: Boolean)
        fun onRateFirstStep(result: Boolean)
        fun onRateSecondStep(comment: String)
        fun onSaveTest()
        fun onCancel()
        fun onStopJobs()
        fun onFinishTest()
        fun onCancelTest()
        fun onProceedTest()
        fun onUpdateManualTestButtons(stopped: Boolean)
        fun onUpdateModelName()
        fun onUpdateImei()
        fun onUpdateImei2()
        /**
         * Property and value are separate typed arguments, so the caller must pair them correctly.
         */
        fun onSetDeviceProperty(property: AndroidProperties, value: AndroidPropertiesValues)
        fun onSetDeviceAction(action: AndroidCommands)
        /**
         * Takes all three identifiers and the finish flag at once, unlike the argument-free
         * onUpdateModelName, onUpdateImei and onUpdateImei2.
         */
        fun onSetDeviceInfo(modelName: String, imei: String, imei2: String, finish: Boolean)
        fun onAddLater(finish: Boolean)
        fun onValidateTest()
        fun onFactoryReset()
        fun onHideDeviceConfirmationAlert()
    }
}

// The package's logger is declared once, in CheckInTestComponent.kt.


fun CheckInTestAndroidComponent(
    context: ComponentContext,
    dependencies: CheckInTestAndroidComponent.Dependencies,
    deviceCheckIn : DeviceCheckIn,
    checkInTestData: AndroidDeviceTestDataRepository,
    store: Store,
    leadId : Int? = null,
    isDiagnostics : Boolean = false
): CheckInTestAndroidComponent =
    CheckInTestAndroidComponentImpl(
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkInTestData = checkInTestData,
        store = store,
        leadId = leadId,
        isDiagnostics = isDiagnostics
    )
