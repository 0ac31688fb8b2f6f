package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.printers.Printers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import java.util.Locale

// Print actions: printing a check-in as PDF, printing a ticket receipt, and
// updating the print-button state.
class TicketsSummaryScreenModel(
	private val checkinsRepository: CheckInRepository,
	private val utilRepository: UtilRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

	/**
	 * With no replay, an event emitted while nothing collects is lost.
	 */
	private val eventsMutableFlow = MutableSharedFlow<Events>()

	// The print button is enabled only when there are check-ins or inventory items to print.
	private fun handlePrintButton() {
		mutableState.update {
			it.copy(
				printButton = state.value.checkins.isNotEmpty() || state.value.ticketInventoryItems.isNotEmpty(),
			)
		}
	}

	fun onPrintPdf(
		checkin: CheckIn,
	) {
		this.screenModelScope.launchDefault {
			val printers = utilRepository.getPrinterSettings()
			val printer = printers.firstOrNull { it.type == PrinterType.PDF && it.default }

			if (printer == null) {
				eventsMutableFlow.emit(Events.Notification(
					title = MR.strings.printer_issue_detected.localized(),
					message = MR.strings.printer_no_device.localized(),
					type = NotificationType.WARNING,
				))
				return@launchDefault
			}

			val foundPrinters = Printers.lookPrinters()
			val device = foundPrinters.firstOrNull { it.id == printer.id }

			if (device == null) {
				eventsMutableFlow.emit(Events.Notification(
					title = MR.strings.printer_issue_detected.localized(),
					message = MR.strings.printer_not_conntected.localized(),
					type = NotificationType.WARNING,
				))
				return@launchDefault
			}

			// No print data ends the job silently, with no notification and no feed entry.
			val data = getCheckInPrintData(checkin) ?: return@launchDefault

			// With no basic info and a uuid of "ab12", this gives " (#AB12)".
			val info = "${data.basicInfo?.modelName ?: ""} (#${checkin.uuid.uppercase()})"

			// The feed comment is written before printing, so it is recorded even if printing
			// fails afterwards.
			checkinsRepository.createTicketActivityFeed(
				TicketActivityFeed.Comment(
					id = 0,
					storeId = state.value.store.id,
					ticketId = state.value.ticket.id,
					date = Clock.System.now(),
					employeeId = state.value.user.id,
					message = MR.strings.activity_feed_pdf.localized(Locale.getDefault(), info),
					checkin = checkin,
				),
			)

			Printers.printWithSettings(
				data = data,
				settings = printer,
			)

			// Reloading from offset 0 brings the new comment to the top of the feed.
			fetchActivityFeed(offset = 0)
		}
	}

	fun onPrintReceipt() {
		this.screenModelScope.launchDefault {

			// This is the same condition that enables the print button, so with nothing to print
			// the action does nothing.
			if (state.value.checkins.isEmpty() && state.value.ticketInventoryItems.isEmpty()) {
				return@launchDefault
			}

			val printers = utilRepository.getPrinterSettings()
			val printer = printers.firstOrNull { it.type == PrinterType.TICKET && it.default }

			if (printer == null) {
				eventsMutableFlow.emit(Events.Notification(
					title = MR.strings.printer_issue_detected.localized(),
					message = MR.strings.printer_no_device.localized(),
					type = NotificationType.WARNING,
				))
				return@launchDefault
			}

			val foundPrinters = Printers.lookPrinters()
			val device = foundPrinters.firstOrNull { it.id == printer.id }

			// The receipt path also requires the device to report connected; the PDF path only
			// requires it to be found.
			if (device == null || device.connected.not()) {
				eventsMutableFlow.emit(Events.Notification(
					title = MR.strings.printer_issue_detected.localized(),
					message = MR.strings.printer_not_conntected.localized(),
					type = NotificationType.WARNING,
				))
				return@launchDefault
			}

			// Any failure while building or printing the ticket becomes one generic error
			// notification with an empty message.
			try {
				val data = getTicketPrintData()

				Printers.printTicketSettings(
					data = data,
					settings = printer,
				)
			} catch (error: Exception) {
				eventsMutableFlow.emit(Events.Notification(
					title = MR.strings.notifications_unexpected_error_occurred.localized(),
					message = "",
					type = NotificationType.ERROR,
				))
			}
		}
	}

}
