package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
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
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.LocalCheckInPhotoComment
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import kotlinx.datetime.Instant

/**
 * Screen model for the tickets summary screen, holding all screen data in one State value.
 * Voyager's StateScreenModel keeps that value in a MutableStateFlow. The flow skips any update
 * that equals the current value, so State.equals decides whether a change reaches the screen.
 */
class TicketsSummaryScreenModel(
    initialState: State
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    /**
     * Only equals is written by hand. copy, hashCode and toString are still generated from every
     * constructor property, private ones included. A property added here needs a matching check in
     * equals. Otherwise a copy that changes only that property compares equal to the old state and
     * is skipped by the flow. Two such "equal" states would also get different hash codes.
     */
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
        private val localFilesActivityFeed: List<LocalDeviceCheckInFile>,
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
        val sendDigitalTicketOrigin: DigitalTicketOrigin,
        val stripeStatus: StripeStatusLink,
        val showCreateStripeAccountModal: Boolean,
        val stripeAccountId: String,
        private val isRefund: Boolean,
        val transactionAmount: Double?,
        val refundLimitCard: Double?,
        val refundLimitCash: Double?,
        val showPaymentError: Boolean,
        val paymentBalanceDue: Double,
        val paymentError: String,
        val selectedTransactionId: Int?,
        private val paying: Boolean,
        private val isSharing: Boolean,
        private val showTerminalPaymentModal: Boolean,
        private val phoneNumberDuplicated: Boolean,
        private val showUploadPhotoModal: Boolean,
        private val discountEditionAmount: String,
        private val isValidEmail: ErrorStatus,
        private val photoFiles: List<ActivityPhotoFile>,
        private val terminalReaders: List<PaymentTerminalReaderDB>,
        private val terminalReaderSelected: PaymentTerminalReaderDB?,
        private val terminalAmount: Double?,
        private val showTerminalBusyModal: Boolean,
        private val loadingTerminals: Boolean,
        private val terminalPaymentIntentId: String,
        private val allowCancelTerminal: Boolean,
        private val customerEmailDuplicated: Boolean
    ) {

        // Checks every constructor property in declaration order and returns false at the first
        // difference. The checks are independent, so their order only changes how early a mismatch
        // returns, never the result.
        override fun equals(other: Any?): Boolean {
            // A state compared with itself is equal without looking at any field.
            if (this === other) {
                return true
            }
            // Null and every other type are unequal. A data class is final, so only State values
            // get past this check.
            if (other !is TicketsSummaryScreenModel.State) {
                return false
            }
            val state = other
            if (this.store != state.store) {
                return false
            }
            if (this.user != state.user) {
                return false
            }
            if (this.organization != state.organization) {
                return false
            }
            if (this.loading != state.loading) {
                return false
            }
            if (this.ticket != state.ticket) {
                return false
            }
            if (this.qrCode != state.qrCode) {
                return false
            }
            if (this.customerQuery != state.customerQuery) {
                return false
            }
            if (this.customerInput != state.customerInput) {
                return false
            }
            if (this.customerLimit != state.customerLimit) {
                return false
            }
            if (this.customerOffset != state.customerOffset) {
                return false
            }
            if (this.totalCustomers != state.totalCustomers) {
                return false
            }
            // Lists compare element by element and in order. A new list holding the same items in
            // the same order counts as unchanged. The same items in a different order count as a
            // change.
            if (this.customers != state.customers) {
                return false
            }
            if (this.selectedCustomer != state.selectedCustomer) {
                return false
            }
            if (this.checkinsQuery != state.checkinsQuery) {
                return false
            }
            if (this.checkins != state.checkins) {
                return false
            }
            if (this.checkinsOffset != state.checkinsOffset) {
                return false
            }
            if (this.checkinsLimit != state.checkinsLimit) {
                return false
            }
            if (this.clearCheckinsQuery != state.clearCheckinsQuery) {
                return false
            }
            if (this.contactInput != state.contactInput) {
                return false
            }
            if (this.selectedContact != state.selectedContact) {
                return false
            }
            if (this.showInventoryItemsDropdown != state.showInventoryItemsDropdown) {
                return false
            }
            if (this.searchInventoryQuery != state.searchInventoryQuery) {
                return false
            }
            if (this.searchInventoryLimit != state.searchInventoryLimit) {
                return false
            }
            if (this.searchInventoryOffset != state.searchInventoryOffset) {
                return false
            }
            if (this.searchInventoryAllowFetchMoreData !=
                state.searchInventoryAllowFetchMoreData
            ) {
                return false
            }
            if (this.searchInventoryItems != state.searchInventoryItems) {
                return false
            }
            if (this.inventoryItems != state.inventoryItems) {
                return false
            }
            if (this.editionInventoryItemId != state.editionInventoryItemId) {
                return false
            }
            if (this.createInventoryItem != state.createInventoryItem) {
                return false
            }
            // Nullable amounts compare as boxed Doubles. Null equals null, null never equals a
            // number, NaN equals NaN, and 0.0 differs from -0.0.
            if (!this.actualTax.equals(state.actualTax)) {
                return false
            }
            if (this.showConfirmTaxModal != state.showConfirmTaxModal) {
                return false
            }
            if (!this.editableTax.equals(state.editableTax)) {
                return false
            }
            if (!this.discountAmount.equals(state.discountAmount)) {
                return false
            }
            if (this.discountType != state.discountType) {
                return false
            }
            // Non-null totals use Double.compare instead of ==, which keeps the same rules as the
            // nullable amounts and as Double.hashCode. For example, NaN against NaN gives 0, so
            // the states are equal. 0.0 against -0.0 gives 1, so they are unequal. With plain ==,
            // a NaN total would never equal itself, and every copy would look like a change.
            if (java.lang.Double.compare(this.taxTotal, state.taxTotal) != 0) {
                return false
            }
            if (java.lang.Double.compare(this.discountSubtotal, state.discountSubtotal) != 0) {
                return false
            }
            if (java.lang.Double.compare(this.itemSubtotal, state.itemSubtotal) != 0) {
                return false
            }
            if (java.lang.Double.compare(this.repairSubtotal, state.repairSubtotal) != 0) {
                return false
            }
            if (java.lang.Double.compare(this.repairTotal, state.repairTotal) != 0) {
                return false
            }
            if (this.ticketInventoryItemEdition != state.ticketInventoryItemEdition) {
                return false
            }
            if (this.ticketInventoryItems != state.ticketInventoryItems) {
                return false
            }
            if (this.ticketInventoryLimit != state.ticketInventoryLimit) {
                return false
            }
            if (this.ticketInventoryOffset != state.ticketInventoryOffset) {
                return false
            }
            if (this.ticketTransactionItems != state.ticketTransactionItems) {
                return false
            }
            if (this.ticketTransactionLimit != state.ticketTransactionLimit) {
                return false
            }
            if (this.ticketTransactionOffset != state.ticketTransactionOffset) {
                return false
            }
            if (this.checkInStatuses != state.checkInStatuses) {
                return false
            }
            if (this.searchCheckinOffset != state.searchCheckinOffset) {
                return false
            }
            if (this.searchCheckinQuery != state.searchCheckinQuery) {
                return false
            }
            if (this.searchCheckinAllowFetchMoreData !=
                state.searchCheckinAllowFetchMoreData
            ) {
                return false
            }
            if (this.searchCheckins != state.searchCheckins) {
                return false
            }
            if (this.showCheckinsDropdown != state.showCheckinsDropdown) {
                return false
            }
            if (this.showCheckoutModal != state.showCheckoutModal) {
                return false
            }
            if (this.successPaymentModal != state.successPaymentModal) {
                return false
            }
            if (this.activityFeedLimit != state.activityFeedLimit) {
                return false
            }
            if (this.activityFeedOffset != state.activityFeedOffset) {
                return false
            }
            if (this.activityFeeds != state.activityFeeds) {
                return false
            }
            if (this.invalidAmountFiles != state.invalidAmountFiles) {
                return false
            }
            if (this.cameraPreviewError != state.cameraPreviewError) {
                return false
            }
            if (this.cameraPermissionGranted != state.cameraPermissionGranted) {
                return false
            }
            // availableCameras is the only var. Its value at the moment of comparison is what
            // counts, and the generated hashCode reads it the same way.
            if (this.availableCameras != state.availableCameras) {
                return false
            }
            if (this.currentCamera != state.currentCamera) {
                return false
            }
            if (this.previewCamera != state.previewCamera) {
                return false
            }
            if (this.cameraOpened != state.cameraOpened) {
                return false
            }
            if (this.foundCamerasReady != state.foundCamerasReady) {
                return false
            }
            if (this.previewCameraReady != state.previewCameraReady) {
                return false
            }
            if (this.snappedPhotos != state.snappedPhotos) {
                return false
            }
            if (this.showPhotos != state.showPhotos) {
                return false
            }
            if (this.showPhotoCamera != state.showPhotoCamera) {
                return false
            }
            if (this.showPhotoOptions != state.showPhotoOptions) {
                return false
            }
            if (this.showContactForm != state.showContactForm) {
                return false
            }
            if (this.showPhotoChips != state.showPhotoChips) {
                return false
            }
            if (this.chipsOptions != state.chipsOptions) {
                return false
            }
            if (this.previewLocalFiles != state.previewLocalFiles) {
                return false
            }
            // Instant compares the exact moment. Two upload dates differing by a single nanosecond
            // count as a change.
            if (this.previewPhotoUploadDate != state.previewPhotoUploadDate) {
                return false
            }
            if (this.previewLocalFile != state.previewLocalFile) {
                return false
            }
            if (this.showPreviewPhotoModal != state.showPreviewPhotoModal) {
                return false
            }
            if (this.enablePreviewDownload != state.enablePreviewDownload) {
                return false
            }
            if (this.previousPreviewPhoto != state.previousPreviewPhoto) {
                return false
            }
            if (this.nextPreviewPhoto != state.nextPreviewPhoto) {
                return false
            }
            if (this.allowPrintReceipt != state.allowPrintReceipt) {
                return false
            }
            if (this.activityFeedQuery != state.activityFeedQuery) {
                return false
            }
            if (this.hashtags != state.hashtags) {
                return false
            }
            if (this.hashtagsLimit != state.hashtagsLimit) {
                return false
            }
            if (this.hashtagsFetchMoreData != state.hashtagsFetchMoreData) {
                return false
            }
            if (this.hashtagsStep != state.hashtagsStep) {
                return false
            }
            if (this.totalHashtags != state.totalHashtags) {
                return false
            }
            if (this.checkInPhotosComment != state.checkInPhotosComment) {
                return false
            }
            if (this.activityComment != state.activityComment) {
                return false
            }
            if (this.showDeletePhotoModal != state.showDeletePhotoModal) {
                return false
            }
            if (this.checkInPhotosCommentDelete != state.checkInPhotosCommentDelete) {
                return false
            }
            if (this.checkInPhotoUploadDate != state.checkInPhotoUploadDate) {
                return false
            }
            if (this.activityFeedItemDelete != state.activityFeedItemDelete) {
                return false
            }
            if (this.localFilesToDownload != state.localFilesToDownload) {
                return false
            }
            if (this.localFileToDownload != state.localFileToDownload) {
                return false
            }
            if (this.showDownloadDialog != state.showDownloadDialog) {
                return false
            }
            if (this.localPhotosFilePaths != state.localPhotosFilePaths) {
                return false
            }
            // Private properties cannot be read from outside, but copy can still set them and they
            // are compared here. A copy that changes only one of them is still a new state.
            if (this.localFilesActivityFeed != state.localFilesActivityFeed) {
                return false
            }
            if (this.feedLoading != state.feedLoading) {
                return false
            }
            if (this.localErrorFiles != state.localErrorFiles) {
                return false
            }
            if (this.activityFeedErrorFiles != state.activityFeedErrorFiles) {
                return false
            }
            if (this.useCursorBehavior != state.useCursorBehavior) {
                return false
            }
            if (this.allowLinkCheckin != state.allowLinkCheckin) {
                return false
            }
            if (this.swappedCustomerName != state.swappedCustomerName) {
                return false
            }
            if (this.paymentMethodSelected != state.paymentMethodSelected) {
                return false
            }
            if (this.originalPaymentMethodSelected !=
                state.originalPaymentMethodSelected
            ) {
                return false
            }
            if (this.showSendDigitalTicketLink != state.showSendDigitalTicketLink) {
                return false
            }
            if (this.showSendLinkConfirmation != state.showSendLinkConfirmation) {
                return false
            }
            if (this.urlTicketDigital != state.urlTicketDigital) {
                return false
            }
            if (this.urlStripePayment != state.urlStripePayment) {
                return false
            }
            if (this.selectedEmail != state.selectedEmail) {
                return false
            }
            if (this.selectedPhoneCode != state.selectedPhoneCode) {
                return false
            }
            if (this.selectedPhoneNumber != state.selectedPhoneNumber) {
                return false
            }
            if (this.editingDiscount != state.editingDiscount) {
                return false
            }
            if (this.showCancelTicketModal != state.showCancelTicketModal) {
                return false
            }
            if (this.sendDigitalTicketOrigin != state.sendDigitalTicketOrigin) {
                return false
            }
            if (this.stripeStatus != state.stripeStatus) {
                return false
            }
            if (this.showCreateStripeAccountModal != state.showCreateStripeAccountModal) {
                return false
            }
            if (this.stripeAccountId != state.stripeAccountId) {
                return false
            }
            if (this.isRefund != state.isRefund) {
                return false
            }
            if (!this.transactionAmount.equals(state.transactionAmount)) {
                return false
            }
            if (!this.refundLimitCard.equals(state.refundLimitCard)) {
                return false
            }
            if (!this.refundLimitCash.equals(state.refundLimitCash)) {
                return false
            }
            if (this.showPaymentError != state.showPaymentError) {
                return false
            }
            // Amounts are compared by exact bits, not by cents. 0.1 + 0.2 gives
            // 0.30000000000000004, which is unequal to a balance of 0.3. The same sum reached in a
            // different order can therefore count as a change.
            if (java.lang.Double.compare(this.paymentBalanceDue, state.paymentBalanceDue) !=
                0
            ) {
                return false
            }
            if (this.paymentError != state.paymentError) {
                return false
            }
            if (this.selectedTransactionId != state.selectedTransactionId) {
                return false
            }
            if (this.paying != state.paying) {
                return false
            }
            if (this.isSharing != state.isSharing) {
                return false
            }
            if (this.showTerminalPaymentModal != state.showTerminalPaymentModal) {
                return false
            }
            if (this.phoneNumberDuplicated != state.phoneNumberDuplicated) {
                return false
            }
            if (this.showUploadPhotoModal != state.showUploadPhotoModal) {
                return false
            }
            if (this.discountEditionAmount != state.discountEditionAmount) {
                return false
            }
            if (this.isValidEmail != state.isValidEmail) {
                return false
            }
            if (this.photoFiles != state.photoFiles) {
                return false
            }
            if (this.terminalReaders != state.terminalReaders) {
                return false
            }
            if (this.terminalReaderSelected != state.terminalReaderSelected) {
                return false
            }
            if (!this.terminalAmount.equals(state.terminalAmount)) {
                return false
            }
            if (this.showTerminalBusyModal != state.showTerminalBusyModal) {
                return false
            }
            if (this.loadingTerminals != state.loadingTerminals) {
                return false
            }
            if (this.terminalPaymentIntentId != state.terminalPaymentIntentId) {
                return false
            }
            if (this.allowCancelTerminal != state.allowCancelTerminal) {
                return false
            }
            if (this.customerEmailDuplicated != state.customerEmailDuplicated) {
                return false
            }
            // Reached only when every constructor property matched.
            return true
        }
    }
}
