/*
 * Creates a device grade on the server for the current store and adds it to the table's data,
 * stopping at ten grades. At the cap it makes no server call and emits a limit-reached Error
 * output instead. On success the new grade is appended and made the one being edited. A server
 * failure emits an Error output whose message falls back to empty when the result carries no data.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.server.model.diagnostic.CreateDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResult
import dev.icerock.moko.resources.localized
import com.ralrovio.checkin.diagnostic.verifiedId

internal suspend fun DiagnosticTableComponentImpl.addDeviceGrade(stateBase: DiagnosticComponent.State) {
    // With nine grades the request is sent; with ten or more it goes straight to the limit error.
    if (data.deviceGrades.size < 10) {
        when (val result = diagnosticRepository.createDeviceGrade(
            CreateDeviceGradeRequest(
                storeId = stateBase.store.verifiedId(),
                grade = ""
            )
        )) {
            is DeviceGradeResult.Error ->
                output(
                    DiagnosticTableComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )

            is DeviceGradeResult.Success -> {
                // Appending at the end keeps the existing grades in their order.
                data = data.copy(
                    deviceGrades = data.deviceGrades + result.deviceGrade
                )
                // Only the most recently created grade id is kept in unsavedDeviceGrade; the new
                // grade opens for its name at once.
                data = data.copy(
                    unsavedDeviceGrade = result.deviceGrade.id,
                    updatingDeviceGradeId = result.deviceGrade.id
                )
            }
        }
    } else output(
        DiagnosticTableComponent.Output.Error(
            title = MR.strings.limit_reached.localized(),
            message = MR.strings.reached_limit_grades.localized()
        )
    )
}
