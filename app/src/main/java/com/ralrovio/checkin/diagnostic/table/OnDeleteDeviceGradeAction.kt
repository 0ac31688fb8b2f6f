/*
 * Deletes a device grade by id while keeping at least one grade. With more than one grade in
 * component.data, the repository is asked to delete it. Success drops the matching grade from the
 * local list, and failure resets deletingGradeId to 0 and emits an error. With one grade or none,
 * no request is made and a missing-info error is emitted instead.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import dev.icerock.moko.resources.localized

internal class OnDeleteDeviceGradeAction(
    private val component: DiagnosticTableComponentImpl,
    private val id: Int
) {
    suspend operator fun invoke() {
        // For example, two grades let the delete proceed and leave one, while a single grade is
        // blocked.
        if (component.data.deviceGrades.size > 1) {
            when (val result =
                component.diagnosticRepository.deleteDeviceGrade(DeleteDeviceGradeRequest(id))) {
                is DeleteDeviceGradeResult.Success -> {
                    // If no local grade has this id, find gives null and remove(null) removes
                    // nothing, so the list is copied unchanged.
                    val deviceGrade: DeviceGrade? = component.data.deviceGrades.find {
                        it.id == id
                    }
                    val newList = arrayListOf<DeviceGrade>()
                    newList.addAll(component.data.deviceGrades)
                    newList.remove(deviceGrade)
                    component.data = component.data.copy(deviceGrades = newList)
                }

                is DeleteDeviceGradeResult.Error -> {
                    component.data = component.data.copy(deletingGradeId = 0)
                    component.output(
                        DiagnosticTableComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = result.data?.message ?: ""
                        )
                    )
                    return
                }
            }
        } else {
            component.output(
                DiagnosticTableComponent.Output.Error(
                    title = MR.strings.missing_info.localized(),
                    message = MR.strings.least_one_grading.localized()
                )
            )
        }
    }
}
