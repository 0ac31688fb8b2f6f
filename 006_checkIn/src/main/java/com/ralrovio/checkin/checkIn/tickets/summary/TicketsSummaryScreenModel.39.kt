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
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Screen model for the ticket summary screen. It only carries State; the whole screen is described
 * by one immutable snapshot. Because State is a data class, pushing a copy equal to the current
 * value should not count as a change, since a state flow drops equal values.
 */
class TicketsSummaryScreenModel(initialState: State) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    /**
     * One snapshot of everything the screen shows. store, user, organization, ticket, isValidEmail
     * and customerEmailDuplicated have no defaults, so every construction must pass them. loading
     * starts true, and each limit and offset pair starts at offset 0 (hashtags use hashtagsStep,
     * starting at 1). The two upload dates default to Clock.System.now() at construction, but
     * copy() keeps the stored values instead of re-reading the clock.
     */
    data class State(
        val store: Store,
        val user: User,
        val organization: Organization,
        val loading: Boolean = true,
        val ticket: CheckInTicket,
        val qrCode: ImageBitmap? = null,
        val customerQuery: String = "",
        val customerInput: String = "",
        val customerLimit: Int = 10,
        val customerOffset: Int = 0,
        val totalCustomers: Int = 0,
        val customers: List<Customer> = emptyList(),
        val selectedCustomer: Customer? = null,
        val checkinsQuery: String = "",
        val checkins: List<CheckIn> = emptyList(),
        val checkinsOffset: Int = 0,
        val checkinsLimit: Int = 10,
        val clearCheckinsQuery: Boolean = false,
        val contactInput: String = "",
        val selectedContact: TicketContact? = null,
        val showInventoryItemsDropdown: Boolean = false,
        val searchInventoryQuery: String = "",
        val searchInventoryLimit: Int = 10,
        val searchInventoryOffset: Int = 0,
        val searchInventoryAllowFetchMoreData: Boolean = false,
        val searchInventoryItems: List<InventoryItem> = emptyList(),
        val inventoryItems: List<InventoryItem> = emptyList(),
        val editionInventoryItemId: Int? = null,
        val createInventoryItem: Boolean = false,
        val actualTax: Double? = null,
        val showConfirmTaxModal: Boolean = false,
        val editableTax: Double? = null,
        val discountAmount: Double? = null,
        val discountType: CheckinDiscountTypes = CheckinDiscountTypes.FIXED,
        val taxTotal: Double = 0.0,
        val discountSubtotal: Double = 0.0,
        val itemSubtotal: Double = 0.0,
        val repairSubtotal: Double = 0.0,
        val repairTotal: Double = 0.0,
        val ticketInventoryItemEdition: TicketInventoryItem? = null,
        val ticketInventoryItems: List<TicketInventoryItem> = emptyList(),
        val ticketInventoryLimit: Int = 5,
        val ticketInventoryOffset: Int = 0,
        val ticketTransactionItems: List<TicketTransactionItem> = emptyList(),
        val ticketTransactionLimit: Int = 5,
        val ticketTransactionOffset: Int = 0,
        val checkInStatuses: List<CheckInStatus> = emptyList(),
        val searchCheckinOffset: Int = 0,
        val searchCheckinQuery: String = "",
        val searchCheckinAllowFetchMoreData: Boolean = false,
        val searchCheckins: List<CheckIn> = emptyList(),
        val showCheckinsDropdown: Boolean = false,
        val showCheckoutModal: Boolean = false,
        val successPaymentModal: Boolean = false,
        val activityFeedLimit: Int = 5,
        val activityFeedOffset: Int = 0,
        val activityFeeds: List<TicketActivityFeed> = emptyList(),
        val invalidAmountFiles: Int = 0,
        val cameraPreviewError: Boolean = false,
        val cameraPermissionGranted: Boolean = false,
        var availableCameras: List<String> = emptyList(),
        val currentCamera: Int = 0,
        val previewCamera: ImageBitmap? = null,
        val cameraOpened: Boolean = false,
        val foundCamerasReady: Boolean = false,
        val previewCameraReady: Boolean = false,
        val snappedPhotos: List<LocalDeviceCheckInFile> = emptyList(),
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
        val enablePreviewDownload: Boolean = false,
        val previousPreviewPhoto: LocalDeviceCheckInFile? = null,
        val nextPreviewPhoto: LocalDeviceCheckInFile? = null,
        val allowPrintReceipt: Boolean = false,
        val activityFeedQuery: String = "",
        val hashtags: List<CheckInTicketHashtag> = emptyList(),
        val hashtagsLimit: Int = 10,
        val hashtagsFetchMoreData: Boolean = false,
        val hashtagsStep: Int = 1,
        val totalHashtags: Int = 0,
        val checkInPhotosComment: List<LocalDeviceCheckInFile> = emptyList(),
        val activityComment: String = "",
        val showDeletePhotoModal: Boolean = false,
        val checkInPhotosCommentDelete: List<CheckInFile> = emptyList(),
        val checkInPhotoUploadDate: Instant = Clock.System.now(),
        val activityFeedItemDelete: TicketActivityFeed? = null,
        val localFilesToDownload : List<CheckInFile> = emptyList(),
        val localFileToDownload: CheckInFile? = null,
        val showDownloadDialog: Boolean = false,
        val localPhotosFilePaths: List<LocalCheckInPhotoComment> = emptyList(),
        val localFilesActivityFeed: List<LocalDeviceCheckInFile> = emptyList(),
        val feedLoading: Boolean = false,
        val localErrorFiles: List<LocalDeviceCheckInFile> = emptyList(),
        val activityFeedErrorFiles: List<FileData> = emptyList(),
        val useCursorBehavior: Boolean = false,
        val allowLinkCheckin: Boolean  = false,
        val swappedCustomerName : String = "",
        val paymentMethodSelected: PaymentTypes = PaymentTypes.CARD,
        val originalPaymentMethodSelected: PaymentTypes = PaymentTypes.CARD,
        val showSendDigitalTicketLink: Boolean = false,
        val showSendLinkConfirmation: Boolean = false,
        val urlTicketDigital: String = "",
        val urlStripePayment: String = "",
        val selectedEmail: String = "",
        val selectedPhoneCode: String = "",
        val selectedPhoneNumber: String = "",
        val editingDiscount: Boolean = false,
        val showCancelTicketModal: Boolean = false,
        val sendDigitalTicketOrigin:DigitalTicketOrigin? = null,
        val stripeStatus: StripeStatusLink? = null,
        val showCreateStripeAccountModal: Boolean = false,
        val stripeAccountId: String? = null,
        val isRefund: Boolean = false,
        val transactionAmount: Double? = null,
        val refundLimitCard: Double? = null,
        val refundLimitCash: Double? =  null,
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
        val isValidEmail: ErrorStatus,
        val photoFiles: List<ActivityPhotoFile> = emptyList(),
        val terminalReaders: List<PaymentTerminalReaderDB> = emptyList(),
        val terminalReaderSelected: PaymentTerminalReaderDB? = null,
        val terminalAmount: Double? = null,
        val showTerminalBusyModal: Boolean = false,
        val loadingTerminals: Boolean = false,
        val terminalPaymentIntentId: String? = null,
        val allowCancelTerminal: Boolean = false,
        val customerEmailDuplicated: Boolean,
    ) {
        // Hand-written hash over every constructor property, in declaration order. The data class
        // still generates equals, so this must read only constructor properties; a field outside
        // equals would let equal states hash differently. When a property is added to State, add a
        // line here too, or equal states will still match but collide more often.
        override fun hashCode(): Int {
            // Seeds with the first property's hash. Each later line folds in one more as result =
            // 31 * result + h.
            var result = store.hashCode()
            // Worked example: if store hashes to 1 and user to 2, result here becomes 31 * 1 + 2 =
            // 33. Int overflow simply wraps, which is fine for a hash.
            result = 31 * result + user.hashCode()
            result = 31 * result + organization.hashCode()
            result = 31 * result + loading.hashCode()
            result = 31 * result + ticket.hashCode()
            // Nullable properties add 0 when null, so null never throws. A null qrCode and one
            // whose hash is 0 add the same amount.
            result = 31 * result + (qrCode?.hashCode() ?: 0)
            result = 31 * result + customerQuery.hashCode()
            result = 31 * result + customerInput.hashCode()
            result = 31 * result + customerLimit.hashCode()
            result = 31 * result + customerOffset.hashCode()
            result = 31 * result + totalCustomers.hashCode()
            result = 31 * result + customers.hashCode()
            result = 31 * result + (selectedCustomer?.hashCode() ?: 0)
            result = 31 * result + checkinsQuery.hashCode()
            result = 31 * result + checkins.hashCode()
            result = 31 * result + checkinsOffset.hashCode()
            result = 31 * result + checkinsLimit.hashCode()
            result = 31 * result + clearCheckinsQuery.hashCode()
            result = 31 * result + contactInput.hashCode()
            result = 31 * result + (selectedContact?.hashCode() ?: 0)
            result = 31 * result + showInventoryItemsDropdown.hashCode()
            result = 31 * result + searchInventoryQuery.hashCode()
            result = 31 * result + searchInventoryLimit.hashCode()
            result = 31 * result + searchInventoryOffset.hashCode()
            result = 31 * result + searchInventoryAllowFetchMoreData.hashCode()
            result = 31 * result + searchInventoryItems.hashCode()
            result = 31 * result + inventoryItems.hashCode()
            result = 31 * result + (editionInventoryItemId?.hashCode() ?: 0)
            result = 31 * result + createInventoryItem.hashCode()
            // Doubles hash by their bit pattern, so 0.0 and -0.0 give different values here.
            result = 31 * result + (actualTax?.hashCode() ?: 0)
            result = 31 * result + showConfirmTaxModal.hashCode()
            result = 31 * result + (editableTax?.hashCode() ?: 0)
            result = 31 * result + (discountAmount?.hashCode() ?: 0)
            result = 31 * result + discountType.hashCode()
            result = 31 * result + taxTotal.hashCode()
            result = 31 * result + discountSubtotal.hashCode()
            result = 31 * result + itemSubtotal.hashCode()
            result = 31 * result + repairSubtotal.hashCode()
            result = 31 * result + repairTotal.hashCode()
            result = 31 * result + (ticketInventoryItemEdition?.hashCode() ?: 0)
            result = 31 * result + ticketInventoryItems.hashCode()
            result = 31 * result + ticketInventoryLimit.hashCode()
            result = 31 * result + ticketInventoryOffset.hashCode()
            result = 31 * result + ticketTransactionItems.hashCode()
            result = 31 * result + ticketTransactionLimit.hashCode()
            result = 31 * result + ticketTransactionOffset.hashCode()
            result = 31 * result + checkInStatuses.hashCode()
            result = 31 * result + searchCheckinOffset.hashCode()
            result = 31 * result + searchCheckinQuery.hashCode()
            result = 31 * result + searchCheckinAllowFetchMoreData.hashCode()
            result = 31 * result + searchCheckins.hashCode()
            result = 31 * result + showCheckinsDropdown.hashCode()
            result = 31 * result + showCheckoutModal.hashCode()
            result = 31 * result + successPaymentModal.hashCode()
            result = 31 * result + activityFeedLimit.hashCode()
            result = 31 * result + activityFeedOffset.hashCode()
            result = 31 * result + activityFeeds.hashCode()
            result = 31 * result + invalidAmountFiles.hashCode()
            result = 31 * result + cameraPreviewError.hashCode()
            result = 31 * result + cameraPermissionGranted.hashCode()
            // availableCameras is the only var in State. Reassigning it changes this hash, so a
            // State must not be reassigned while it sits in a hash-based set or map key.
            result = 31 * result + availableCameras.hashCode()
            result = 31 * result + currentCamera.hashCode()
            result = 31 * result + (previewCamera?.hashCode() ?: 0)
            result = 31 * result + cameraOpened.hashCode()
            result = 31 * result + foundCamerasReady.hashCode()
            result = 31 * result + previewCameraReady.hashCode()
            result = 31 * result + snappedPhotos.hashCode()
            result = 31 * result + showPhotos.hashCode()
            result = 31 * result + showPhotoCamera.hashCode()
            result = 31 * result + showPhotoOptions.hashCode()
            result = 31 * result + showContactForm.hashCode()
            result = 31 * result + showPhotoChips.hashCode()
            result = 31 * result + chipsOptions.hashCode()
            result = 31 * result + previewLocalFiles.hashCode()
            // The hash includes both upload instants, so two snapshots built at different moments
            // with otherwise equal fields hash differently unless the instants are copied across.
            result = 31 * result + previewPhotoUploadDate.hashCode()
            result = 31 * result + (previewLocalFile?.hashCode() ?: 0)
            result = 31 * result + showPreviewPhotoModal.hashCode()
            result = 31 * result + enablePreviewDownload.hashCode()
            result = 31 * result + (previousPreviewPhoto?.hashCode() ?: 0)
            result = 31 * result + (nextPreviewPhoto?.hashCode() ?: 0)
            result = 31 * result + allowPrintReceipt.hashCode()
            result = 31 * result + activityFeedQuery.hashCode()
            result = 31 * result + hashtags.hashCode()
            result = 31 * result + hashtagsLimit.hashCode()
            result = 31 * result + hashtagsFetchMoreData.hashCode()
            result = 31 * result + hashtagsStep.hashCode()
            result = 31 * result + totalHashtags.hashCode()
            result = 31 * result + checkInPhotosComment.hashCode()
            result = 31 * result + activityComment.hashCode()
            result = 31 * result + showDeletePhotoModal.hashCode()
            result = 31 * result + checkInPhotosCommentDelete.hashCode()
            result = 31 * result + checkInPhotoUploadDate.hashCode()
            result = 31 * result + (activityFeedItemDelete?.hashCode() ?: 0)
            result = 31 * result + localFilesToDownload.hashCode()
            result = 31 * result + (localFileToDownload?.hashCode() ?: 0)
            result = 31 * result + showDownloadDialog.hashCode()
            result = 31 * result + localPhotosFilePaths.hashCode()
            result = 31 * result + localFilesActivityFeed.hashCode()
            result = 31 * result + feedLoading.hashCode()
            result = 31 * result + localErrorFiles.hashCode()
            result = 31 * result + activityFeedErrorFiles.hashCode()
            result = 31 * result + useCursorBehavior.hashCode()
            result = 31 * result + allowLinkCheckin.hashCode()
            result = 31 * result + swappedCustomerName.hashCode()
            // Selected and original payment methods are hashed separately. A state where they
            // differ never hashes like one where they match.
            result = 31 * result + paymentMethodSelected.hashCode()
            result = 31 * result + originalPaymentMethodSelected.hashCode()
            result = 31 * result + showSendDigitalTicketLink.hashCode()
            result = 31 * result + showSendLinkConfirmation.hashCode()
            result = 31 * result + urlTicketDigital.hashCode()
            result = 31 * result + urlStripePayment.hashCode()
            result = 31 * result + selectedEmail.hashCode()
            result = 31 * result + selectedPhoneCode.hashCode()
            result = 31 * result + selectedPhoneNumber.hashCode()
            result = 31 * result + editingDiscount.hashCode()
            result = 31 * result + showCancelTicketModal.hashCode()
            result = 31 * result + (sendDigitalTicketOrigin?.hashCode() ?: 0)
            result = 31 * result + (stripeStatus?.hashCode() ?: 0)
            result = 31 * result + showCreateStripeAccountModal.hashCode()
            result = 31 * result + (stripeAccountId?.hashCode() ?: 0)
            result = 31 * result + isRefund.hashCode()
            result = 31 * result + (transactionAmount?.hashCode() ?: 0)
            result = 31 * result + (refundLimitCard?.hashCode() ?: 0)
            result = 31 * result + (refundLimitCash?.hashCode() ?: 0)
            result = 31 * result + showPaymentError.hashCode()
            result = 31 * result + paymentBalanceDue.hashCode()
            result = 31 * result + (paymentError?.hashCode() ?: 0)
            result = 31 * result + (selectedTransactionId?.hashCode() ?: 0)
            result = 31 * result + paying.hashCode()
            result = 31 * result + isSharing.hashCode()
            result = 31 * result + showTerminalPaymentModal.hashCode()
            result = 31 * result + phoneNumberDuplicated.hashCode()
            result = 31 * result + showUploadPhotoModal.hashCode()
            result = 31 * result + (discountEditionAmount?.hashCode() ?: 0)
            // isValidEmail is non-null and has no default, so it is hashed directly without a null
            // fallback.
            result = 31 * result + isValidEmail.hashCode()
            result = 31 * result + photoFiles.hashCode()
            result = 31 * result + terminalReaders.hashCode()
            result = 31 * result + (terminalReaderSelected?.hashCode() ?: 0)
            result = 31 * result + (terminalAmount?.hashCode() ?: 0)
            result = 31 * result + showTerminalBusyModal.hashCode()
            result = 31 * result + loadingTerminals.hashCode()
            result = 31 * result + (terminalPaymentIntentId?.hashCode() ?: 0)
            result = 31 * result + allowCancelTerminal.hashCode()
            // customerEmailDuplicated is the last constructor property, so the chain ends here.
            // Any property added after it must be appended below to keep the hash in step with
            // equals.
            result = 31 * result + customerEmailDuplicated.hashCode()
            // The result is only meaningful within one run. It depends on the nested types' own
            // hashes, so do not persist it.
            return result
        }
    }
}
