/*
 * Saves a finished Android device test through component.checkInRepository and reports the outcome
 * through component.output. When deviceCheckIn has an empty id, it first requires at least one
 * status, creates a check-in from model.createDeviceCheckInRequest and fetches that check-in's
 * last test; otherwise it posts model.createDeviceTestRequest directly. In both paths, once a test
 * record exists, component.stopJobs runs and, if testData.rate is set, a rating is attached to
 * that test's id. Every exit resets testData.loading to false, and every path that gets past the
 * creation step sets component.data to DeviceTestFinished.
 */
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

/**
 * Bound to one check-in, component and model; calling the instance runs the whole save sequence
 * once, with each repository call awaited before the next step reads component state.
 */
internal class CheckInTestAndroidComponentImplSaveTest(
    private val deviceCheckIn: DeviceCheckIn,
    private val component: CheckInTestAndroidComponentImpl,
    private val model: CheckInTestAndroidModel,
) {
    suspend operator fun invoke() {
        // An empty id is treated as no check-in yet, so one is created before the test is looked
        // up.
        if (deviceCheckIn.id.isEmpty()) {
            // Without statuses the check-in request is never sent; loading is cleared and an error
            // is shown instead.
            if (component.testData.statuses.isEmpty()) {
                component.testData = component.testData.copy(
                    loading = false
                )
                component.output(
                    CheckInTestAndroidComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = MR.strings.unable_find_statuses.localized()
                    )
                )
                return
            }
            // On Error the message falls back to an empty string when either res.data or its
            // message is null.
            val res = component.checkInRepository.createDeviceCheckIn(
                req = model.createDeviceCheckInRequest
            )
            when (res) {
                is CreateDeviceCheckInResult.Error -> {
                    component.testData = component.testData.copy(
                        loading = false
                    )
                    component.output(
                        CheckInTestAndroidComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = res.data?.message ?: ""
                        )
                    )
                    return
                }

                is CreateDeviceCheckInResult.Success -> {
                    // Here the test id comes from a lookup of the newly created check-in's last
                    // test, not from a direct test creation.
                    val deviceTestRes =
                        component.checkInRepository.findLastTestByCheckInId(
                            checkInId = res.deviceCheckIn.id
                        )
                    when (deviceTestRes) {
                        is CheckInTestResult.Error -> {
                            component.testData = component.testData.copy(
                                loading = false
                            )
                            component.output(
                                CheckInTestAndroidComponent.Output.Error(
                                    title = MR.strings.unexpected_error.localized(),
                                    message = deviceTestRes.data?.message ?: ""
                                )
                            )
                        }

                        is CheckInTestResult.Success -> {
                            // Jobs are stopped as soon as a test record is known, before any
                            // rating request is made.
                            component.stopJobs()
                            // A null rate means no rating is sent; the flow just clears loading
                            // and reports that testing is inactive.
                            if (component.testData.rate == null) {
                                component.testData = component.testData.copy(
                                    loading = false
                                )
                                component.output(
                                    CheckInTestAndroidComponent.Output.IsTesting(
                                        active = false
                                    )
                                )
                            } else {
                                when (
                                    component.checkInRepository.createDeviceTestRating(
                                        req = CreateDeviceCheckInTestRatingRequest(
                                            deviceTestId = deviceTestRes.deviceTest.id,
                                            isGood = component.testData.rate?.isGood ?: false,
                                            comment = component.testData.rate?.comment ?: "",
                                        )
                                    )
                                ) {
                                    is CheckInRatingResult.Error -> {
                                        // A failed rating only clears loading; no Error or
                                        // IsTesting output is emitted on this path.
                                        component.testData = component.testData.copy(
                                            loading = false
                                        )
                                    }

                                    is CheckInRatingResult.Success -> {
                                        component.testData = component.testData.copy(
                                            loading = false
                                        )
                                        component.output(
                                            CheckInTestAndroidComponent.Output.IsTesting(
                                                active = false
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Reached after every outcome of the last-test lookup, including its Error
                    // case.
                    component.data = CheckInTestAndroidComponent.State.DeviceTestFinished
                }
            }
        } else {
            // With an existing check-in, the test is created directly and the returned deviceTest
            // id is used for the rating.
            val res = component.checkInRepository.createCheckInTest(
                test = model.createDeviceTestRequest
            )
            when (res) {
                is CheckInTestResult.Error -> {
                    component.testData = component.testData.copy(
                        loading = false
                    )
                    component.output(
                        CheckInTestAndroidComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = res.data?.message ?: ""
                        )
                    )
                    // Only this failure returns early; every success path continues to the shared
                    // tail below.
                    return
                }

                is CheckInTestResult.Success -> {
                    component.stopJobs()
                    if (component.testData.rate == null) {
                        component.testData = component.testData.copy(
                            loading = false
                        )
                        component.output(
                            CheckInTestAndroidComponent.Output.IsTesting(
                                active = false
                            )
                        )
                    } else {
                        when (
                            component.checkInRepository.createDeviceTestRating(
                                req = CreateDeviceCheckInTestRatingRequest(
                                    deviceTestId = res.deviceTest.id,
                                    isGood = component.testData.rate?.isGood ?: false,
                                    comment = component.testData.rate?.comment ?: "",
                                )
                            )
                        ) {
                            is CheckInRatingResult.Error -> {
                                // Unlike the first branch, this rating failure still reaches the
                                // tail below, which emits IsTesting(false).
                                component.testData = component.testData.copy(
                                    loading = false
                                )
                            }

                            is CheckInRatingResult.Success -> {
                                component.testData = component.testData.copy(
                                    loading = false
                                )
                                component.output(
                                    CheckInTestAndroidComponent.Output.IsTesting(
                                        active = false
                                    )
                                )
                            }
                        }
                    }
                }
            }
            // Runs after every successful createCheckInTest, whatever happened with the rating, so
            // on the no-rate and rating-success paths loading is reset and IsTesting(false) is
            // emitted a second time.
            component.testData = component.testData.copy(
                loading = false
            )
            component.output(
                CheckInTestAndroidComponent.Output.IsTesting(
                    active = false
                )
            )
            component.data = CheckInTestAndroidComponent.State.DeviceTestFinished
        }
    }
}
