/*
 * Saves or removes a device grade depending on the description: non-blank text is sent to the
 * repository as the new grade for selectedId, while blank text goes to the model's delete handler
 * instead.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResult
import com.ralrovio.checkin.server.model.diagnostic.UpdateDeviceGradeRequest

internal suspend fun DiagnosticTableComponentImpl.saveDeviceGrade(description: String, selectedId: Int, model: DiagnosticTableComponent.Model) {
  when {
    description.isNotBlank() -> {
      val response = diagnosticRepository.updateDeviceGrade(
        UpdateDeviceGradeRequest(
          id = selectedId,
          grade = description
        )
      )
      when (response) {
        is DeviceGradeResult.Success -> {
          // On success only the local entry with the matching id takes the new grade, so the list
          // matches the saved value without a reload; the other entries stay unchanged.
          val items = data.deviceGrades.map { value ->
            if (value.id == selectedId) {
              value.copy(grade = description)
            } else value
          }
          data = data.copy(loading = false, isSavingGrade = false)
          data = data.copy(deviceGrades = items)
        }

        is DeviceGradeResult.Error -> {
          // Loading and the saving flag are cleared on both outcomes so the view does not stay busy.
          data = data.copy(loading = false, isSavingGrade = false)
          output(DiagnosticTableComponent.Output.Error(MR.strings.unexpected_error.localized(), response.data?.message ?: ""))
        }
      }
    }

    else -> {
      // Blank or whitespace-only text ends up here, and on this path the loading and saving flags
      // are not reset by this function.
      model.onDeleteDeviceGrade(selectedId)
    }
  }
}
