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
 * The screen model keeps all of its data in State. The caller must build the full initial State,
 * because the constructor takes no defaults and every field has to be given.
 */
class TicketsSummaryScreenModel(initialState: State) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    /**
     * Immutable snapshot of the whole tickets summary screen: customer and check-in search,
     * inventory and totals, camera and photos, activity feed and hashtags. Each list that pages
     * has its own limit and offset pair, and where present an allow-fetch-more flag, so paging in
     * one list never moves another. currentCamera is private, so only State's own members can read
     * it, but the public copy() can still set it. availableCameras is a var over a MutableList, so
     * it is the one field that can change without a new State being made.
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
        var availableCameras: MutableList<String>,
        private val currentCamera: Int,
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
        val feedLoading: Boolean,
        val useCursorBehavior: Boolean
    ) {
        // This replaces the toString() that the data class would generate. equals(), hashCode()
        // and copy() are still generated from the constructor properties alone.
        override fun toString(): String {
            // Every field is written out by hand, so a property added to or removed from State has
            // to be added to or removed from this template too. The list is long, and each nested
            // list, customer, ticket and feed is printed in full, so one state dump can get very
            // large.
            return "State(store=$store, user=$user, organization=$organization, loading=$loading, ticket=$ticket, qrCode=$qrCode, customerQuery=$customerQuery, customerInput=$customerInput, customerLimit=$customerLimit, customerOffset=$customerOffset, totalCustomers=$totalCustomers, customers=$customers, selectedCustomer=$selectedCustomer, checkinsQuery=$checkinsQuery, checkins=$checkins, checkinsOffset=$checkinsOffset, checkinsLimit=$checkinsLimit, clearCheckinsQuery=$clearCheckinsQuery, contactInput=$contactInput, selectedContact=$selectedContact, showInventoryItemsDropdown=$showInventoryItemsDropdown, searchInventoryQuery=$searchInventoryQuery, searchInventoryLimit=$searchInventoryLimit, searchInventoryOffset=$searchInventoryOffset, searchInventoryAllowFetchMoreData=$searchInventoryAllowFetchMoreData, searchInventoryItems=$searchInventoryItems, inventoryItems=$inventoryItems, editionInventoryItemId=$editionInventoryItemId, createInventoryItem=$createInventoryItem, actualTax=$actualTax, showConfirmTaxModal=$showConfirmTaxModal, editableTax=$editableTax, discountAmount=$discountAmount, discountType=$discountType, taxTotal=$taxTotal, discountSubtotal=$discountSubtotal, itemSubtotal=$itemSubtotal, repairSubtotal=$repairSubtotal, repairTotal=$repairTotal, ticketInventoryItemEdition=$ticketInventoryItemEdition, ticketInventoryItems=$ticketInventoryItems, ticketInventoryLimit=$ticketInventoryLimit, ticketInventoryOffset=$ticketInventoryOffset, ticketTransactionItems=$ticketTransactionItems, ticketTransactionLimit=$ticketTransactionLimit, ticketTransactionOffset=$ticketTransactionOffset, checkInStatuses=$checkInStatuses, searchCheckinOffset=$searchCheckinOffset, searchCheckinQuery=$searchCheckinQuery, searchCheckinAllowFetchMoreData=$searchCheckinAllowFetchMoreData, searchCheckins=$searchCheckins, showCheckinsDropdown=$showCheckinsDropdown, showCheckoutModal=$showCheckoutModal, successPaymentModal=$successPaymentModal, activityFeedLimit=$activityFeedLimit, activityFeedOffset=$activityFeedOffset, activityFeeds=$activityFeeds, invalidAmountFiles=$invalidAmountFiles, cameraPreviewError=$cameraPreviewError, cameraPermissionGranted=$cameraPermissionGranted, availableCameras=$availableCameras, currentCamera=$currentCamera, previewCamera=$previewCamera, cameraOpened=$cameraOpened, foundCamerasReady=$foundCamerasReady, previewCameraReady=$previewCameraReady, snappedPhotos=$snappedPhotos, showPhotos=$showPhotos, showPhotoCamera=$showPhotoCamera, showPhotoOptions=$showPhotoOptions, showContactForm=$showContactForm, showPhotoChips=$showPhotoChips, chipsOptions=$chipsOptions, previewLocalFiles=$previewLocalFiles, previewPhotoUploadDate=$previewPhotoUploadDate, previewLocalFile=$previewLocalFile, showPreviewPhotoModal=$showPreviewPhotoModal, enablePreviewDownload=$enablePreviewDownload, previousPreviewPhoto=$previousPreviewPhoto, nextPreviewPhoto=$nextPreviewPhoto, allowPrintReceipt=$allowPrintReceipt, activityFeedQuery=$activityFeedQuery, hashtags=$hashtags, hashtagsLimit=$hashtagsLimit, hashtagsFetchMoreData=$hashtagsFetchMoreData, hashtagsStep=$hashtagsStep, totalHashtags=$totalHashtags, checkInPhotosComment=$checkInPhotosComment, activityComment=$activityComment, showDeletePhotoModal=$showDeletePhotoModal, checkInPhotosCommentDelete=$checkInPhotosCommentDelete, checkInPhotoUploadDate=$checkInPhotoUploadDate, activityFeedItemDelete=$activityFeedItemDelete, localFilesToDownload=$localFilesToDownload, localFileToDownload=$localFileToDownload, showDownloadDialog=$showDownloadDialog, localPhotosFilePaths=$localPhotosFilePaths, localFilesActivityFeed=$localFilesActivityFeed, feedLoading=$feedLoading, localErrorFiles=$localErrorFiles, activityFeedErrorFiles=$activityFeedErrorFiles, useCursorBehavior=$useCursorBehavior, allowLinkCheckin=$allowLinkCheckin, swappedCustomerName=$swappedCustomerName, paymentMethodSelected=$paymentMethodSelected, originalPaymentMethodSelected=$originalPaymentMethodSelected, showSendDigitalTicketLink=$showSendDigitalTicketLink, showSendLinkConfirmation=$showSendLinkConfirmation, urlTicketDigital=$urlTicketDigital, urlStripePayment=$urlStripePayment, selectedEmail=$selectedEmail, selectedPhoneCode=$selectedPhoneCode, selectedPhoneNumber=$selectedPhoneNumber, editingDiscount=$editingDiscount, showCancelTicketModal=$showCancelTicketModal, sendDigitalTicketOrigin=$sendDigitalTicketOrigin, stripeStatus=$stripeStatus, showCreateStripeAccountModal=$showCreateStripeAccountModal, stripeAccountId=$stripeAccountId, isRefund=$isRefund, transactionAmount=$transactionAmount, refundLimitCard=$refundLimitCard, refundLimitCash=$refundLimitCash, showPaymentError=$showPaymentError, paymentBalanceDue=$paymentBalanceDue, paymentError=$paymentError, selectedTransactionId=$selectedTransactionId, paying=$paying, isSharing=$isSharing, showTerminalPaymentModal=$showTerminalPaymentModal, phoneNumberDuplicated=$phoneNumberDuplicated, showUploadPhotoModal=$showUploadPhotoModal, discountEditionAmount=$discountEditionAmount, isValidEmail=$isValidEmail, photoFiles=$photoFiles, terminalReaders=$terminalReaders, terminalReaderSelected=$terminalReaderSelected, terminalAmount=$terminalAmount, showTerminalBusyModal=$showTerminalBusyModal, loadingTerminals=$loadingTerminals, terminalPaymentIntentId=$terminalPaymentIntentId, allowCancelTerminal=$allowCancelTerminal, customerEmailDuplicated=$customerEmailDuplicated)"
        }

    }
}
