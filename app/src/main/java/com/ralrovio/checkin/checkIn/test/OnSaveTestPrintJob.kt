/*
 * Prints after a device check-in is saved, using the stored printer settings. It first handles a
 * default label printer set to print after check-in, then a default ticket printer set to print
 * the device identifier. For each, it looks up the discovered printers and either prints or emits
 * a not-connected warning. The two steps run independently, in that order.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.printers.Printers

internal class OnSaveTestPrintJob(
    private val impl: CheckInTestComponentImpl,
    private val model: CheckInTestModel,
    private val res: CreateDeviceCheckInResult,
) {
    suspend fun run() {
        val printers = impl.utilRepository.getPrinterSettings()
        // Only the first printer that is LABEL, default and has printAfterCheckIn exactly true is
        // used; null counts as off, and with no match the label step is skipped.
        val printerLabel = printers.firstOrNull { it.type == PrinterType.LABEL && it.default && it.printAfterCheckIn == true }
        if (printerLabel != null) {
            val foundPrinters = Printers.lookPrinters()
            val device = foundPrinters.firstOrNull { it.id == printerLabel.id }
            // A configured printer missing from the lookup is treated like one found but
            // disconnected: both give the warning and print nothing.
            if (device == null || !device.connected) {
                impl.output(
                    CheckInTestComponent.Output.Warning(
                        MR.strings.printer_issue_detected.localized(),
                        MR.strings.printer_not_conntected.localized(),
                    ),
                )
            } else {
                // Reached only with a connected printer, so res must be a Success here; any other
                // result makes the cast throw.
                val deviceCheckIn = (res as CreateDeviceCheckInResult.Success).deviceCheckIn
                val data = model.getPrintData(deviceCheckIn)
                Printers.printWithSettings(data, printerLabel)
            }
        }
        // Checked whatever the label step did, so one check-in can produce two warnings, two
        // prints, or one of each.
        val printerReceipt = printers.firstOrNull { it.type == PrinterType.TICKET && it.default && it.printDeviceIdentifier == true }
        if (printerReceipt != null) {
            // Discovery runs again rather than reusing the label step's lookup.
            val foundPrinters = Printers.lookPrinters()
            val device = foundPrinters.firstOrNull { it.id == printerReceipt.id }
            if (device == null || !device.connected) {
                impl.output(
                    CheckInTestComponent.Output.Warning(
                        MR.strings.printer_issue_detected.localized(),
                        MR.strings.printer_not_conntected.localized(),
                    ),
                )
            } else {
                val deviceCheckIn = (res as CreateDeviceCheckInResult.Success).deviceCheckIn
                val data = model.getDeviceIdentifierData(deviceCheckIn)
                Printers.printDeviceIdentifier(data, printerReceipt)
            }
        }
    }
}
