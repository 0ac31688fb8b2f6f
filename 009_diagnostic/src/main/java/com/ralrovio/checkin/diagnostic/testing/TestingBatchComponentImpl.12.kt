package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComponent
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.organization.UpdateDiagnosticCreditsResponse

class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
): TestingBatchComponent, ComponentContext by componentContext, TestingBatchComponent.Dependencies by dependencies {

    fun useDiagnosticCredits() {
        resumePauseLaunch {
            // Without a store, no request is made and no output is emitted.
            val store = data.store ?: return@resumePauseLaunch
            when (val result = organizationRepository.useDiagnosticCredits(
                storeId = store.verifiedId(),
                organizationId = store.organizationId,
                batchId = data.batch.id
            )) {
                is UpdateDiagnosticCreditsResponse.Success -> {
                    val diagnosticCredits = result.diagnosticCredits
                    val updated = result.updated
                    data = data.copy(
                        availableCredits = result.diagnosticCredits
                    )
                    // Zero credits with no update sets hasNoBatchOpenedError. availableCredits is
                    // already stored as zero by this point.
                    if ((diagnosticCredits == 0) && !updated) {
                        data = data.copy(
                            hasNoBatchOpenedError = true
                        )
                    }
                }
                is UpdateDiagnosticCreditsResponse.Error -> {
                    // If the error carries no data or message, an empty message is shown under the
                    // generic title.
                    output(TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message.orEmpty()
                    ))
                }
            }
        }
    }

    private fun getDiagnosticCredits() {
        resumePauseLaunch {
            val store = data.store ?: return@resumePauseLaunch
            when (val result = organizationRepository.findDiagnosticCredits(
                storeId = store.verifiedId(),
                organizationId = store.organizationId,
            )) {
                is DiagnosticCreditsResponse.Success -> {
                    data = data.copy(
                        availableCredits = result.diagnosticCredits
                    )
                }
                is DiagnosticCreditsResponse.Error -> {
                    output(TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message.orEmpty()
                    ))
                }
            }
        }
    }

    // Credits are valid when they form a non-zero multiple of 50.
    fun areCreditsValid(): Boolean {
        val credits = data.diagnosticCredits.toIntOrNull()
        // Non-numeric or empty text gives null, and null?.rem is null, so it fails the check.
        // Negative values pass: "-50" has remainder 0 and is non-zero, while "0" and "75" fail.
        return ((credits?.rem(50) == 0) && (credits != 0))
    }

    private fun onCheckInReviewIOSFinish(
        output: CheckInReviewIOSComponent.Output.Finish
    ) {
        resumePauseLaunch {
            if (allowTest()) {
                // Only the full finish marks the watcher finished and clears error and cancel
                // flags before the duplicate check. The skeleton path leaves testWatcherData
                // untouched.
                testWatcherData = testWatcherData.copy(
                    isLoading = false,
                    testWatcherProcess = true,
                    isFinished = true,
                    hasError = false,
                    isCancelled = false,
                )
                // data.checkImeiDuplicated picks the identifier to check. A missing IMEI or serial
                // number is passed as an empty string.
                if (data.checkImeiDuplicated) {
                    checkImeiDuplicated(
                        imei = output.checkInTest.deviceBasicInfo.imei.orEmpty(),
                        isSkeleton = false,
                        testData = output.checkInTest
                    )
                } else {
                    checkSerialNumberDuplicated(
                        serialNumber = output.checkInTest.deviceBasicInfo.serialNumber.orEmpty(),
                        isSkeleton = false,
                        testData = output.checkInTest
                    )
                }
            } else {
                // When testing is not allowed, only the test uuid is kept and no duplicate check
                // runs.
                data = data.copy(
                    checkedTestUuid = output.checkInTest.uuid,
                )
            }
        }
    }

    private fun onCheckInReviewIOSFinishSkeleton(
        output: CheckInReviewIOSComponent.Output.FinishSkeleton
    ) {
        resumePauseLaunch {
            if (allowTest()) {
                // Same branching as the full finish, but with isSkeleton true.
                if (data.checkImeiDuplicated) {
                    checkImeiDuplicated(
                        imei = output.checkInTest.deviceBasicInfo.imei.orEmpty(),
                        isSkeleton = true,
                        testData = output.checkInTest
                    )
                } else {
                    checkSerialNumberDuplicated(
                        serialNumber = output.checkInTest.deviceBasicInfo.serialNumber.orEmpty(),
                        isSkeleton = true,
                        testData = output.checkInTest
                    )
                }
            } else {
                data = data.copy(
                    checkedTestUuid = output.checkInTest.uuid,
                )
            }
        }
    }
}
