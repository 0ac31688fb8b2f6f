package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel

import com.adcentral.client.model.checkin.ActivityPhotoFile
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.LocalCheckInPhotoComment
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.checkin.server.model.utils.FileData
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class TicketsSummaryScreenModel(
    store: Store,
    user: User,
    organization: Organization,
    ticket: CheckInTicket
) : StateScreenModel<TicketsSummaryScreenModel.State>(
    State(store = store, user = user, organization = organization, ticket = ticket)
) {


    /** UI state of the ticket summary screen. */
    data class State(
        val store: Store,
        val user: User,
        val organization: Organization,
        val loading: Boolean = false,
        val ticket: CheckInTicket,
        val qrCode: ImageBitmap? = null,
        val customerQuery: String = "",
        val customerInput: String = "",
        val customerLimit: Int = 6,
        val customerOffset: Int = 0,
        val totalCustomers: Int = 0,
        val customers: List<Customer> = listOf(),
        val selectedCustomer: Customer? = null,
        val checkinsQuery: String = "",
        val checkins: List<CheckIn> = listOf(),
        val checkinsOffset: Int = 0,
        val checkinsLimit: Int = 5,
        val clearCheckinsQuery: Boolean = false,
        val contactInput: String = "",
        val selectedContact: TicketContact? = null,
        val showInventoryItemsDropdown: Boolean = false,
        val searchInventoryQuery: String = "",
        val searchInventoryLimit: Int = 5,
        val searchInventoryOffset: Int = 0,
        val searchInventoryAllowFetchMoreData: Boolean = true,
        val searchInventoryItems: List<InventoryItem> = listOf(),
        val inventoryItems: List<InventoryItem> = listOf(),
        val editionInventoryItemId: Int? = null,
        val createInventoryItem: Boolean = false,
        val actualTax: Double? = null,
        val showConfirmTaxModal: Boolean = false,
        val editableTax: Double? = null,
        val discountAmount: Double? = null,
        val discountType: CheckinDiscountTypes = CheckinDiscountTypes.percentage,
        val taxTotal: Double = 0.00,
        val discountSubtotal: Double = 0.00,
        val itemSubtotal: Double = 0.00,
        val repairSubtotal: Double = 0.00,
        val repairTotal: Double = 0.00,
        val ticketInventoryItemEdition: TicketInventoryItem? = null,
        val ticketInventoryItems: List<TicketInventoryItem> = listOf(),
        val ticketInventoryLimit: Int = 100,
        val ticketInventoryOffset: Int = 0,
        val ticketTransactionItems: List<TicketTransactionItem> = listOf(),
        val ticketTransactionLimit: Int = 50,
        val ticketTransactionOffset: Int = 0,
        val checkInStatuses: List<CheckInStatus> = listOf(),
        val searchCheckinOffset: Int = 0,
        val searchCheckinQuery: String = "",
        val searchCheckinAllowFetchMoreData: Boolean = true,
        val searchCheckins: List<CheckIn> = emptyList(),
        val showCheckinsDropdown: Boolean = false,
        val showCheckoutModal: Boolean = false,
        val successPaymentModal: Boolean = false,
        val activityFeedLimit: Int = 10,
        val activityFeedOffset: Int = 0,
        val activityFeeds: List<TicketActivityFeed> = listOf(),
        val invalidAmountFiles: Int = 0,
        val cameraPreviewError: Boolean = false,
        val cameraPermissionGranted: Boolean = false,
        var availableCameras: List<String> = listOf(),
        val currentCamera: Int = 0,
        val previewCamera: ImageBitmap? = null,
        val cameraOpened: Boolean = false,
        val foundCamerasReady: Boolean = false,
        val previewCameraReady: Boolean = false,
        val snappedPhotos: List<LocalDeviceCheckInFile> = listOf(),
        val showPhotos: Boolean = false,
        val showPhotoCamera: Boolean = false,
        val showPhotoOptions: Boolean = false,
        val showContactForm: Boolean = false,
        val showPhotoChips: Boolean = false,
        val chipsOptions: List<String> = emptyList(),
        val previewLocalFiles: List<LocalDeviceCheckInFile> = emptyList(),
        val previewPhotoUploadDate: Instant = Clock.System.now(),
        val previewLocalFile: LocalDeviceCheckInFile? = null,
        val showPreviewPhotoModal: Boolean = false,
        val enablePreviewDownload: Boolean = true,
        val previousPreviewPhoto: LocalDeviceCheckInFile? = null,
        val nextPreviewPhoto: LocalDeviceCheckInFile? = null,
        val allowPrintReceipt: Boolean = false,
        val activityFeedQuery: String = "",
        val hashtags: List<CheckInTicketHashtag> = listOf(),
        val hashtagsLimit: Int = 10,
        val hashtagsFetchMoreData: Boolean = true,
        val hashtagsStep: Int = 0,
        val totalHashtags: Int = 0,
        val checkInPhotosComment: List<LocalDeviceCheckInFile> = emptyList(),
        val activityComment: String = "",
        val showDeletePhotoModal: Boolean = false,
        val checkInPhotosCommentDelete: List<CheckInFile> = emptyList(),
        val checkInPhotoUploadDate: Instant = Clock.System.now(),
        val activityFeedItemDelete: TicketActivityFeed? = null,
        val localFilesToDownload: List<CheckInFile> = emptyList(),
        val localFileToDownload: CheckInFile? = null,
        val showDownloadDialog: Boolean = false,
        val localPhotosFilePaths: List<LocalCheckInPhotoComment> = listOf(),
        val localFilesActivityFeed: List<LocalDeviceCheckInFile> = listOf(),
        val feedLoading: Boolean = false,
        val localErrorFiles: List<LocalDeviceCheckInFile> = emptyList(),
        val activityFeedErrorFiles: List<FileData> = emptyList(),
        val useCursorBehavior: Boolean = false,
        val allowLinkCheckin: Boolean = true,
        val swappedCustomerName: String = "",
        val paymentMethodSelected: PaymentTypes = PaymentTypes.card,
        val originalPaymentMethodSelected: PaymentTypes = PaymentTypes.card,
        val showSendDigitalTicketLink: Boolean = false,
        val showSendLinkConfirmation: Boolean = false,
        val urlTicketDigital: String = "",
        val urlStripePayment: String = "",
        val selectedEmail: String = "",
        val selectedPhoneCode: String = "",
        val selectedPhoneNumber: String = "",
        val editingDiscount: Boolean = false,
        val showCancelTicketModal: Boolean = false,
        val sendDigitalTicketOrigin: DigitalTicketOrigin? = null,
        val stripeStatus: StripeStatusLink? = null,
        val showCreateStripeAccountModal: Boolean = false,
        val stripeAccountId: String? = null,
        val isRefund: Boolean = false,
        val transactionAmount: Double? = null,
        val refundLimitCard: Double? = null,
        val refundLimitCash: Double? = null,
        val showPaymentError: Boolean = false,
        val paymentBalanceDue: Double = 0.00,
        val paymentError: String? = null,
        val selectedTransactionId: Int? = null,
        val paying: Boolean = false,
        val isSharing: Boolean = false,
        val showTerminalPaymentModal: Boolean = false,
        val phoneNumberDuplicated: Boolean = false,
        val showUploadPhotoModal: Boolean = false,
        val discountEditionAmount: String? = null,
        val isValidEmail: ErrorStatus = ErrorStatus.success,
        val photoFiles: List<ActivityPhotoFile> = emptyList(),
        val terminalReaders: List<PaymentTerminalReaderDB> = emptyList(),
        val terminalReaderSelected: PaymentTerminalReaderDB? = null,
        val terminalAmount: Double? = null,
        val showTerminalBusyModal: Boolean = false,
        val loadingTerminals: Boolean = false,
        val terminalPaymentIntentId: String? = null,
        val allowCancelTerminal: Boolean = true,
        val customerEmailDuplicated: Boolean = false
    )

}
