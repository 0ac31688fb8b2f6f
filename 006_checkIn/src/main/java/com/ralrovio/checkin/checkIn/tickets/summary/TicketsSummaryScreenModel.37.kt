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
 * The only state this model holds is the State passed in here, which becomes the first value the
 * screen observes. Voyager's StateScreenModel keeps it in a StateFlow that the screen reads. Later
 * values replace it through mutableState.
 */
class TicketsSummaryScreenModel(
    initialState: State,
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {
    /**
     * All screen data lives in this one immutable value, and changes are made by replacing it with
     * a copy. StateFlow skips a value equal to the current one, and data-class equality compares
     * every field. So a copy that changes nothing sends no update to the UI. The list fields are
     * compared by their contents. No field has a default, so the initial state must fill in every
     * one.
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
        val feedLoading: Boolean,
        val useCursorBehavior: Boolean
    )
}
