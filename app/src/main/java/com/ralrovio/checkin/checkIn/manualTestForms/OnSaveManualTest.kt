/*
 * Saves a new manual-test device check-in and then prints for it. The loading flag in
 * component.data is set first and cleared on every path. A check-in that already has an id is left
 * unsaved, and an empty status list ends the save with an error output. Otherwise a request built
 * by the model goes to the check-in repository. On success, IsTesting(false) is emitted and a
 * label and a device identifier may be printed on matching default printers; on failure an Error
 * output carries the server message.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.printers.Printers

internal suspend fun onSaveManualTest(
    component: CheckInManualTestFormComponentImpl,
    deviceCheckIn: DeviceCheckIn,
    model: CheckInManualTestFormComponentImplModel
) {
    // Loading is raised before any check, so each branch below must set it back to false before
    // returning or emitting output.
    component.data = component.data.copy(loading = true)
    if (deviceCheckIn.id.isNotEmpty()) {
        // Only new check-ins are saved here
        component.data = component.data.copy(loading = false)
    } else {
        // With no statuses loaded, the save stops here and no request is sent to the repository.
        if (component.data.statuses.isEmpty()) {
            component.data = component.data.copy(loading = false)
            component.output(
                CheckInManualTestFormComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    MR.strings.unable_find_statuses.localized()
                )
            )
            return
        }
        val request = model.getCreateDeviceCheckInRequest()

        when (val res = component.checkInRepository.createDeviceCheckIn(request)) {
            is CreateDeviceCheckInResult.Success -> {
                component.data = component.data.copy(loading = false)
                component.output(CheckInManualTestFormComponent.Output.IsTesting(false))
                // Printer settings are read fresh on each successful save, after loading has been
                // cleared and IsTesting(false) emitted.
                val printers = component.utilRepository.getPrinterSettings()

                // Get label printer
                printers.find {
                    // find takes the first printer meeting all three conditions, so with several
                    // default label printers only the first prints; the == true check also rejects
                    // a null flag.
                    it.type == PrinterType.LABEL &&
                            it.default &&
                            it.printAfterCheckIn == true
                }?.let { labelPrinter ->
                    // Get label print data
                    val printData = model.getPrintData(res.deviceCheckIn)
                    Printers.printWithSettings(printData, labelPrinter)
                }

                // Get receipt printer
                printers.find {
                    // The ticket check runs on its own, so one save can print both a label and a
                    // device identifier, either one, or neither.
                    it.type == PrinterType.TICKET &&
                            it.default &&
                            it.printDeviceIdentifier == true
                }?.let { receiptPrinter ->
                    val deviceIdentifierData = model.getDeviceIdentifierData(res.deviceCheckIn)
                    Printers.printDeviceIdentifier(deviceIdentifierData, receiptPrinter)
                }
            }

            is CreateDeviceCheckInResult.Error -> {
                component.data = component.data.copy(loading = false)
                // A null error payload or message gives an empty detail string beneath the generic
                // title.
                component.output(
                    CheckInManualTestFormComponent.Output.Error(
                        MR.strings.unexpected_error.localized(),
                        res.data?.message ?: ""
                    )
                )
            }
        }
    }
}
