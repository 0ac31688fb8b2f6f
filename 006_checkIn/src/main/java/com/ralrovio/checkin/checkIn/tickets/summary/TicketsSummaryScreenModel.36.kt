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
import kotlinx.datetime.Instant

/**
 * Holds the summary screen's whole UI state as one immutable State value, which Voyager's
 * StateScreenModel exposes as a StateFlow starting at initialState. State declares no default
 * values, so whoever builds this model must supply every field up front, including the store,
 * user, organization and ticket it opens with. Each change should assign a new State built with
 * copy(), because a StateFlow emits only when it receives a value that is not equal to the current
 * one. Since State is a data class, equality compares every field, so assigning a copy with
 * identical fields produces no update, and changing a field inside the current instance in place
 * (availableCameras is a var) is not seen by collectors. The paging fields come in limit and
 * offset pairs per list; page limits and offsets are kept separately for customers, checkins,
 * inventory search, ticket items, transactions and the activity feed.
 */
class TicketsSummaryScreenModel(
    initialState: State,
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    // UI state of the ticket summary screen.
    data class State(
        val store: Store,
        val user: User,
        val organization: Organization,
        val loading: Boolean,
        val ticket: CheckInTicket,
        val qrCode: ImageBitmap?,
        val customerQuery: String,
        val customerInput: String,
        val customerLimit: Int,
        val customerOffset: Int,
        val totalCustomers: Int,
        val customers: List<Customer>,
        val selectedCustomer: Customer?,
        val checkinsQuery: String,
        val checkins: List<CheckIn>,
        val checkinsOffset: Int,
        val checkinsLimit: Int,
        val clearCheckinsQuery: Boolean,
        val contactInput: String,
        val selectedContact: TicketContact?,
        val showInventoryItemsDropdown: Boolean,
        val searchInventoryQuery: String,
        val searchInventoryLimit: Int,
        val searchInventoryOffset: Int,
        val searchInventoryAllowFetchMoreData: Boolean,
        val searchInventoryItems: List<InventoryItem>,
        val inventoryItems: List<InventoryItem>,
        val editionInventoryItemId: Int?,
        val createInventoryItem: Boolean,
        val actualTax: Double?,
        val showConfirmTaxModal: Boolean,
        val editableTax: Double?,
        val discountAmount: Double?,
        val discountType: CheckinDiscountTypes,
        val taxTotal: Double,
        val discountSubtotal: Double,
        val itemSubtotal: Double,
        val repairSubtotal: Double,
        val repairTotal: Double,
        val ticketInventoryItemEdition: TicketInventoryItem?,
        val ticketInventoryItems: List<TicketInventoryItem>,
        val ticketInventoryLimit: Int,
        val ticketInventoryOffset: Int,
        val ticketTransactionItems: List<TicketTransactionItem>,
        val ticketTransactionLimit: Int,
        val ticketTransactionOffset: Int,
        val checkInStatuses: List<CheckInStatus>,
        val searchCheckinOffset: Int,
        val searchCheckinQuery: String,
        val searchCheckinAllowFetchMoreData: Boolean,
        val searchCheckins: List<CheckIn>,
        val showCheckinsDropdown: Boolean,
        val showCheckoutModal: Boolean,
        val successPaymentModal: Boolean,
        val activityFeedLimit: Int,
        val activityFeedOffset: Int,
        val activityFeeds: List<TicketActivityFeed>,
        val invalidAmountFiles: Int,
        val cameraPreviewError: Boolean,
        val cameraPermissionGranted: Boolean,
        var availableCameras: List<String>,
        val currentCamera: Int,
        val previewCamera: ImageBitmap?,
        val cameraOpened: Boolean,
        val foundCamerasReady: Boolean,
        val previewCameraReady: Boolean,
        val snappedPhotos: List<LocalDeviceCheckInFile>,
        val showPhotos: Boolean,
        val showPhotoCamera: Boolean,
        val showPhotoOptions: Boolean,
        val showContactForm: Boolean,
        val showPhotoChips: Boolean,
        val chipsOptions: List<String>,
        val previewLocalFiles: List<LocalDeviceCheckInFile>,
        val previewPhotoUploadDate: Instant,
        val previewLocalFile: LocalDeviceCheckInFile?,
        val showPreviewPhotoModal: Boolean,
        val enablePreviewDownload: Boolean,
        val previousPreviewPhoto: LocalDeviceCheckInFile?,
        val nextPreviewPhoto: LocalDeviceCheckInFile?,
        val allowPrintReceipt: Boolean,
        val activityFeedQuery: String,
        val hashtags: List<CheckInTicketHashtag>,
        val hashtagsLimit: Int,
        val hashtagsFetchMoreData: Boolean,
        val hashtagsStep: Int,
        val totalHashtags: Int,
        val checkInPhotosComment: List<LocalDeviceCheckInFile>,
        val activityComment: String,
        val showDeletePhotoModal: Boolean,
        val checkInPhotosCommentDelete: List<CheckInFile>,
        val checkInPhotoUploadDate: Instant,
        val activityFeedItemDelete: TicketActivityFeed?,
        val localFilesToDownload: List<CheckInFile>,
        val localFileToDownload: CheckInFile?,
        val showDownloadDialog: Boolean,
        val localPhotosFilePaths: List<LocalCheckInPhotoComment>,
        val localFilesActivityFeed: List<LocalDeviceCheckInFile>,
        val feedLoading: Boolean,
        val localErrorFiles: List<LocalDeviceCheckInFile>,
        val activityFeedErrorFiles: List<FileData>,
        val useCursorBehavior: Boolean,
        val allowLinkCheckin: Boolean,
        val swappedCustomerName: String,
        val paymentMethodSelected: PaymentTypes,
        val originalPaymentMethodSelected: PaymentTypes,
        val showSendDigitalTicketLink: Boolean,
        val showSendLinkConfirmation: Boolean,
        val urlTicketDigital: String,
        val urlStripePayment: String,
        val selectedEmail: String,
        val selectedPhoneCode: String,
        val selectedPhoneNumber: String,
        val editingDiscount: Boolean,
        val showCancelTicketModal: Boolean,
        val sendDigitalTicketOrigin: DigitalTicketOrigin?,
        val stripeStatus: StripeStatusLink?,
        val showCreateStripeAccountModal: Boolean,
        val stripeAccountId: String?,
        val isRefund: Boolean,
        val transactionAmount: Double?,
        val refundLimitCard: Double?,
        val refundLimitCash: Double?,
        val showPaymentError: Boolean,
        val paymentBalanceDue: Double,
        val paymentError: String?,
        val selectedTransactionId: Int?,
        val paying: Boolean,
        val isSharing: Boolean,
        val showTerminalPaymentModal: Boolean,
        val phoneNumberDuplicated: Boolean,
        val showUploadPhotoModal: Boolean,
        val discountEditionAmount: String?,
        val isValidEmail: ErrorStatus,
        val photoFiles: List<ActivityPhotoFile>,
        val terminalReaders: List<PaymentTerminalReaderDB>,
        val terminalReaderSelected: PaymentTerminalReaderDB?,
        val terminalAmount: Double?,
        val showTerminalBusyModal: Boolean,
        val loadingTerminals: Boolean,
        val terminalPaymentIntentId: String?,
        val allowCancelTerminal: Boolean,
        val customerEmailDuplicated: Boolean,
    )
}
