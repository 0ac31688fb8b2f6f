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
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.LocalCheckInPhotoComment
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.checkin.server.model.utils.FileData
import kotlinx.datetime.Instant

/**
 * Every paged list starts at offset 0 with ITEMS_PER_PAGE as its limit. The Instant fields start
 * at DISTANT_PAST as a "no date yet" value. hashtagsFetchMoreData is the only fetch-more flag that
 * starts true.
 */
class TicketsSummaryScreenModel(private val repo: TicketsRepository) :
    StateScreenModel<TicketsSummaryScreenModel.State>(
        initialState = State(
            store = Store(),
            user = User(),
            organization = Organization(),
            loading = false,
            ticket = CheckInTicket(),
            qrCode = null,
            customerQuery = "",
            customerInput = "",
            customerLimit = AdCentralEnvironment.ITEMS_PER_PAGE,
            customerOffset = 0,
            totalCustomers = 0,
            customers = emptyList(),
            selectedCustomer = null,
            checkinsQuery = "",
            checkins = emptyList(),
            checkinsOffset = 0,
            checkinsLimit = AdCentralEnvironment.ITEMS_PER_PAGE,
            clearCheckinsQuery = false,
            contactInput = "",
            showContactForm = false,
            selectedContact = null,
            showInventoryItemsDropdown = false,
            searchInventoryQuery = "",
            searchInventoryLimit = AdCentralEnvironment.ITEMS_PER_PAGE,
            searchInventoryOffset = 0,
            searchInventoryAllowFetchMoreData = false,
            searchInventoryItems = emptyList(),
            inventoryItems = emptyList(),
            editionInventoryItemId = null,
            createInventoryItem = true,
            actualTax = null,
            showConfirmTaxModal = false,
            editableTax = null,
            discountAmount = null,
            discountType = CheckinDiscountTypes.AMOUNT,
            taxTotal = 0.0,
            discountSubtotal = 0.0,
            itemSubtotal = 0.0,
            repairSubtotal = 0.0,
            repairTotal = 0.0,
            ticketInventoryItems = emptyList(),
            ticketInventoryItemEdition = null,
            ticketInventoryLimit = AdCentralEnvironment.ITEMS_PER_PAGE,
            ticketInventoryOffset = 0,
            ticketTransactionItems = emptyList(),
            ticketTransactionLimit = AdCentralEnvironment.ITEMS_PER_PAGE,
            ticketTransactionOffset = 0,
            checkInStatuses = emptyList(),
            searchCheckinOffset = 0,
            searchCheckinQuery = "",
            searchCheckinAllowFetchMoreData = false,
            searchCheckins = emptyList(),
            showCheckinsDropdown = false,
            showCheckoutModal = false,
            successPaymentModal = false,
            activityFeedLimit = AdCentralEnvironment.ITEMS_PER_PAGE,
            activityFeedOffset = 0,
            activityFeeds = emptyList(),
            invalidAmountFiles = 0,
            cameraPermissionGranted = false,
            availableCameras = emptyList(),
            currentCamera = 0,
            previewCamera = null,
            cameraPreviewError = false,
            cameraOpened = false,
            foundCamerasReady = false,
            previewCameraReady = false,
            snappedPhotos = emptyList(),
            showPhotos = false,
            showPhotoCamera = false,
            showPhotoOptions = false,
            showPhotoChips = false,
            chipsOptions = emptyList(),
            previewLocalFiles = emptyList(),
            previewPhotoUploadDate = Instant.DISTANT_PAST,
            previewLocalFile = null,
            showPreviewPhotoModal = false,
            enablePreviewDownload = false,
            previousPreviewPhoto = null,
            nextPreviewPhoto = null,
            allowPrintReceipt = false,
            activityFeedQuery = "",
            hashtags = emptyList(),
            hashtagsLimit = AdCentralEnvironment.ITEMS_PER_PAGE,
            hashtagsFetchMoreData = true,
            hashtagsStep = 0,
            totalHashtags = 0,
            checkInPhotosComment = emptyList(),
            activityComment = "",
            showDeletePhotoModal = false,
            checkInPhotosCommentDelete = emptyList(),
            checkInPhotoUploadDate = Instant.DISTANT_PAST,
            activityFeedItemDelete = null,
            localFilesToDownload = emptyList(),
            localFileToDownload = null,
            showDownloadDialog = false,
            localPhotosFilePaths = emptyList(),
            localFilesActivityFeed = emptyList(),
            feedLoading = false,
            localErrorFiles = emptyList(),
            activityFeedErrorFiles = emptyList(),
            useCursorBehavior = true,
            allowLinkCheckin = false,
            swappedCustomerName = "",
            paymentMethodSelected = PaymentTypes.CASH,
            originalPaymentMethodSelected = PaymentTypes.CASH,
            showSendDigitalTicketLink = false,
            showSendLinkConfirmation = false,
            urlTicketDigital = "",
            urlStripePayment ="",
            selectedEmail = "",
            selectedPhoneCode = "",
            selectedPhoneNumber = "",
            editingDiscount = true,
            showCancelTicketModal = false,
            sendDigitalTicketOrigin = null,
        ),
    ) {

    // The event set is sealed, so a `when` over Events must handle every subtype listed here.
    sealed class Events {

        data class OnAddCheckIn(val ticket: CheckInTicket) : Events()

        data object OnBack : Events()

        /**
         * This carries exactly what getDeviceSequence needs to build the connection link.
         */
        data class OnDeviceConnection(
            val ticket: CheckInTicket,
            val checkIn: CheckIn,
            val testType: DeviceTestTypes,
            val deviceType: DeviceTypes,
        ) : Events()

        data class OnViewTests(
            val ticket: CheckInTicket,
            val checkIn: CheckIn,
        ) : Events()

        /**
         * The DeviceTest here supplies both the test type label and the id used in the history
         * link.
         */
        data class OnViewTest(
            val ticket: CheckInTicket,
            val checkIn: CheckIn,
            val test: DeviceTest,
        ) : Events()

        data class OnViewCheckinForm(
            val ticket: CheckInTicket,
            val checkIn: CheckIn,
        ) : Events()

        /**
         * This replaces the store with the one given.
         */
        data class OnUpdateStore(val store: Store) : Events()
    }

    // State is a plain class, not a data class, so there is no copy() and no value equality. Each
    // update needs a full new instance, and two instances never compare equal even with the same
    // contents. availableCameras is a var and can change without a new State.
    class State(
        val store: Store,
        val user: User,
        val organization: Organization,
        val loading: Boolean,

        // Generate ticket
        val ticket: CheckInTicket,
        val qrCode: ImageBitmap?,

        // Customer Info
        val customerQuery: String,
        val customerInput: String,
        val customerLimit: Int,
        val customerOffset: Int,
        val totalCustomers: Int,
        val customers: List<Customer>,
        val selectedCustomer: Customer?,

        // Checkins Info
        val checkinsQuery: String,
        val checkins: List<CheckIn>,
        val checkinsOffset: Int,
        val checkinsLimit: Int,
        val clearCheckinsQuery: Boolean,

        // Contact Info
        val contactInput: String,
        val selectedContact: TicketContact?,

        // Item Form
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

        // Payment Info
        val discountAmount: Double?,
        val discountType: CheckinDiscountTypes,
        val taxTotal: Double,
        val discountSubtotal: Double,
        val itemSubtotal: Double,
        val repairSubtotal: Double,
        val repairTotal: Double,

        // Ticket Info
        val ticketInventoryItemEdition: TicketInventoryItem?,
        val ticketInventoryItems: List<TicketInventoryItem>,
        val ticketInventoryLimit: Int,
        val ticketInventoryOffset: Int,
        val ticketTransactionItems: List<TicketTransactionItem>,
        val ticketTransactionLimit: Int,
        val ticketTransactionOffset: Int,

        // Check Ins Info
        val checkInStatuses: List<CheckInStatus>,
        val searchCheckinOffset: Int,
        val searchCheckinQuery: String,
        val searchCheckinAllowFetchMoreData: Boolean,
        val searchCheckins: List<CheckIn>,
        val showCheckinsDropdown: Boolean,
        val showCheckoutModal: Boolean,
        val successPaymentModal: Boolean,

        // Activity Feed
        val activityFeedLimit: Int,
        val activityFeedOffset: Int,
        val activityFeeds: List<TicketActivityFeed>,

        // Camera for checkin photos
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

        // Photo Preview
        val previewLocalFiles: List<LocalDeviceCheckInFile>,
        val previewPhotoUploadDate: Instant,
        val previewLocalFile: LocalDeviceCheckInFile?,
        val showPreviewPhotoModal: Boolean,
        val enablePreviewDownload: Boolean,
        val previousPreviewPhoto: LocalDeviceCheckInFile?,
        val nextPreviewPhoto: LocalDeviceCheckInFile?,

        // Ticket Printer
        val allowPrintReceipt: Boolean,

        //Hashtags
        val activityFeedQuery: String,
        val hashtags: List<CheckInTicketHashtag>,
        val hashtagsLimit: Int,
        val hashtagsFetchMoreData: Boolean,
        val hashtagsStep: Int,
        val totalHashtags: Int,

        // Activity form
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

        // Configuration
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
    )

    // Builds the query link for running a test of deviceTest on deviceType for one check-in of a
    // ticket. The parameters match the fields of Events.OnDeviceConnection.
    private fun getDeviceSequence(
        ticket: CheckInTicket,
        checkIn: CheckIn,
        deviceTest: DeviceTestTypes,
        deviceType: DeviceTypes,
    ): String {
        val serverBaseUrl = AdCentralEnvironment.BACK_OFFICE
        // The ticket id is sent as "userid" and the check-in id as "sequence". The server side
        // reads these query names, so they must not be renamed to match the values.
        val ticketId = ticket.id
        val checkInId = checkIn.id
        // This `when` is used as an expression over an enum, so adding a constant to
        // DeviceTestTypes will not compile until it is mapped here. The labels go straight into
        // the "user" query value.
        val deviceTestType = when (deviceTest) {
            DeviceTestTypes.BATTERY -> "battery"
            DeviceTestTypes.IPHONE_SETTINGS -> "settings"
            DeviceTestTypes.SCREEN -> "screen"
            DeviceTestTypes.MANUAL_CHECKLIST -> "checkList"
            DeviceTestTypes.SOFTWARE_CHECK -> "singleTest"
            DeviceTestTypes.TRUE_TONE -> "trueTone"
            DeviceTestTypes.DATA_CALLS -> "trueTone"
            DeviceTestTypes.FACE_ID -> "trueTone"
            DeviceTestTypes.FRONT_CAMERA -> "trueTone"
            DeviceTestTypes.REAR_CAMERA -> "trueTone"
            DeviceTestTypes.ALL_CAMERAS -> "trueTone"
            DeviceTestTypes.BACK_GLASS -> "trueTone"
            // UNKNOWN returns an empty string from the whole function, not just the label, so no
            // link is built. Callers must treat "" as "no sequence".
            DeviceTestTypes.UNKNOWN ->
                return ""
        }
        // deviceTest.id, the id of the test type, is what goes into deviceTypeSequenceId here. The
        // history link uses a DeviceTest's id in that slot instead.
        val deviceTestTypeId = deviceTest.id
        val deviceTypeId = deviceType.id

        // The result is a relative path with no leading slash; the server base travels as a query
        // value instead. With ticket id 12, check-in id 34, BATTERY, a device type id of 5 and a
        // test type id of 1, it reads
        // "ws?user=battery&userid=12&sequence=34&deviceTypeRef=5&deviceTypeSequenceId=1&serverBaseUrl="
        // followed by the trimmed base.
        return "ws?user=$deviceTestType&userid=$ticketId&sequence=$checkInId&deviceTypeRef=$deviceTypeId&deviceTypeSequenceId=$deviceTestTypeId&serverBaseUrl=${serverBaseUrl.removePrefix("https://").removeSuffix("/")}"
    }

    // Builds the link for reviewing a test already recorded on a check-in. The parameters match
    // the fields of Events.OnViewTest.
    private fun getDeviceHistory(
        ticket: CheckInTicket,
        checkIn: CheckIn,
        test: DeviceTest,
    ): String {
        // The base is trimmed the same way as in getDeviceSequence, so both links carry the same
        // serverBaseUrl form.
        val serverBaseUrl = AdCentralEnvironment.BACK_OFFICE
        val ticketId = ticket.id
        val checkInId = checkIn.id
        val deviceTestId = test.id
        // Keep this mapping separate from the one in getDeviceSequence. The two differ for
        // DATA_CALLS through BACK_GLASS, and here those labels are upper-case words with spaces.
        val deviceTestType = when (test.deviceTestType) {
            DeviceTestTypes.BATTERY -> "battery"
            DeviceTestTypes.IPHONE_SETTINGS -> "settings"
            DeviceTestTypes.SCREEN -> "screen"
            DeviceTestTypes.MANUAL_CHECKLIST -> "checkList"
            DeviceTestTypes.SOFTWARE_CHECK -> "singleTest"
            DeviceTestTypes.TRUE_TONE -> "trueTone"
            DeviceTestTypes.DATA_CALLS -> "DATA CALLS"
            DeviceTestTypes.FACE_ID -> "FACE ID"
            DeviceTestTypes.FRONT_CAMERA -> "FRONT CAMERA"
            DeviceTestTypes.REAR_CAMERA -> "REAR CAMERA"
            DeviceTestTypes.ALL_CAMERAS -> "ALL CAMERAS"
            DeviceTestTypes.BACK_GLASS -> "BACK GLASS"
            // As in getDeviceSequence, UNKNOWN makes the whole function return "", with no partial
            // URL.
            DeviceTestTypes.UNKNOWN ->
                return ""
        }

        // This mirrors getDeviceSequence but starts with "wsHistory". deviceTypeSequenceId is the
        // stored test's own id, not the test type's id. deviceTypeRef is test.deviceType as
        // interpolated, not a separate id.
        return "wsHistory?user=$deviceTestType&userid=$ticketId&sequence=$checkInId&deviceTypeRef=${test.deviceType}&deviceTypeSequenceId=$deviceTestId&serverBaseUrl=${serverBaseUrl.removePrefix("https://").removeSuffix("/")}"
    }
}
