/*
 * Runs two independent print jobs after a check-in save: a label print of the check-in data and a
 * ticket print of the device identifier. Each job picks the default printer of its type with its
 * flag enabled, checks that it is connected, and otherwise emits the same warning.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.printers.Printers

internal suspend fun CheckInTestAndroidComponentImpl.printOnSave(
    model: CheckInTestAndroidComponentImplModel,
    res: CreateDeviceCheckInResult
) {
    // Settings are read once and used by both jobs; a job with no matching printer is skipped
    // without any warning.
    val printers = utilRepository.getPrinterSettings()
    // Printing
    printers.find { it.type == PrinterType.LABEL && it.default && it.printAfterCheckIn == true }
        ?.let { printer ->
            val device =
                Printers.lookPrinters().find { it.id == printer.id }
            // A null device, meaning the settings id is not among the discovered printers, counts
            // as disconnected and triggers the warning.
            if (device?.connected == true) {
                // res must be a Success here, otherwise the cast throws; the same holds for the
                // device identifier job.
                val printData =
                    model.getPrintData((res as CreateDeviceCheckInResult.Success).deviceCheckIn)
                Printers.printWithSettings(printData, printer)
            } else
                output(
                    CheckInTestAndroidComponent.Output.Warning(
                        MR.strings.printer_issue_detected.localized(),
                        MR.strings.printer_not_conntected.localized()
                    )
                )
        }
    // Device identifier
    printers.find { it.type == PrinterType.TICKET && it.default && it.printDeviceIdentifier == true }
        ?.let { printer ->
            val device =
                Printers.lookPrinters().find { it.id == printer.id }
            if (device?.connected == true) {
                val printData = model.getDeviceIdentifierData((res as CreateDeviceCheckInResult.Success).deviceCheckIn)
                Printers.printDeviceIdentifier(printData, printer)
            } else
                output(
                    CheckInTestAndroidComponent.Output.Warning(
                        MR.strings.printer_issue_detected.localized(),
                        MR.strings.printer_not_conntected.localized()
                    )
                )
        }
}
