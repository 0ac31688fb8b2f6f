/*
 * Turns a batch's tests into summary rows. Model and grading summaries emit one row per distinct
 * value, in first-appearance order because groupBy keeps insertion order. Testing and issues
 * summaries always emit two localized rows whose amounts add up to the list size, so an empty list
 * gives two zero rows.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import dev.icerock.moko.resources.localized
import com.ralrovio.checkin.model.diagnostic.DeviceGroupSummary
import com.ralrovio.checkin.model.diagnostic.DeviceModelSummary
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.iosdevicetester.TestResponse

// Grouped counts of a batch's tests for the printed report (same groups as the testing screen's summary).

internal fun List<DeviceBatchTest>.getSummaryDeviceModel(): List<DeviceModelSummary> =
    groupBy { it.deviceModel }.map { (model, tests) ->
        DeviceModelSummary(model = model, brand = tests.first().deviceManufacturer, amount = tests.size)
    }

internal fun List<DeviceBatchTest>.getSummaryDeviceGrading(): List<DeviceGroupSummary> =
    groupBy { it.deviceGrading }.map { (grade, tests) -> DeviceGroupSummary(groupValue = grade, amount = tests.size) }

internal fun List<DeviceBatchTest>.getSummaryDeviceTesting(): List<DeviceGroupSummary> {
    // Only the two run-test response types count as automatic. For example, 5 tests with 3 such
    // results give rows of 3 and 2.
    val automatic = count { it.results is TestResponse.RunTestResponse || it.results is TestResponse.RunTestAndroidResponse }
    return listOf(
        DeviceGroupSummary(MR.strings.diagnostic_testing_automatic.localized(), automatic),
        DeviceGroupSummary(MR.strings.diagnostic_testing_manual.localized(), size - automatic),
    )
}

internal fun List<DeviceBatchTest>.getSummaryDeviceIssues(): List<DeviceGroupSummary> {
    // The == true test puts both false and null flags in the no-issues row.
    val withIssues = count { it.deviceHasIssues == true }
    return listOf(
        DeviceGroupSummary(MR.strings.diagnostic_testing_issues.localized(), withIssues),
        DeviceGroupSummary(MR.strings.diagnostic_testing_no_issues.localized(), size - withIssues),
    )
}
