package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.payment.PaymentTypes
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

class TicketsSummaryScreenModel(
        private val checkinsRepository: CheckInRepository,
        private val utilRepository: UtilRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(
        State()
) {

    /**
     * Created with no replay or buffer, so emit waits for every current collector, and an event
     * sent while nothing is collecting is dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun onPrintCheckinLabel(checkin: CheckIn) {
        screenModelScope.launchDefault {
            // Only the printer marked as the default label printer is used; if several match, the
            // first one wins.
            val labelPrinters = utilRepository.getPrinterSettings().find {
                it.type == PrinterType.LABEL && it.default
            }
            if (labelPrinters == null) {
                eventsMutableFlow.emit(Events.Notification(
                        MR.strings.printer_issue_detected.localized(),
                        MR.strings.printer_no_device.localized(),
                        NotificationType.WARNING
                ))
                return@launchDefault
            }
            // The saved setting alone isn't enough: the device must also be found by the same id
            // and be connected right now.
            val foundedPrinters = Printers.lookPrinters().find { it.id == labelPrinters.id }
            if (foundedPrinters == null || foundedPrinters.connected.not()) {
                eventsMutableFlow.emit(Events.Notification(
                        MR.strings.printer_issue_detected.localized(),
                        MR.strings.printer_not_conntected.localized(),
                        NotificationType.WARNING
                ))
                return@launchDefault
            }
            // When no print data is produced, nothing is printed and no feed entry is written.
            getCheckInPrintData(checkin)?.let { printData ->
                val printerResult = Printers.printWithSettings(printData, labelPrinters)
                // Example: model "X" and uuid "ab12" give "X (#AB12)"; with no model it becomes "
                // (#AB12)". Locale.ROOT keeps the uppercasing the same on every device locale.
                val checkinLinked = "${printData.basicInfo?.modelName ?: ""} (#${checkin.uuid.uppercase(Locale.ROOT)})"
                // The activity feed only records labels that printed successfully.
                if (printerResult) {
                    val comment = MR.strings.activity_feed_label.localized(Locale.getDefault(), checkinLinked)
                    checkinsRepository.createTicketActivityFeed(
                            TicketActivityFeed.Comment(
                                    0,
                                    storeId = state.value.store.id,
                                    ticketId = state.value.ticket.id,
                                    created = Clock.System.now(),
                                    userId = state.value.user.id,
                                    comment = comment,
                                    objects = checkin
                            )
                    )
                }
            }
        }
    }

    fun handleCheckoutModal(
            show: Boolean,
            amount: Double? = null,
            refundLimitCard: Double? = null,
            refundLimitCash: Double? = null,
            isRefund: Boolean = false,
            paymentMethod: PaymentTypes = PaymentTypes.CARD,
            transactionId: Int? = null
    ) {
        // The arguments are passed in a different order from this function's parameters, so keep
        // them matched to the action's positional order.
        screenModelScope.launchDefault(
                handleCheckoutModalAction(
                        show,
                        paymentMethod,
                        transactionId,
                        isRefund,
                        amount,
                        refundLimitCard,
                        refundLimitCash,
                )
        )
    }

    fun hideSuccessfulModal() = mutableState.update {
        it.copy(
                showSuccessfulModal = false,
        )
    }

    fun onDeliveryReceipts() = mutableState.update {
        it.copy(
                showSuccessfulModal = false,
        )
    }

    fun fetchActivityFeed(offset: Int? = null) {
        screenModelScope.launchDefault(
                fetchActivityFeedAction(offset)
        )
    }

}
