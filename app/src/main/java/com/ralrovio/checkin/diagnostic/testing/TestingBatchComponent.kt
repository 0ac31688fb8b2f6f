/*
 * Defines the contract for a component that tests a batch of devices, built on Decompose. A host
 * supplies Dependencies: an output callback that receives Output messages, plus repositories and
 * presentations for diagnostic, device, vendor, organization and utility data. The UI reads Model,
 * which publishes a State snapshot, a QR code image, a set of watcher flags and a child stack
 * whose configurations are Screen values, each paired with a composable. User actions come back
 * through the Events methods that Model inherits, so one object both publishes state and takes
 * input. State and TestWatcherState hold only vals, so any change means building a new instance,
 * such as one made with copy.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.parcelable.Parcelable
import com.ralrovio.checkin.android.test.DeviceTestAndroidComponent
import com.ralrovio.checkin.device.test.DeviceTestComponent
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.model.diagnostic.DeviceGroupSummary
import com.ralrovio.checkin.model.diagnostic.DeviceModelSummary
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency
import com.ralrovio.checkin.server.model.vendor.Vendor
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.TestResponse

/**
 * Everything is reached through model. The nested types have no behaviour of their own beyond the
 * members Kotlin generates for data classes and data objects.
 */
interface TestingBatchComponent {
    val model: Model

    /**
     * These are the messages the component sends upward through Dependencies.output. Apart from
     * Exit and IsTesting, each variant carries a title and message pair. They are plain classes,
     * so two instances with the same title and message are not equal. Receivers must tell them
     * apart with type checks and read their fields.
     */
    sealed class Output {
        class Success(val title: String, val message: String) : Output()
        class Warning(val title: String, val message: String) : Output()
        class Error(val title: String, val message: String) : Output()
        class Wait(val title: String, val message: String) : Output()
        /**
         * Exit is a data object, so only one instance exists, it compares equal only to itself,
         * and its toString prints its name.
         */
        data object Exit : Output()
        /**
         * A single type covers both true and false, so a receiver has to read active instead of
         * reacting to the type alone.
         */
        class IsTesting(val active: Boolean) : Output()
        /**
         * DeviceActivationSuccess and DeviceActivationError have the same shape as Success and
         * Error but are separate subclasses. An exhaustive when over Output must list them on
         * their own, and a branch for Success or Error does not catch them.
         */
        class DeviceActivationSuccess(val title: String, val message: String) : Output()
        class DeviceActivationError(val title: String, val message: String) : Output()
    }

    /**
     * Screen values are the configurations kept in the child stack that Model.child exposes. They
     * extend Essenty's Parcelable, which marks them for Decompose state saving. The sealed
     * hierarchy has eight subclasses, and an exhaustive when must cover all of them. The
     * subclasses with properties are plain classes, so they compare by reference. The data objects
     * compare equal by type.
     */
    sealed class Screen : Parcelable {
        /**
         * restartState defaults to false, so callers that pass only a uuid get false. True has to
         * be passed explicitly.
         */
        class SelectDevice(val uuid: String, val restartState: Boolean = false) : Screen()
        data object LoadingAndroidDevice : Screen()
        data object AddDeviceManually : Screen()
        data object LoadingDevice : Screen()
        /**
         * ConnectDevice and ConnectAndroidDevice have identical properties. Only the class itself
         * tells the Android connect screen apart from the other one.
         */
        class ConnectDevice(val uuid: String, val restartState: Boolean = false) : Screen()
        class ConnectAndroidDevice(val uuid: String, val restartState: Boolean = false) : Screen()
        /**
         * The whole DeviceTestDataRepository travels as a screen argument together with
         * isSkeleton. State has its own isSkeleton and fields of the same repository types. These
         * are distinct properties, so updating one does not change the other.
         */
        class TestDevice(val deviceTest: DeviceTestDataRepository, val isSkeleton: Boolean) :
            Screen()

        class TestAndroidDevice(
            val deviceTest: AndroidDeviceTestDataRepository,
            val isSkeleton: Boolean
        ) : Screen()
    }

    /**
     * Detection, read and test each have a started and a stopped flag. Their defaults are started
     * false and stopped true, so an instance built with no arguments has every stage at rest and
     * every other flag false. The type does not tie each pair together. Both can end up true or
     * both false, so keeping them consistent rests on whoever builds the copy.
     */
    data class TestWatcherState(
        val deviceDetectionStarted: Boolean = false,
        val deviceDetectionStopped: Boolean = true,
        val deviceReadStarted: Boolean = false,
        val deviceReadStopped: Boolean = true,
        val testStarted: Boolean = false,
        val testStopped: Boolean = true,
        val reset: Boolean = false,
        // Progress flags of the connect, review and test steps.
        val loaderReference: Boolean = false,
        val isStoppingJobs: Boolean = false,
        val isLoading: Boolean = false,
        val testWatcherProcess: Boolean = false,
        val isFinished: Boolean = false,
        val hasError: Boolean = false,
        val isCancelled: Boolean = false,
        val isCheckOut: Boolean = false,
        val isCheckIn: Boolean = false,
        val needToCheckOtherWatchers: Boolean = false,
        val isTesting: Boolean = false,
        val isConnectReview: Boolean = false,
        val isConnectLoading: Boolean = false,
        val isConnectError: Boolean = false,
        val isConnectConnected: Boolean = false,
        val isConnectPairing: Boolean = false,
        val isConnectTesting: Boolean = false,
        val isConnectDiagnosis: Boolean = false,
    )

    /**
     * Because Model inherits Events, the UI needs one reference both to read state and to send
     * actions. Each property is a Decompose Value. Its current content is available through value,
     * and changes can be observed by subscribing.
     */
    interface Model : Events {
        /**
         * Holds the full screen snapshot. Since State is immutable, each update publishes a whole
         * new instance.
         */
        val state: Value<State>
        /**
         * The type is a non-null ImageBitmap, so an implementation must publish some bitmap even
         * before any QR code exists.
         */
        val qrCodeState: Value<ImageBitmap>
        /**
         * Each stack entry pairs a Screen configuration with a composable lambda. The UI draws the
         * current screen by invoking the active child's lambda.
         */
        val child: Value<ChildStack<Screen, @Composable () -> Unit>>
        /**
         * The watcher flags live in their own Value, separate from State, so the two can be
         * observed independently.
         */
        val testWatcherState: Value<TestWatcherState>
    }

    interface Events {
        fun onExit()
        /**
         * skipValidation defaults to false. In Kotlin an override cannot declare its own default,
         * so callers that omit the argument get false whichever implementation runs. Both the row
         * position and the row id are passed.
         */
        fun onTestClick(index: Int, id: Int, skipValidation: Boolean = false)
        /**
         * setDiagnosticTab and changeDiagnosticTab share the same signature. Callers must pick the
         * one they mean, because the signatures alone do not distinguish them.
         */
        fun setDiagnosticTab(diagnosticTab: DiagnosticTab)
        fun changeDiagnosticTab(diagnosticTab: DiagnosticTab)

        //  Testing Batch Events
        fun onSaveTest()
        fun onAddDeviceManually()
        fun onGoToAndroid()
        fun onGoToIos()
        fun onFetchMoreItems()
        fun onTestCancel()
        fun setChangeRow(waitingChangeRow: Boolean, selectedIndex: Int, selectedId: Int)
        fun onConfirmLimitReached()
        fun onCancelLimitReached()

        //  Batch Info Events
        fun onDatePurchaseValidation(value: ErrorStatus)
        fun onDateArrivalValidation(value: ErrorStatus)
        fun onBatchUpdate(deviceBatch: DeviceBatch)
        fun onUpdateBatchInfo()
        fun onCancelVendor()
        fun setVendorFormState(enable: Boolean)
        fun onChangeVendor()
        fun onVendorValueChange(value: String)
        fun setSelectVendor(id: Int)
        fun onSelectVendor(item: SearchItem)
        fun onEmailError(value: ErrorStatus)
        fun onPhoneError(value: ErrorStatus)
        /**
         * Receives a whole Vendor object. onVendorValueChange and setSelectVendor, by contrast,
         * carry only text or an id.
         */
        fun onVendorUpdate(item: Vendor)

        //  Batch Grading
        fun onGradeSelect(grade: DeviceGrade)
        /**
         * isNext picks the direction of grade paging. State starts gradePagination at 1, while
         * batch test pagination starts batchTestsOffset at 0. The two counters therefore use
         * different starting points.
         */
        fun fetchGrade(isNext: Boolean)
        /**
         * Receives the batch tests to export as a list. onExportCSV then takes only the
         * destination path, so the two calls hand over data and destination separately.
         */
        fun onGetInfoForCSV(batchesToExport: List<DeviceBatchTest>)
        fun onExportCSV(pathToSave: String)
        fun onCloseModal()
        fun onPrintReport(batchTestId: String)
        /**
         * As a suspend function, this must be called from a coroutine. The caller waits for it to
         * finish, and it can be cancelled with that coroutine's scope. The same holds for
         * onGetInfoForLabelPdf and setShowManualTest; every other event is a plain call.
         */
        suspend fun onGetInfoForPdf(batch: DeviceBatch)
        fun onCloseChangeFeatureModal()
        fun onPrintLabel(batchTestId: String)
        /**
         * This is the only event that returns a value, a Boolean. onPrintLabel takes a batch test
         * id string, whereas this method takes the full DeviceBatchTest.
         */
        suspend fun onGetInfoForLabelPdf(batchTest: DeviceBatchTest): Boolean

        fun onClearFilter()
        /**
         * The query arrives as a raw string. State stores the current one in query, which defaults
         * to empty.
         */
        fun onSearchBatchTests(query: String)

        ///  Search and Filter
        fun onDeviceModelFilter(values: List<String>)
        fun onLockStatusFilter(values: List<String>)
        fun onDeviceGradeFilter(values: List<String>)
        fun onIssueFilter(value: String)
        fun setTestComment(value: String)
        fun onStopDeviceTestJobs()
        fun setSearchBarFocusState(value: FocusState)
        /**
         * The parameter is nullable, so callers can pass null for the requester. State keeps a
         * nullable searchBarFocusRequester that defaults to null.
         */
        fun setSearchBarFocusRequester(value: FocusRequester?)
        /**
         * Takes the same title and message pair that Output.Warning carries.
         */
        fun sendWarning(title: String, message: String)

        fun onCreditsClick(open: Boolean)
        fun onRequestCredits()
        fun onCloseCreditsModal()
        /**
         * The credits amount arrives as text, matching State.diagnosticCredits, which is a String.
         * actualDiagnosticCredits is kept separately as an Int.
         */
        fun onCreditsChange(value: String)
        fun onCloseNotEnoughCredits()

        // TestingModes
        suspend fun setShowManualTest(deviceId: String)
        fun onSwitchTestingMode()
        /**
         * The parameter is non-null. State holds deviceAutomationsForBatch and
         * deviceAutomationsToSave as nullable values that default to a fresh DeviceAutomations.
         */
        fun onSaveDeviceAutomationsSettings(deviceAutomations: DeviceAutomations)

        fun onBack()
    }

    /**
     * The defaults describe the starting screen: the TESTING_MODE tab, empty lists, a batch table
     * whose columns total 200+199+79 = 478 dp, and model and grading tables of 140+120 = 260 dp
     * each. Column titles come from localized() when a State is built without them. copy reuses
     * the existing lists, so the titles keep the language they were first resolved in. Batch
     * paging starts at offset 0 with limit 10. Credits default to USD, creditValue is computed at
     * construction, and totalCreditsValue is the literal "USD 0.00". Three automation flags are
     * Boolean?, so null is a third case.
     */
    data class State(
        // Testing Batch State
        val deviceCanBeTested: Boolean = false,
        val loading: Boolean = false,
        val batch: DeviceBatch = DeviceBatch(),
        val columns: List<TableColumn> = listOf(
            TableColumn(
                text = MR.strings.diagnostic_table_column_model.localized(),
                width = 200.dp,
                fontSize = 16.sp
            ),
            TableColumn(
                text = MR.strings.diagnostic_table_column_issues.localized(),
                width = 199.dp,
                fontSize = 16.sp
            ),
            TableColumn(
                text = MR.strings.diagnostic_table_column_grading.localized(),
                width = 79.dp,
                fontSize = 16.sp
            )
        ),
        val emptyTest: DeviceBatchTest = DeviceBatchTest(),
        val deviceBatchTests: List<DeviceBatchTest> = listOf(),
        val enableReport: Boolean = false,
        val enableSummary: Boolean = true,
        val enableInformation: Boolean = true,
        val diagnosticTab: DiagnosticTab = DiagnosticTab.TESTING_MODE,
        //  Testing Mode
        val deviceModelColumns: List<TableColumn> = listOf(
            TableColumn(
                text = MR.strings.diagnostic_table_column_model_brand.localized(),
                width = 140.dp,
                fontSize = 16.sp
            ),
            TableColumn(
                text = MR.strings.diagnostic_table_column_n_devices.localized(),
                width = 120.dp,
                fontSize = 16.sp
            )
        ),
        val gradingColumns: List<TableColumn> = listOf(
            TableColumn(
                text = MR.strings.diagnostic_table_column_grading.localized(),
                width = 140.dp,
                fontSize = 16.sp
            ),
            TableColumn(
                text = MR.strings.diagnostic_table_column_n_devices.localized(),
                width = 120.dp,
                fontSize = 16.sp
            )
        ),
        val summaryDeviceModel: List<DeviceModelSummary> = listOf(),
        val summaryDeviceGrading: List<DeviceGroupSummary> = listOf(),
        val summaryDeviceTesting: List<DeviceGroupSummary> = listOf(),

        val summaryDeviceIssues: List<DeviceGroupSummary> = listOf(),
        val summaryDeviceLock: List<DeviceGroupSummary> = listOf(),

        //  Skeleton
        val isSkeleton: Boolean = false,
        val deviceTestData: DeviceTestDataRepository = DeviceTestDataRepository(),
        val externalDiagnosticTestsData: DeviceExternalDiagnosticsInfo.IOS = DeviceExternalDiagnosticsInfo.IOS(),
        val manualTestsInfoData: DeviceManualDiagnosticsInfo.IOS = DeviceManualDiagnosticsInfo.IOS(),
        val deviceTestSkeletonData: DeviceTestDataRepository = DeviceTestDataRepository(),
        val androidDeviceTestData: AndroidDeviceTestDataRepository = AndroidDeviceTestDataRepository(),
        val androidExternalDiagnosticTestsData: DeviceExternalDiagnosticsInfo.Android = DeviceExternalDiagnosticsInfo.Android(),
        val androidManualTestsInfoData: DeviceManualDiagnosticsInfo.Android = DeviceManualDiagnosticsInfo.Android(),
        val androidDeviceTestSkeletonData: AndroidDeviceTestDataRepository = AndroidDeviceTestDataRepository(),

        //  Basic information
        val currentTestBasicInfoPresentation: BasicInfoPresentation = BasicInfoPresentation(),
        val currentTestStatusInfoPresentation: DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
        // Pagination and Search
        val query: String = "",
        val batchTestsLimit: Int = 10,
        val batchTestsOffset: Int = 0,
        val allowFetchMoreData: Boolean = true,
        val totalRows: Int = 0,
        val currentRowIndex: Int = 0,
        val currentRowId: Int = 0,
        val waitingChangeRow: Boolean = false,
        val waitingChangeTab: DiagnosticTab = DiagnosticTab.TESTING_MODE,
        val selectedIndex: Int = 0,
        val selectedId: Int = 0,

        //  Current Device Test result
        val currentTestData: TestResponse? = null,
        val isTesting: Boolean = false,
        //  Max number of tests reached modal
        val showLimitReachedAlert: Boolean = false,

        //  Vendor Table
        val showVendorForm: Boolean = false,
        val enableSaveVendor: Boolean = false,
        val vendorId: Int = 0,
        val vendors: List<SearchItem> = listOf(),
        val selectedVendor: SearchItem = SearchItem(title = "Vendor", id = 1),
        val vendor: Vendor = Vendor(id = 1),

        // Batch information
        val datePurchaseIsValid: ErrorStatus = ErrorStatus.NONE,
        val dateArrivalIsValid: ErrorStatus = ErrorStatus.NONE,
        val poNumberIsValid: ErrorStatus = ErrorStatus.NONE,
        val emailIsValid: ErrorStatus = ErrorStatus.NONE,
        val phoneIsValid: ErrorStatus = ErrorStatus.NONE,
        val batchInformation: DeviceBatch = DeviceBatch(),
        val enableUpdateInfo: Boolean = false,
        val batchId: String = "",
        val storeId: Int = 0,
        val showGrades: Boolean = false,
        val gradePagination: Int = 1,
        val deviceGrade: DeviceGrade? = null,
        val deviceGrades: List<DeviceGrade> = listOf(),
        val isValidTest: Boolean = false,
        val showModalRepeated: Boolean = false,
        val deviceResults: List<TestResponse> = listOf(),
        val deviceManualTestDetail: DeviceTest.DeviceManualTest = DeviceTest.DeviceManualTest(),
        val deviceForm: CheckInForm? = null,
        val isManualTest: Boolean = false,
        val showChangeFeatureAlert: Boolean = false,
        val isConnectDeviceScreen: Boolean = false,
        val isTestingDeviceScreen: Boolean = false,
        val isManualTestScreen: Boolean = false,
        val deviceGradesFilter: List<String> = listOf(),
        val deviceModelFilter: List<String> = listOf(),
        val lockStatusState: List<String> = listOf(),
        val gradingFilterState: List<String> = listOf(),
        val deviceModelFilterState: List<String> = listOf(),
        val issueFilter: String = "",
        val totalDeviceGrades: Int = 0,
        val testComment: String = "",
        val batchVendor: Vendor = Vendor(),
        //  Testing
        val testComponent: DeviceTestComponent? = null,
        val androidTestComponent: DeviceTestAndroidComponent? = null,
        val searchBarFocusState: FocusState? = null,
        val searchBarFocusRequester: FocusRequester? = null,

        // Store Credits
        val showNotEnoughCreditsModal: Boolean = false,

        val store: Store? = null,
        val showCreditsModal: Boolean = false,
        val actualDiagnosticCredits: Int = 0,
        val diagnosticCredits: String = "",
        val creditValue: Double = DiagnosticCreditsCurrency.getCurrencyValue(DiagnosticCreditsCurrency.USD),
        val validCredits: Boolean = true,
        val totalCreditsValue: String = "USD 0.00",
        val allowSubmitCredits: Boolean = false,
        val diagnosticCreditsCurrency: DiagnosticCreditsCurrency = DiagnosticCreditsCurrency.USD,
        val showSucceedSubmit: Boolean = false,
        val imeiVerified: Boolean = false,
        val imeiStatus: String = "",
        val imeiHistory: List<ImeiHistory> = listOf(),
        val useGsmDiagnosticCredit: Boolean = false,
        val showManualTest: Boolean = false,
        val lastManualTestId: String = "",
        val uuid: String = "",
        val showButtonSwitchTestingMode: Boolean = false,
        val testsRunAsync: Boolean = false,
        val useGsmValidation: Boolean = false,
        val summaryBatchTest: List<DeviceBatchTest> = listOf(),
        val savingTest: Boolean = false,
        val activateDeviceWhenConnect: Boolean? = false,
        val factoryResetDeviceAfterDiagnostic: Boolean? = false,
        val printAfterDiagnostic: Boolean? = false,
        val allDeviceAutomations: List<DeviceAutomations> = listOf(),
        val deviceAutomationsForBatch: DeviceAutomations? = DeviceAutomations(),
        val checkImeiDuplicated: Boolean = false,
        val deviceAutomationsChanged: Boolean = false,
        val deviceAutomationsToSave: DeviceAutomations? = DeviceAutomations(),
        val passcodeRequiresDeviceLocked: Boolean = false,
        val passcodeUpdated: Boolean = false,
        val passcodeNewValue: Boolean? = null,
        val partsVerificationAvailableKeys: Int = 0,
        val isAndroid: Boolean = false,
        // Screen flags and progress the component keeps while a batch is tested.
        val isSearching: Boolean = false,
        val expandTestingInformation: Boolean = false,
        val expandDeviceSpecInformation: Boolean = false,
        val expandWidthTesting: Boolean = false,
        val batchInformationEdited: Boolean = false,
        val batchTestsExitConfirm: Boolean = false,
        val batchVendorChanged: Boolean = false,
        val newVendor: Boolean = false,
        val vendorSearchResults: List<SearchItem> = listOf(),
        val editMode: Boolean = false,
        val checkInReviewUuid: String? = null,
        val checkedTestUuid: String? = null,
        val currentDeviceBatchTest: DeviceBatchTest = DeviceBatchTest(),
        val deviceBatchTest: DeviceBatchTest = DeviceBatchTest(),
        val deviceTest: DeviceBatchTest = DeviceBatchTest(),
        val connectedDevice: String? = null,
        val device: String? = null,
        val imei: String = "",
        val error: String? = null,
        val grades: List<DeviceGrade>? = null,
        val isLoadingGrades: Boolean = false,
        val testResult: TestResponse? = null,
        val testProgress: Int = 0,
        val completedTests: Int = 0,
        val testedItemsCount: Int = 0,
        val failedItemsCount: Int = 0,
        val testButtonEnabled: Boolean = false,
        val runObdTest: Boolean = false,
        val connectingDevice: Boolean = false,
        val checkingFactoryReset: Boolean = false,
        val hasTestResult: Boolean = false,
        val showResultDialog: Boolean = false,
        val gradingCompleted: Boolean = false,
        val deviceDuplicated: Boolean = false,
        val deviceTestSaved: Boolean = false,
        val manualTestsDone: Boolean = false,
        val manualTestingCompleted: Boolean = false,
        val externalDiagnosticsCompleted: Boolean = false,
        val testingFinished: Boolean = false,
        val isFinalTest: Boolean = false,
        val isFinish: Boolean = false,
        val isTestCompleted: Boolean = false,
        val isTestingError: Boolean = false,
        val isAddDeviceManuallyScreenVisible: Boolean = false,
        val isOnAddDeviceManually: Boolean = false,
        val isDeviceDetailsVisible: Boolean = false,
        val isDeviceChecked: Boolean = false,
        val isImeiChecked: Boolean = false,
        val isImeiRejected: Boolean = false,
        val isSerialNumberRejected: Boolean = false,
        val rejectedByMdm: Boolean = false,
        val rejectedByOwner: Boolean = false,
        val isFetchImeiDataLoading: Boolean = false,
        val isOnChangeModelWarrantyShow: Boolean = false,
        val isTestingSkeletonAfterResetShow: Boolean = false,
        val loadingSummaryTab: Boolean = false,
        val hasNoBatchOpenedError: Boolean = false,
        val noDiagnosticCredits: Boolean = false,
        val openConfiguration: Boolean = false,
    )

    /**
     * Lists everything the component takes from its host. output is a plain function value, so
     * sending an Output is an ordinary call on whichever thread the component makes it.
     */
    interface Dependencies {
        //  The output of this component
        val output: (Output) -> Unit

        //  Diagnostic
        val diagnosticRepository: DiagnosticRepository

        //  Devices
        val deviceDataRepository: DeviceDataRepository
        // The Android repository is required alongside the deviceDataRepository, so a host must
        // supply both even if only one platform is in use.
        val androidDataRepository: AndroidDataRepository
        // The presentation objects for both platforms are non-null properties, so a host provides
        // both.
        val deviceDataPresentation: DeviceDataPresentation
        val androidDataPresentation: AndroidDeviceDataPresentation

        //  Vendor
        val vendorRepository: VendorRepository

        //  Organization
        val organizationRepository: OrganizationRepository

        // The utility repository sits apart from the labelled groups. Like every other dependency,
        // it is required and non-null.
        val utilRepository: UtilRepository
    }
}
