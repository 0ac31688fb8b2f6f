/*
 * Prints a batch test's diagnostic label PDF from the temp folder on the default label printer,
 * then reports the result as a localized Success or Error output.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.printers.Printers

internal suspend fun TestingBatchComponentImpl.printLabelJob(batchTestId: String) {
    val filePath = Resources.temp + "/Diagnostic-Label-${batchTestId}.pdf"
    // If several settings are default label printers, find takes the first; with none, nothing
    // prints and no output is sent.
    val settings = utilRepository.getPrinterSettings().find { it.type == PrinterType.LABEL && it.default }
    settings?.let { setting ->
        // Only print when the default label printer is currently reachable
        val device = Printers.lookPrinters().find { it.id == setting.id }
        // A missing device also ends the job with no output.
        if (device != null) {
            try {
                Printers.printPDF(filePath, setting)
                output(
                    TestingBatchComponent.Output.Success(
                        title = MR.strings.printing_successful.localized(),
                        message = MR.strings.file_printed.localized()
                    )
                )
            } catch (_: Throwable) {
                // Any failure thrown while printing becomes an Error output and is not rethrown.
                output(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.printing_failed.localized(),
                        message = MR.strings.issue_printing.localized(),
                    )
                )
            }
        }
    }
}
