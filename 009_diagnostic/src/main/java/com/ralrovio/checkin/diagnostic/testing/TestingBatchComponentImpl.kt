package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.ui.graphics.ImageBitmap
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.compose.imageFromResource
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.server.model.vendor.BatchResult
import kotlinx.coroutines.flow.collectLatest

internal class TestingBatchComponentImpl(
    batchId: String,
    context: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
    user: User
) :
    TestingBatchComponent,
    ComponentContext by context,
    TestingBatchComponent.Dependencies by dependencies {

    override val state = MutableValue(TestingBatchComponent.State())
    private val model: TestingBatchComponent.Model
    private val qrCodeState = MutableValue(imageFromResource("images/qr.png"))
    private val testWatcherState = MutableValue(TestingBatchComponent.TestWatcherState())
    private val navigation = StackNavigation<TestingBatchComponent.Screen>()
    private val router = childStack(
        source = navigation,
        initialConfiguration = TestingBatchComponent.Screen.SelectDevice(""),
        handleBackButton = true,
        childFactory = ::createChild,
    )

    private var data: TestingBatchComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    private var qrCode: ImageBitmap
        get() = qrCodeState.value
        set(value) {
            qrCodeState.value = value
        }

    private var testWatcherData: TestingBatchComponent.TestWatcherState
        get() = testWatcherState.value
        set(value) {
            testWatcherState.value = value
        }

    init {
        data = data.copy(
            batchId = batchId,
            storeId = stateBase.store.verifiedId(),
            store = stateBase.store
        )

        refreshDeviceAutomations()
        getDiagnosticCredits()
        resumePauseLaunch {
            testWatcherData = testWatcherData.copy(loaderReference = true)
            when (val batch = diagnosticRepository.getDeviceBatch(batchId = batchId)) {
                is BatchResult.Error -> {
                    output(
                        TestingBatchComponent.Output.Error(
                            error = MR.strings.unexpected_error.localized(),
                            customError = batch.data?.message ?: ""
                        )
                    )
                }

                is BatchResult.Success -> {
                    data = data.copy(
                        storeId = batch.deviceBatch.storeId
                    )

                    setFilters(batchId = batchId, storeId = batch.deviceBatch.storeId)
                    setTotalDeviceGrades()
                    if (batch.deviceBatch.id.isNotEmpty()) {
                        generateQRCode(batch.deviceBatch.poNumber)?.let {
                            qrCode = it
                        }
                        data = data.copy(dataLoading = false, batch = batch.deviceBatch)
                        if (batch.deviceBatch.purchasedNumber > batch.deviceBatch.testedNumber) {
                            fetchBatchTestsData(batchId = batchId)
                            data = data.copy(
                                batchView = DiagnosticTab.TESTING_MODE
                            )
                        } else {
                            fetchBatchTestsData(batchId = batchId, setFirstRow = true)
                            setFocusRequest()
                            data = data.copy(
                                batchView = DiagnosticTab.TESTING_REPORT
                            )
                        }
                    }
                }
            }
        }

        model = TestingBatchModel(
            component = this,
            batchId = batchId,
            user = user,
            state = stateBase
        )
    }

    private fun getDiagnosticCredits() {
        data = data.copy(credits = sessionRepository.store().credits)
    }

    private fun refreshDeviceAutomations() {
        resumePauseLaunch {
            diagnosticRepository.fetchDeviceAutomation().collectLatest { list ->
                data = data.copy(deviceAutomationList = list)
            }
        }
    }

    private fun setFilters(batchId: String, storeId: Int) {
        val list = ArrayList<DeviceReportRequestUI>()
        list.add(
            DeviceReportRequestUI(
                batchId = batchId,
                storeId = storeId.toString(),
                status = "-11",
                iconName = Icons.UponingBatchFilter,
                title = MR.strings.pending_tests.localized(),
                isSelected = false
            )
        )
        list.add(
            DeviceReportRequestUI(
                batchId = batchId,
                storeId = storeId.toString(),
                status = "2",
                iconName = Icons.CheckCircle,
                title = MR.strings.all_test.localized(),
                isSelected = false
            )
        )
        list.add(
            DeviceReportRequestUI(
                batchId = batchId,
                storeId = storeId.toString(),
                status = "11",
                iconName = Icons.BlockBatchFilter,
                title = MR.strings.cannot_test.localized(),
                isSelected = false
            )
        )
        list.add(
            DeviceReportRequestUI(
                batchId = batchId,
                storeId = storeId.toString(),
                status = "3",
                iconName = Icons.RejectedBatchFilter,
                title = MR.strings.rejected.localized(),
                isSelected = false
            )
        )
        list.add(
            DeviceReportRequestUI(
                batchId = batchId,
                storeId = storeId.toString(),
                status = "0",
                iconName = Icons.DiagnosisBatchFilter,
                title = MR.strings.not_in_diagnosis.localized(),
                isSelected = false
            )
        )
        list.add(
            DeviceReportRequestUI(
                batchId = batchId,
                storeId = storeId.toString(),
                status = "4",
                iconName = Icons.AnalyticsBatchFilter,
                title = MR.strings.in_diagnosis.localized(),
                isSelected = false
            )
        )

        data = data.copy(
            getFilters = list
        )
    }

    private fun setTotalDeviceGrades() {
        resumePauseLaunch {
            val list = ArrayList<DeviceGradeStatusUI>()

            val totalGradeStatus = arrayOf(
                3,
                -11,
                1,
                2,
                -1,
                -2
            )

            totalGradeStatus.forEach { status ->
                when (status) {
                    3 -> {//Rejected
                        list.add(
                            DeviceGradeStatusUI(
                                id = status.toString(),
                                name = MR.strings.rejected.localized(),
                                activeIcon = Icons.RejectedBatchFilter,
                                deActiveIcon = Icons.RejectedBatchFilter,
                                isSelected = false
                            )
                        )
                    }

                    -11 -> {//Pending Tests
                        list.add(
                            DeviceGradeStatusUI(
                                id = status.toString(),
                                name = MR.strings.pending_tests.localized(),
                                activeIcon = Icons.UponingBatchFilter,
                                deActiveIcon = Icons.UponingBatchFilter,
                                isSelected = false
                            )
                        )
                    }

                    1 -> {//Full
                        list.add(
                            DeviceGradeStatusUI(
                                id = status.toString(),
                                name = MR.strings.full.localized(),
                                activeIcon = Icons.FullBatchFilter,
                                deActiveIcon = Icons.FullBatchFilter,
                                isSelected = false
                            )
                        )
                    }

                    2 -> {//Okay
                        list.add(
                            DeviceGradeStatusUI(
                                id = status.toString(),
                                name = MR.strings.okay.localized(),
                                activeIcon = Icons.OkayBatchFilter,
                                deActiveIcon = Icons.OkayBatchFilter,
                                isSelected = false
                            )
                        )
                    }

                    -1 -> {//Commingle
                        list.add(
                            DeviceGradeStatusUI(
                                id = status.toString(),
                                name = MR.strings.commingle.localized(),
                                activeIcon = Icons.CommingBatchFilter,
                                deActiveIcon = Icons.CommingBatchFilter,
                                isSelected = false
                            )
                        )
                    }

                    -2 -> {//Weekled
                        list.add(
                            DeviceGradeStatusUI(
                                id = status.toString(),
                                name = MR.strings.weekled.localized(),
                                activeIcon = Icons.WeekBatchFilter,
                                deActiveIcon = Icons.WeekBatchFilter,
                                isSelected = false
                            )
                        )
                    }
                }
            }
            data = data.copy(gradeStatus = list)
        }
    }

    private fun fetchBatchTestsData(batchId: String, setFirstRow: Boolean = false) {
        resumePauseLaunch {
            diagnosticRepository.fetchDeviceBatchTestData(
                batchId = batchId,
                sensorsOnly = if (setFirstRow) 0 else 8,
                status = null,
                fromIndex = 0,
                perPageCount = 5,
                isSearch = false,
                searchType = "",
                searchText = "",
                gradeFilterId = "",
                gradeFilterValue = "",
                acquireFilterId = "",
                acquireFilterValue = ""
            ).collectLatest { list ->
                data = data.copy(
                    isListEmpty = if (list.isEmpty()) true
                    else
                        if (list.first().id.isNotEmpty()) false
                        else true,
                    testAllData = list
                )
            }
        }
    }

    private fun setFocusRequest() {
        data = data.copy(focusRequest = data.focusRequest + 1)
    }

    override val models: Value<TestingBatchComponent.Model>
        get() = MutableValue(model)

    override fun onClose() {
        output(TestingBatchComponent.Output.Close)
    }
}
