package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult
import com.ralrovio.checkin.server.model.vendor.BatchResult
import com.ralrovio.checkin.server.model.vendor.VendorResult
import com.ralrovio.pdf.Pdf

internal class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
): TestingBatchComponent, ComponentContext by componentContext, TestingBatchComponent.Dependencies by dependencies {
    internal val state = MutableValue(TestingBatchComponent.State())

    // Current state, read from and written to [state]
    internal var data: TestingBatchComponent.State
        get() = state.value
        set(value) {
            // Each assignment replaces the whole State in the MutableValue, so every copy() above
            // is one state change seen by observers of state.
            state.value = value
        }

    internal fun updateBatchInformation() = resumePauseLaunch {
        val request = BatchUpdateRequest(
            id = data.batchInformation.id,
            vendorId = data.vendorId,
            poNumber = data.batchInformation.poNumber,
            trackingNumber = data.batchInformation.trackingNumber,
            purchasedNumber = data.batchInformation.purchasedNumber,
            purchaseDate = data.batchInformation.purchaseDate,
            arrivalDate = data.batchInformation.arrivalDate
        )
        when(val result = diagnosticRepository.updateDeviceBatch(request)) {
            is BatchResult.Success -> {
                // Both the edited and the initial batch take the server's returned values, so the
                // two copies match after a successful save.
                data = data.copy(
                    batchInformation = result.deviceBatch,
                    initialBatchInformation = result.deviceBatch,
                    editMode = false
                )
                output.invoke(
                    TestingBatchComponent.Output.Success(
                        message = MR.strings.diagnostics_information_updated.localized(),
                        title = MR.strings.login_confirm_password_success.localized()
                    )
                )
            }
            is BatchResult.Error -> {
                // An error with no data object still reports, but with an empty message.
                output.invoke(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
            }
        }
    }

    internal fun updateVendor() = resumePauseLaunch {
        when(val result = vendorRepository.update(vendor = data.vendor)) {
            is VendorResult.Success -> {
                data = data.copy(
                    showVendorList = false,
                    vendorId = result.vendor.id,
                    vendorList = emptyList(),
                    selectedVendor = SearchItem(
                        id = result.vendor.id,
                        name = result.vendor.name,
                        phoneCode = result.vendor.mobilePhoneCode,
                        phoneNumber = result.vendor.mobilePhoneNumber,
                        email = result.vendor.email,
                        screen = "Vendor"
                    ),
                    vendor = result.vendor,
                    editMode = false,
                    initialVendor = result.vendor
                )
                // This must run after data is reassigned, because the batch request reads
                // data.vendorId, which now holds the id the vendor update returned.
                updateBatchInformation()
            }
            is VendorResult.Error -> {
                output.invoke(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
            }
        }
    }

    /**
     * The offset is (page - 1) * 7, so page 1 starts at 0 and page 3 at 14; the page 1 branch
     * gives the same 0 the formula would.
     */
    internal fun getDeviceGrades() = resumePauseLaunch {
        // Pages hold 7 grades; position is the offset of the requested page
        val request = DeviceGradesRequest(
            organization = data.storeId,
            rowsPerPage = 7,
            position = if(data.gradePagination == 1)
                0
            else
                (data.gradePagination * 7) - 7
        )
        when(val result = diagnosticRepository.findDeviceGrades(request)) {
            is DeviceGradesResult.Success -> {
                // This replaces the list with the fetched page only; earlier pages are not kept.
                data = data.copy(deviceGrades = result.deviceGrades)
            }
            is DeviceGradesResult.Error -> {
                output.invoke(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
            }
        }
    }

    internal fun createReport(reportInfo: DiagnosticReportPresentation) {
        // The path depends only on the report id, so a second report for the same id uses the same
        // file path.
        val pdfPath = "${Resources.temp}/Diagnostic-Report-${reportInfo.id}.pdf"
        Pdf.createDiagnosticReportPDF(
            templatePathFileName = Resources.path,
            destinationPathFileName = pdfPath,
            data = reportInfo
        )
    }

    internal fun validateManualTest() {
        // The grade is null-checked before the !! read, and the && chain stops early, so a missing
        // grade gives false rather than throwing.
        data =
            if(((data.deviceManualTestDetail.deviceManufacturer.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceModel.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceImei.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceColor.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceMainProblem.isNotEmpty()) &&
                        (data.deviceGrade != null) &&
                        (data.deviceGrade!!.grade.isNotEmpty()))) {
                // This is true only when all five manual fields are non-empty and the chosen grade
                // has a non-empty grade value.
                data.copy(validManual = true)
            } else {
                data.copy(validManual = false)
            }
    }
}
