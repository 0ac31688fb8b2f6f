package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.ActivityPhotoFile
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.model.ErrorStatus

/**
 * Screen model for the tickets summary screen. It starts from State() with every field at its
 * default: no modal shown, not paying, empty photo and terminal-reader lists, email status SUCCESS
 * and terminal cancelling allowed. The repositories and geolocation are passed in through the
 * constructor. Voyager's StateScreenModel holds this State in a StateFlow, so each change sets a
 * whole new State value rather than editing fields in place.
 */
class TicketsSummaryScreenModel(
    private val tab: AdCentralTab,
    private val humanResourcesRepository: HumanResourcesRepository,
    private val paymentRepository: PaymentRepository,
    private val checkinRepository: CheckinRepository,
    private val licenseRepository: LicenseRepository,
    private val settingRepository: SettingRepository,
    private val photosRepository: PhotosRepository,
    private val mailRepository: MailRepository,
    private val clientsRepository: ClientsRepository,
    private val geolocation: Geolocation
):StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    // UI state of the tickets summary screen: payment, refund, terminal,
    // sharing and photo-upload flags and values.
    data class State(
        val stripeStatus: StripeStatusLink? = null,
        val showCreateStripeAccountModal: Boolean = false,
        val stripeAccountId: String? = null,
        val isRefund: Boolean = false,
        val transactionAmount: Double? = null,
        val refundLimitCard: Double? = null,
        val refundLimitCash: Double? = null,
        val showPaymentError: Boolean = false,
        val paymentBalanceDue: Double = 0.0,
        val paymentError: String? = null,
        val selectedTransactionId: Int? = null,
        val paying: Boolean = false,
        val isSharing: Boolean = false,
        val showTerminalPaymentModal: Boolean = false,
        val phoneNumberDuplicated: Boolean = false,
        val showUploadPhotoModal: Boolean = false,
        val discountEditionAmount: String? = null,
        val isValidEmail: ErrorStatus = ErrorStatus.SUCCESS,
        val photoFiles: List<ActivityPhotoFile> = listOf(),
        val terminalReaders: List<PaymentTerminalReaderDB> = listOf(),
        val terminalReaderSelected: PaymentTerminalReaderDB? = null,
        val terminalAmount: Double? = null,
        val showTerminalBusyModal: Boolean = false,
        val loadingTerminals: Boolean = false,
        val terminalPaymentIntentId: String? = null,
        val allowCancelTerminal: Boolean = true,
        val customerEmailDuplicated: Boolean = false,
    )

}
