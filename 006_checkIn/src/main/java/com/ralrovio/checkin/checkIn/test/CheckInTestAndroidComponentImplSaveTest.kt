package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.CheckInRatingResult
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CheckInTestAndroidComponentImplSaveTest(
    private val deviceCheckIn: DeviceCheckIn,
    private val component: CheckInTestAndroidComponentImpl,
    private val model: CheckInTestAndroidModel,
) {
    suspend operator fun invoke() {
        // An empty id means no check-in exists on the server yet, so one is created before its
        // test is read back; otherwise only a new test is created on the existing check-in.
        if (deviceCheckIn.id.isEmpty()) {
            // With no statuses the save stops before any server call, clearing the testing flag so
            // the UI leaves its busy state.
            if (component.testData.statuses.isEmpty()) {
                component.testData = component.testData.copy(
                    isTesting = false
                )
                component.output(
                    CheckInTestAndroidComponent.Output.Error(
                        message = MR.strings.unexpected_error.localized(),
                        info = MR.strings.unable_find_statuses.localized()
                    )
                )
                return
            }
            val res = component.checkInRepository.createDeviceCheckIn(
                request = model.createDeviceCheckInRequest
            )
            when (res) {
                is CreateDeviceCheckInResult.Error -> {
                    component.testData = component.testData.copy(
                        isTesting = false
                    )
                    component.output(
                        CheckInTestAndroidComponent.Output.Error(
                            message = MR.strings.unexpected_error.localized(),
                            info = res.data?.message ?: ""
                        )
                    )
                    return
                }

                is CreateDeviceCheckInResult.Success -> {
                    // Creating a check-in returns the check-in, not its test, so the test id
                    // needed for rating is fetched by the new check-in's id.
                    val deviceTestRes =
                        component.checkInRepository.findLastTestByCheckInId(
                            id = res.deviceCheckIn.id
                        )
                    when (deviceTestRes) {
                        is CheckInTestResult.Error -> {
                            component.testData = component.testData.copy(
                                isTesting = false
                            )
                            component.output(
                                CheckInTestAndroidComponent.Output.Error(
                                    message = MR.strings.unexpected_error.localized(),
                                    info = deviceTestRes.data?.message ?: ""
                                )
                            )
                        }

                        is CheckInTestResult.Success -> {
                            // Jobs are stopped before the review prompt is queued.
                            component.stopJobs()
                            // Launched in GlobalScope so the review request is not cancelled along
                            // with this caller; the 50 ms delay runs first, and any exception is
                            // printed instead of propagating.
                            GlobalScope.launch(block = {
                                delay(50)
                                try {
                                    component.requestReview(launchPurchase = false)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })
                            // Without a rate no rating is sent; the flag is cleared and
                            // IsTesting(false) is emitted.
                            if (component.testData.rate == null) {
                                component.testData = component.testData.copy(
                                    isTesting = false
                                )
                                component.output(
                                    CheckInTestAndroidComponent.Output.IsTesting(
                                        isTesting = false
                                    )
                                )
                            } else {
                                // A missing rate field falls back to isGood false and an empty
                                // comment. On a rating error only the flag is cleared and nothing
                                // is emitted.
                                when (
                                    component.checkInRepository.createDeviceTestRating(
                                        request = CreateDeviceCheckInTestRatingRequest(
                                            deviceTestId = deviceTestRes.deviceTest.id,
                                            isGood = component.testData.rate?.isGood ?: false,
                                            comment = component.testData.rate?.comment ?: "",
                                        )
                                    )
                                ) {
                                    is CheckInRatingResult.Error -> {
                                        component.testData = component.testData.copy(
                                            isTesting = false
                                        )
                                    }

                                    is CheckInRatingResult.Success -> {
                                        component.testData = component.testData.copy(
                                            isTesting = false
                                        )
                                        component.output(
                                            CheckInTestAndroidComponent.Output.IsTesting(
                                                isTesting = false
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Reached after both outcomes of the test lookup, since its Error branch does
                    // not return.
                    component.data = CheckInTestAndroidComponent.State.DeviceTestFinished
                    // NonCancellable lets the device actions and app version be written even if
                    // the calling coroutine is cancelled partway.
                    withContext(NonCancellable) {
                        // Actions equal to NONE are skipped; the rest get the new check-in id as
                        // their UUID before being stored against the phone number.
                        model.deviceDiagnosticDetail.forEach { deviceAction ->
                            if (deviceAction.action != AndroidCommands.NONE) {
                                deviceAction.setUUID(res.deviceCheckIn.id)
                                component.deviceDataRepository.setDeviceActions(
                                    deviceAction.uuid,
                                    deviceAction.action,
                                    component.phoneNumber,
                                )
                            }
                        }
                        // The app version is recorded through a NONE action bound to the new
                        // check-in and device ids, with empty values.
                        component.deviceDataRepository.refreshAndroidAppVersion(
                            deviceAction = AndroidDeviceTestDataRepository(
                                action = AndroidCommands.NONE,
                                deviceCheckInId = res.deviceCheckIn.id,
                                deviceId = res.deviceCheckIn.deviceId,
                                androidMakeAndModel = model.createDeviceCheckInRequest.make,
                                androidOSVersion = model.createDeviceCheckInRequest.os,
                                formattedValue = "",
                                value = "",
                            ),
                            phoneNumber = component.phoneNumber,
                        )
                    }
                }
            }
        } else {
            // The check-in already exists, so only the test is created; no device actions or app
            // version are written on this path.
            val res = component.checkInRepository.createCheckInTest(
                request = model.createDeviceTestRequest
            )
            when (res) {
                is CheckInTestResult.Error -> {
                    component.testData = component.testData.copy(
                        isTesting = false
                    )
                    component.output(
                        CheckInTestAndroidComponent.Output.Error(
                            message = MR.strings.unexpected_error.localized(),
                            info = res.data?.message ?: ""
                        )
                    )
                    // Returning here skips the final reset and the DeviceTestFinished state.
                    return
                }

                is CheckInTestResult.Success -> {
                    component.stopJobs()
                    GlobalScope.launch(block = {
                        delay(50)
                        try {
                            component.requestReview(launchPurchase = false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                    if (component.testData.rate == null) {
                        component.testData = component.testData.copy(
                            isTesting = false
                        )
                        component.output(
                            CheckInTestAndroidComponent.Output.IsTesting(
                                isTesting = false
                            )
                        )
                    } else {
                        when (
                            component.checkInRepository.createDeviceTestRating(
                                request = CreateDeviceCheckInTestRatingRequest(
                                    deviceTestId = res.deviceTest.id,
                                    isGood = component.testData.rate?.isGood ?: false,
                                    comment = component.testData.rate?.comment ?: "",
                                )
                            )
                        ) {
                            is CheckInRatingResult.Error -> {
                                component.testData = component.testData.copy(
                                    isTesting = false
                                )
                            }

                            is CheckInRatingResult.Success -> {
                                component.testData = component.testData.copy(
                                    isTesting = false
                                )
                                component.output(
                                    CheckInTestAndroidComponent.Output.IsTesting(
                                        isTesting = false
                                    )
                                )
                            }
                        }
                    }
                }
            }
            // Runs after every successful create, so IsTesting(false) may be emitted twice when
            // the rating step already emitted it.
            component.testData = component.testData.copy(
                isTesting = false
            )
            component.output(
                CheckInTestAndroidComponent.Output.IsTesting(
                    isTesting = false
                )
            )
            component.data = CheckInTestAndroidComponent.State.DeviceTestFinished
        }
    }
}
