package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.vendor.BatchResult
import com.ralrovio.checkin.server.model.vendor.VendorResult
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation

internal class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies
) : TestingBatchComponent, ComponentContext by componentContext, TestingBatchComponent.Dependencies by dependencies {

    private val state = MutableValue(TestingBatchComponent.State.Default())
    private val navigation = StackNavigation<TestingBatchComponent.Screen>()

    /**
     * With skipPurchasedNumber set, the purchased-number limit is ignored and the test data is
     * always reset before switching tabs.
     */
    fun setTestingTab(skipPurchasedNumber: Boolean = false) {
        // Already on the testing tab, so neither the reset nor the navigation runs and the current
        // test data is kept.
        if (data.diagnosticTab == DiagnosticTab.TESTING_MODE) return

        if(skipPurchasedNumber) {
            //reset test data to defaults
            data = data.copy(
                isTesting = false,
                currentDeviceBatchTest = DeviceBatchTest(),
                deviceTestDataRepository = DeviceTestDataRepository(),
                deviceAppleExternalDiagnosticsInfo = DeviceExternalDiagnosticsInfo.IOS(),
                deviceManualDiagnosticsInfoApple = DeviceManualDiagnosticsInfo.IOS(),
                deviceAndroidTestDataRepository = AndroidDeviceTestDataRepository(),
                deviceSamsungExternalDiagnosticsInfo = DeviceExternalDiagnosticsInfo.Android(),
                deviceManualDiagnosticsInfoSamsung = DeviceManualDiagnosticsInfo.Android(),
                basicInfoPresentation = BasicInfoPresentation(),
                deviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
                testedItemsCount = 0,
                failedItemsCount = 0,
                batchTestsExitConfirm = false,
                connectedDevice = null,
                deviceTestSaved = false,
                manualTestingCompleted = false,
                testNotes = "",
                externalDiagnosticsCompleted = false,
                testingFinished = false,
            )

            // Every entry in the back stack is replaced with ManualTesting, so the stack depth is
            // kept but each screen becomes ManualTesting. This happens before the tab switch
            // below.
            navigation.navigate { originalList -> originalList.map { TestingBatchComponent.Screen.ManualTesting } }

            //switch to testing tab
            data = data.copy(
                diagnosticTab = DiagnosticTab.TESTING_MODE,
            )
        }
        else {
            val purchasedNumber = data.batch.purchasedNumber

            // When the batch already holds at least purchasedNumber tests, nothing is reset and
            // the tab stays unchanged; only the confirm flag is raised. For example,
            // purchasedNumber 10 with 10 recorded tests asks for confirmation, while 9 recorded
            // tests proceed.
            if(purchasedNumber <= data.deviceBatchTests.size) {
                data = data.copy(
                    batchPurchaseNumberReachedConfirm = true
                )
            } else {
                //reset test data to defaults
                data = data.copy(
                    isTesting = false,
                    currentDeviceBatchTest = DeviceBatchTest(),
                    deviceTestDataRepository = DeviceTestDataRepository(),
                    deviceAppleExternalDiagnosticsInfo = DeviceExternalDiagnosticsInfo.IOS(),
                    deviceManualDiagnosticsInfoApple = DeviceManualDiagnosticsInfo.IOS(),
                    deviceAndroidTestDataRepository = AndroidDeviceTestDataRepository(),
                    deviceSamsungExternalDiagnosticsInfo = DeviceExternalDiagnosticsInfo.Android(),
                    deviceManualDiagnosticsInfoSamsung = DeviceManualDiagnosticsInfo.Android(),
                    basicInfoPresentation = BasicInfoPresentation(),
                    deviceStatusInfoPresentation = DeviceStatusInfoPresentation(),
                    testedItemsCount = 0,
                    failedItemsCount = 0,
                    batchTestsExitConfirm = false,
                    connectedDevice = null,
                    testNotes = "",
                    testingFinished = false,
                )

                navigation.navigate { originalList -> originalList.map { TestingBatchComponent.Screen.ManualTesting } }

                //switch to testing tab
                data = data.copy(
                    diagnosticTab = DiagnosticTab.TESTING_MODE,
                )
            }
        }
    }

    fun onBatchInformation() {
        resumePauseLaunch {
            when(val batchResult = diagnosticRepository.getDeviceBatch(id = data.batch.id)) {
                is BatchResult.Success -> {
                    data = data.copy(
                        batch = batchResult.deviceBatch,
                        batchInformation = batchResult.deviceBatch
                    )
                }
                is BatchResult.Error -> {
                    // A missing error body is reported with an empty message rather than skipping
                    // the output.
                    output.invoke(TestingBatchComponent.Output.Error(
                        error = MR.strings.unexpected_error.localized(),
                        message = batchResult.data?.message ?: ""
                    ))
                    // A failed batch fetch also skips the vendor lookup, so the tab does not
                    // change.
                    return@resumePauseLaunch
                }
            }

            // This reads vendorId from the batch stored just above, so it must stay after the
            // batch update.
            when(val vendorResult = vendorRepository.get(data.batch.vendorId)) {
                is VendorResult.Success -> {
                    data = data.copy(
                        batchInformationEdited = false,
                        selectedVendorId = vendorResult.vendor.id,
                        vendorSearchResults = emptyList(),
                        selectedVendor = SearchItem(
                            id = vendorResult.vendor.id,
                            name = vendorResult.vendor.name,
                            mobilePhoneCode = vendorResult.vendor.mobilePhoneCode,
                            mobilePhoneNumber = vendorResult.vendor.mobilePhoneNumber,
                            email = vendorResult.vendor.email,
                            itemTypeName = "Vendor"
                        ),
                        batchVendor = vendorResult.vendor,
                        batchVendorOriginal = vendorResult.vendor
                    )

                    // The tab switches only after both fetches succeed. If either fails, the
                    // previous tab and data remain.
                    data = data.copy(
                        diagnosticTab = DiagnosticTab.BATCH_INFORMATION,
                        batchTestsExitConfirm = false
                    )
                }
                is VendorResult.Error -> {
                    output.invoke(TestingBatchComponent.Output.Error(
                        error = MR.strings.unexpected_error.localized(),
                        message = vendorResult.data?.message ?: ""
                    ))
                }
            }
        }
    }

    /**
     * Checks the editable batchInformation, not batch. All three must hold: a purchase date, a
     * non-empty PO number and a purchasedNumber of at least 1.
     */
    fun onValidBatch(): Boolean {
        val purchasedNumber = data.batchInformation.purchasedNumber
        return data.batchInformation.purchaseDate != null
                && data.batchInformation.poNumber.isNotEmpty()
                && purchasedNumber > 0
    }

    fun setBatchVendor(vendorId: Int) {
        resumePauseLaunch {
            when(val vendorResult = vendorRepository.get(vendorId = vendorId)) {
                is VendorResult.Success -> {
                    // batchInformationEdited is set even when the same vendor is chosen again.
                    data = data.copy(
                        batchInformationEdited = true,
                        batchVendor = vendorResult.vendor,
                        // compared against the vendor held before this update
                        batchVendorChanged = vendorResult.vendor != data.batchVendor
                    )
                }
                is VendorResult.Error -> {
                    // On failure, batchVendor and the edited flag keep their previous values.
                    output.invoke(TestingBatchComponent.Output.Error(
                        error = MR.strings.unexpected_error.localized(),
                        message = vendorResult.data?.message ?: ""
                    ))
                }
            }
        }
    }
}
