/*
 * Runs the ticket summary screen: one immutable State snapshot lives in a Voyager
 * StateScreenModel, and one-shot UI events (navigation, notifications, store updates) go out
 * through eventsFlow. Construction starts several coroutines at once that load check-in statuses,
 * the ticket status link, check-ins, inventory lines, transactions, hashtags, totals, the activity
 * feed and terminal readers, and subscribes to payment push messages for this ticket. User actions
 * cover customers and contacts, check-in edits, inventory lines with discount and tax totals,
 * payments and card readers, photo capture, upload and download, and printing labels, receipts and
 * PDF reports. Nearly every action launches on screenModelScope, reads state.value, calls a
 * repository, then writes the result with mutableState.update copies. Writes that change the
 * ticket history usually add an activity feed entry and then reload the feed from offset 0.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.iosdevicetester.CameraDevice
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.NotificationType
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.sync.withLock
import com.adcentral.client.model.core.Customer
import com.adcentral.localization.MR
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.checkin.InventoryItem
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import kotlinx.coroutines.coroutineScope
import com.adcentral.client.model.device.DeviceTestTypes
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.intColor
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.model.checkIn.getDescription
import kotlinx.datetime.Clock
import com.ralrovio.checkin.base.util.roundTo2Decimals
import dev.icerock.moko.resources.desc.localized
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.printers.Printers
import java.util.Locale
import com.ralrovio.checkin.server.model.utils.FileData
import com.adcentral.client.model.checkin.CheckInFile
import com.ralrovio.camera.Camera
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Base64
import com.ralrovio.checkin.base.isValidPath
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.downloader.FileDownloader
import java.util.UUID
import com.adcentral.client.model.device.DeviceBasicInfo
import com.ralrovio.androiddevicetester.AndroidBatteryHealth
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceSummary
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import com.ralrovio.checkin.model.PrintTicketInfo
import com.ralrovio.checkin.base.formatShortV3
import com.ralrovio.checkin.base.formatTime
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import java.awt.Desktop
import java.net.URI
import com.ralrovio.checkin.model.ErrorStatus
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import androidx.compose.ui.graphics.ImageBitmap
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.TicketTransactionItem
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.LocalCheckInPhotoComment
import kotlinx.datetime.Instant
import com.adcentral.client.model.checkin.ActivityPhotoFile
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.adcentral.client.model.core.Contact
import com.ralrovio.checkin.presentation.device.AutomaticTestReportPresentation
import com.ralrovio.checkin.presentation.device.ManualCheckInPresentation
import com.ralrovio.checkin.presentation.device.ManualTestReportPresentation
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.pdf.Pdf
import com.ralrovio.qrCodes.QrCodes


/**
 * The constructor's ticket, store, user and organization only seed the initial State; later code
 * reads them back from state.value, which edits replace. The init block is the exception: it keeps
 * the constructor ticket, so its push filters and first load use the ticket id and check-ins
 * passed in.
 */
class TicketsSummaryScreenModel(
    ticket: CheckInTicket,
    store: Store, user: User, organization: Organization,
    private val pusherRepository: PusherRepository,
    val checkinsRepository: CheckInRepository,
    val paymentsRepository: PaymentsRepository,
    val organizationRepository: OrganizationRepository,
    val deviceRepository: DeviceRepository,
    private val utilRepository: UtilRepository,
    val customerRepository: CustomerRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(
    State(store = store, user = user, organization = organization, ticket = ticket)
) {
    /**
     * Holds the camera-open and preview jobs that onOpenPhotoCapture starts, so stopCameraJobs can
     * cancel both when capture closes or the snapped photos are uploaded.
     */
    private val cameraJobs = mutableListOf<Job>()

    val socketPath = "${Resources.path}/preview"

    /**
     * Cameras found by onOpenPhotoCapture, sorted by name. It stays null until capture opens, and
     * also when Camera.listCameras returns null.
     */
    var camerasInfo: List<CameraDevice>? = null

    /**
     * Running number for snapped photo file names: the first snap writes photo-0.png, the next
     * photo-1.png, and so on for the life of this model.
     */
    private var photoCount: Int = 0

    /**
     * Serializes getCustomers calls so two page loads can't read the same customerOffset and
     * append the same page twice.
     */
    val customersMutex = Mutex()

    /**
     * A MutableSharedFlow with default settings has no replay and no buffer: emit suspends until
     * every current collector has taken the event, and an event emitted with no collector is lost.
     */
    val eventsMutableFlow = MutableSharedFlow<Events>()

    /**
     * Read-only view of the events for the screen to collect; only this model emits.
     */
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    // Lets this model's extension functions in other files update the state.
    internal val stateUpdates get() = mutableState


    /**
     * The blocks below start as separate coroutines, so their results land in state in no fixed
     * order; each update copies only the fields it owns.
     */
    init {
        // Each time the ticket object in state changes, the print button is reevaluated.
        // distinctUntilChanged skips equal tickets and mapLatest drops a run still pending when a
        // newer ticket arrives.
        screenModelScope.launchDefault {
            state
                .map { it.ticket }
                .distinctUntilChanged()
                .mapLatest { handlePrintButton() }
                .collect()
        }

        // Load the store's check-in statuses, the ticket status link and the customer's contact details.
        screenModelScope.launchDefault {
            // verifiedId is used to get the store id for the status lookup, while the ticket
            // status link is keyed by the ticket uuid.
            val statuses = deviceRepository.getCheckinStatusByStore(state.value.store.verifiedId())
            val urlTicket = checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)
            // E-mail and phone number are prefilled only when the customer has a non-blank value,
            // otherwise they are "". The phone code falls back to "1" when the customer or code is
            // missing.
            mutableState.update {
                it.copy(
                    checkInStatuses = statuses,
                    urlTicketDigital = urlTicket,
                    selectedEmail = if (state.value.ticket.customer?.email?.isNotBlank() == true) {
                        state.value.ticket.customer?.email ?: ""
                    } else {
                        ""
                    },
                    selectedPhoneCode = state.value.ticket.customer?.phoneCode ?: "1",
                    selectedPhoneNumber = if (state.value.ticket.customer?.phoneNumber?.isNotBlank() == true) {
                        state.value.ticket.customer?.phoneNumber.toString()
                    } else {
                        ""
                    },
                )
            }
        }

        // Leftover local ticket files in the temp folder are cleared before this ticket's data is
        // shown.
        screenModelScope.launchDefault {
            checkinsRepository.removeLocalTicketFiles(Resources.temp)
            // Newest check-ins first, by descending id; the same list seeds both the visible list
            // and the link-search list.
            val checkins = ticket.checkins.sortedByDescending { it.id }
            // loading ends here. allowLinkCheckin is true only when the ticket has at least one
            // check-in, and actualTax, discountAmount and discountType start from the ticket's
            // saved values.
            mutableState.update {
                it.copy(
                    loading = false,
                    ticket = ticket,
                    qrCode = generateQRCode(ticket.uuid),
                    selectedCustomer = ticket.customer,
                    checkins = checkins,
                    selectedContact = ticket.contact,
                    actualTax = ticket.taxes,
                    discountAmount = ticket.discount,
                    discountType = ticket.discountType,
                    searchCheckins = checkins,
                    allowLinkCheckin = checkins.isNotEmpty(),
                    swappedCustomerName = ticket.customer?.name ?: "",
                )
            }
            // These run after the state above is set because each reads it. Hashtags start at step
            // 0, and getTicketTotals and fetchActivityFeed start their own coroutines.
            handlePrintButton()
            getTotalHashtags()
            fetchHashtagsData(0)
            getTicketTotals()
            fetchActivityFeed()
        }

        // First page of inventory lines, loaded beside the block above; totals and the print
        // button update again when it arrives.
        screenModelScope.launchDefault {
            fetchTicketInventoryItems(ticket.id)
        }

        // First page of payment transactions, loaded on its own; nothing else waits for it.
        screenModelScope.launchDefault {
            fetchTicketTransactionItems(ticket.id)
        }

        // Live updates for this ticket pushed from the server.
        screenModelScope.launchDefault {
            // Only events for this ticket's id pass. A completed payment reloads the ticket,
            // its transactions and the feed.
            pusherRepository.pusherEvents
                .filterIsInstance<PaymentPushMessage.PaymentCompleted>()
                .filter { it.ticketId == ticket.id }
                .onEach { PaymentCompletedHandler(this@TicketsSummaryScreenModel)(it) }
                .collect()
        }

        // Each push message type gets its own collector using the same filter by the constructor
        // ticket's id. A handler is built per message with this model and then invoked with it.
        screenModelScope.launchDefault {
            pusherRepository.pusherEvents
                .filterIsInstance<PaymentPushMessage.PaymentCanceled>()
                .filter { it.ticketId == ticket.id }
                .onEach { PaymentCanceledHandler(this@TicketsSummaryScreenModel)(it) }
                .collect()
        }

        screenModelScope.launchDefault {
            pusherRepository.pusherEvents
                .filterIsInstance<PaymentPushMessage.PaymentProcess>()
                .filter { it.ticketId == ticket.id }
                .onEach { PaymentProcessHandler(this@TicketsSummaryScreenModel)(it) }
                .collect()
        }

        screenModelScope.launchDefault {
            pusherRepository.pusherEvents
                .filterIsInstance<PaymentPushMessage.StripeTerminalDeclined>()
                .filter { it.ticketId == ticket.id }
                .onEach { StripeTerminalDeclinedHandler(this@TicketsSummaryScreenModel)(it) }
                .collect()
        }

        // Readers are requested at construction so one is already selected when the payment dialog
        // opens.
        getTerminalReaders()
    }

    /**
     * Loads the next page of customers for the current search text (trimmed), appending to the
     * list and moving customerOffset by the rows received. For example, limit 20 and offset 0
     * returning 20 rows leaves offset 20 for the next call. Callers wrap it in customersMutex.
     */
    internal suspend fun getCustomers() {
        val state = state.value
        val input = state.customerInput.trim()
        val response = organizationRepository.getCustomers(
            state.store.id,
            input,
            state.customerLimit,
            state.customerOffset
        )
        // An empty page leaves the list and offset as they are; the total count and loading flag
        // below are still updated.
        if (response.rows.isNotEmpty())
            mutableState.update {
                it.copy(
                    customers = it.customers + response.rows,
                    customerOffset = it.customerOffset + response.rows.size
                )
            }
        mutableState.update {
            it.copy(
                loading = false,
                totalCustomers = response.totalCount
            )
        }
    }

    /**
     * Only the success notification is emitted here; the clipboard is not touched in this method.
     */
    fun onCopyId() {
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(
                Events.Notification(
                    AR.strings.copied_to_clipboard.localized(),
                    AR.strings.paste_it.localized(),
                    NotificationType.SUCCESS
                )
            )
        }
    }

    /**
     * A new search text resets paging to a page size of 20 (the State default is 6) and empties
     * the list before the first page loads, so old results never mix with new ones.
     */
    fun onSetCustomerQuery(value: String) {
        mutableState.update {
            it.copy(
                customerInput = value,
                customerLimit = 20,
                customerOffset = 0,
                customers = emptyList()
            )
        }

        screenModelScope.launchDefault {
            customersMutex.withLock {
                getCustomers()
            }
        }
    }

    /**
     * Loads the page after customerOffset for the current search text, under the same lock as a
     * new search.
     */
    fun onFetchCustomers() {
        screenModelScope.launchDefault {
            customersMutex.withLock {
                getCustomers()
            }
        }
    }

// Customer handlers: editing, saving and selecting a customer for the check-in ticket.
    fun onEditCustomer(customer: Customer) {
        // Both duplicate checks run before any write, and each also sets its duplicate flag in
        // state for the form. A duplicate shows a generic error and nothing is saved.
        screenModelScope.launchDefault {
            // The selected customer's own number and e-mail are not counted as duplicates, so
            // saving unchanged details passes.
            val phoneNumberExists = existingPhoneNumber(customer.phoneCode, customer.phoneNumber)
            val emailExists = existsCustomerEmail(customer.email)
            // A customer with the same phone number or e-mail already exists
            if (phoneNumberExists || emailExists) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.unexpected_error.localized(),
                        MR.strings.something_went_wrong_oops.localized(),
                        NotificationType.ERROR
                    )
                )
                return@launchDefault
            }
            // A null result from the update ends the action with no feed entry and no
            // notification.
            val result = organizationRepository.updateCustomer(customer) ?: return@launchDefault
            // The feed entry is built before state changes, so createActivityFeedCustomer still
            // compares against the previous selectedCustomer.
            createActivityFeedCustomer(customer)
            // The ticket gets the customer as passed in while selectedCustomer takes the server's
            // result. Only the local ticket copy is changed here; no ticket save is made.
            mutableState.update {
                it.copy(
                    ticket = state.value.ticket.copy(customer = customer),
                    selectedCustomer = result,
                    swappedCustomerName = customer.name,
                )
            }
        }
    }

    fun onSaveCustomer(customer: Customer) {
        screenModelScope.launchDefault {
            // Same duplicate checks as editing; on a new customer there is usually no selected
            // customer yet, so every number and e-mail is checked against the store.
            val phoneNumberExists = existingPhoneNumber(customer.phoneCode, customer.phoneNumber)
            val emailExists = existsCustomerEmail(customer.email)
            // A customer with the same phone number or e-mail already exists
            if (phoneNumberExists || emailExists) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.unexpected_error.localized(),
                        MR.strings.something_went_wrong_oops.localized(),
                        NotificationType.ERROR
                    )
                )
                return@launchDefault
            }
            // A null result from creation stops before the ticket is touched.
            val result = organizationRepository.createCustomer(customer) ?: return@launchDefault
            // The ticket is linked by the new server id and then saved before state changes, so
            // the screen shows the customer only once the link is stored.
            val ticketUpdated = state.value.ticket.copy(customerId = result.id, customer = customer)
            checkinsRepository.updateCheckinTicket(ticketUpdated)
            mutableState.update {
                it.copy(
                    ticket = ticketUpdated,
                    selectedCustomer = result,
                    swappedCustomerName = customer.name,
                )
            }
            // isNew true leaves the entry's "current customer" contact fields null, since nothing
            // was selected before.
            createActivityFeedCustomer(customer, true)
        }
    }

    /**
     * A null customer unlinks the ticket, saved as customerId 0. The previous swappedCustomerName
     * is kept so the feed entry can still name who was removed.
     */
    fun onSelectCustomer(customer: Customer?) {
        screenModelScope.launchDefault {
            mutableState.update {
                it.copy(
                    // The ticket follows the choice, so the page and later ticket saves carry it.
                    ticket = it.ticket.copy(customerId = customer?.id ?: 0, customer = customer),
                    selectedCustomer = customer,
                    swappedCustomerName = customer?.name ?: state.value.swappedCustomerName,
                )
            }
            // Saved after the state update, so it sends the ticket as just changed, with the new
            // customerId.
            checkinsRepository.updateCheckinTicket(state.value.ticket.copy(customerId = customer?.id ?: 0))
            // Runs after state changed, so selectedCustomer already equals the choice. Clearing a
            // customer named "Ana" writes an entry named "Ana" with isCustomerSwapped true.
            createActivityFeedCustomer(customer, customer != null)
            // Clearing the customer also drops the ticket contact
            if (customer == null && state.value.selectedContact != null) {
                // onRemoveTicketContact launches its own coroutine; this one does not wait for the
                // contact removal.
                onRemoveTicketContact()
            }
        }
    }

    /**
     * Every search reloads the ticket's check-ins from the repository, then filters them here. The
     * result replaces state.checkins, the visible list; searchCheckins is not touched.
     */
    fun onSearchCheckIns(query: String) {
        launchDefault(screenModelScope) {
            val checkins = checkinsRepository.getCheckInsByTicketId(
                ticketId = state.value.ticket.id,
            )
            if (query.isNotBlank()) {
                // The query is trimmed and lowercased once, and each field is trimmed and
                // lowercased before matching. " IPHONE " matches a model name "iPhone 13".
                val queryFiltered = query.trim().lowercase()
                // Matches the query against the check-in id, tag, location and the last test's device info
                checkins.filter { checkin ->
                    val lastTest = checkin.tests.lastOrNull()
                    // A null field never matches, so a check-in without a form or without tests
                    // can still match on its uuid or tag.
                    val contains = { value: String? ->
                        value?.run {
                            trim().lowercase().contains(queryFiltered)
                        } ?: false
                    }
                    // Device fields come only from the last test. A manual test stores them in its
                    // own fields, and its deviceId is searched in place of an IMEI.
                    val deviceModel = when (lastTest) {
                        is DeviceTest.IOS -> lastTest.deviceBasicInfo.modelName
                        is DeviceTest.Android -> lastTest.deviceBasicInfo.modelName
                        is DeviceTest.Manual -> lastTest.deviceModel
                        else -> null
                    }
                    val deviceBrand = when (lastTest) {
                        is DeviceTest.IOS -> lastTest.deviceBasicInfo.brand
                        is DeviceTest.Android -> lastTest.deviceBasicInfo.brand
                        is DeviceTest.Manual -> lastTest.deviceBrand
                        else -> null
                    }
                    val deviceImei = when (lastTest) {
                        is DeviceTest.IOS -> lastTest.deviceBasicInfo.imei
                        is DeviceTest.Android -> lastTest.deviceBasicInfo.imei
                        is DeviceTest.Manual -> lastTest.deviceId
                        else -> null
                    }
                    contains(checkin.uuid) ||
                            contains(checkin.tag) ||
                            contains(checkin.form?.location) ||
                            contains(deviceModel) ||
                            contains(deviceBrand) ||
                            contains(deviceImei)
                }.let { checkins ->
                    mutableState.update { state ->
                        state.copy(
                            checkins = checkins,
                        )
                    }
                }
            } else {
                // A blank query shows the full reloaded list, which also picks up changes made
                // elsewhere.
                mutableState.update { state ->
                    state.copy(
                        checkins = checkins,
                    )
                }
            }
        }
    }

    /**
     * Only emits the event with the current ticket; the screen collecting eventsFlow does the
     * navigation.
     */
    fun onAddNewCheckIn() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.OnAddCheckIn(state.value.ticket))
        }
    }

    /**
     * Only the text field changes; no search is run here.
     */
    fun onSetContactQuery(value: String) {
        mutableState.update { state ->
            state.copy(
                contactInput = value,
            )
        }
    }

    fun onSaveContact(contact: TicketContact) {
        launchDefault(screenModelScope) {
            // The ticket and store ids always come from the current state and replace any the
            // caller set. A null result ends the save here, with no feed entry and selectedContact
            // left unchanged.
            val savedContact = checkinsRepository.createOrUpdateContact(
                contact = contact.copy(
                    ticketId = state.value.ticket.id,
                    storeId = state.value.store.id,
                ),
            ) ?: return@launchDefault
            // The entry is built from the contact as entered and before selectedContact changes.
            // Its "current contact" fields therefore describe the previous contact, or are null
            // for the first one.
            createActivityFeedContact(
                contact = contact,
            )
            // The form closes only after a successful save, so a failed save leaves it open with
            // the entered data.
            mutableState.update { state ->
                state.copy(
                    selectedContact = savedContact,
                    showContactForm = false,
                )
            }
        }
    }

    /**
     * Opening prefills the input with the current contact's name, or "" when there is none.
     * Closing always clears it.
     */
    fun handleContactForm(show: Boolean) {
        mutableState.update {
            it.copy(showContactForm = show, contactInput = if (show) it.selectedContact?.name.orEmpty() else "")
        }
    }

    /**
     * Nothing happens when no contact is selected. The contact is removed by its own ticketId,
     * then the feed entry is written while selectedContact is still set, so the entry carries its
     * name with isReset true.
     */
    fun onRemoveTicketContact() {
        launchDefault(screenModelScope) {
            if (state.value.selectedContact != null) {
                checkinsRepository.removeTicketContact(state.value.selectedContact!!.ticketId)
                createActivityFeedContact(null)
                mutableState.update { state ->
                    state.copy(
                        selectedContact = null
                    )
                }
            }
        }
    }

    /**
     * The ticket is read before the coroutine starts, so the line goes to the ticket shown when
     * the item was picked.
     */
    fun onAddInventoryItem(item: InventoryItem) {
        val ticket = state.value.ticket
        launchDefault(screenModelScope) {
            // id 0 makes a new line. Quantity starts at 1, unitPrice takes the item's unitCost and
            // sellingPrice its sellingPrice, and itemId keeps the link used for stock.
            checkinsRepository.createOrUpdateInventoryItem(
                TicketInventoryItem(
                    id = 0,
                    name = item.name,
                    ticketId = ticket.id,
                    quantity = 1,
                    unitPrice = item.unitCost,
                    sellingPrice = item.sellingPrice,
                    taxable = item.taxable,
                    itemId = item.id,
                    storeId = state.value.store.id
                )
            )

            // One unit is taken from stock for the single unit added.
            checkinsRepository.handleInventoryItemStock(
                inventoryItemId = item.id,
                reduceStock = true
            )

            // The dropdown closes before the reload. refreshTicketInventoryItems then recomputes
            // the totals and the print button.
            handleInventoryItemsDropdown(false)
            refreshTicketInventoryItems()
        }
    }

    /**
     * The quantity is passed to the repository with the line id. The creation form is closed, then
     * the ticket's lines are reloaded, which updates totals.
     */
    fun removeInventoryItem(ticketInventoryId: Int, quantity: Int) {
        launchDefault(screenModelScope) {
            checkinsRepository.removeInventoryItem(ticketInventoryId, quantity)
            handleInventoryItemCreation(false)
            state.value.ticket.let {
                refreshTicketInventoryItems()
            }
        }
    }

    /**
     * Also clears the line being edited, so opening the form always starts empty.
     */
    fun handleInventoryItemCreation(showComponent: Boolean) {
        mutableState.update { state ->
            state.copy(
                createInventoryItem = showComponent,
                ticketInventoryItemEdition = null
            )
        }
    }

    fun handleInventoryItemsDropdown(show: Boolean) {
        // Opening the dropdown loads the next page of inventory items
        if (show) {
            launchDefault(screenModelScope) {
                fetchInventoryItemsMoreData()
            }
        }
        // The flag changes at once; the page requested above arrives later in
        // searchInventoryItems.
        mutableState.update { state ->
            state.copy(
                showInventoryItemsDropdown = show
            )
        }
    }

    /**
     * Creates a line when id is null (saved as 0) or updates line id. A non-null inventoryItemId
     * adjusts that item's stock, with increase choosing the direction.
     */
    fun onCreateItem(
        id: Int?,
        description: String,
        quantity: Int,
        cost: Double,
        price: Double,
        checkinId: Int?,
        includeTax: Boolean,
        inventoryItemId: Int?,
        increase: Boolean
    ) {
        screenModelScope.launchDefault {
            val ticket = state.value.ticket
            // A check-in id links the line to a device; null leaves it on the ticket alone.
            val item = TicketInventoryItem(
                id = id ?: 0,
                ticketId = ticket.id,
                description = description,
                cost = cost,
                price = price,
                quantity = quantity,
                includeTax = includeTax,
                storeId = state.value.store.id,
                checkinId = checkinId,
            )
            checkinsRepository.createOrUpdateInventoryItem(
                item
            )
            if (inventoryItemId != null) checkinsRepository.handleInventoryItemStock(
                inventoryItemId,
                increase
            )
            // Both forms close before the reload, and the reload finishes before the total below
            // is computed, so the total covers the saved line.
            handleInventoryItemCreation(false)
            handleItemEdition(null)
            refreshTicketInventoryItems()
            // Sum of unitPrice times quantity over all lines. Removing the last 30.00 line gives
            // 0.0, which drops any saved discount.
            var updatedTotal = state.value.ticketInventoryItems.sumOf { inventoryItem ->
                (inventoryItem.unitPrice * inventoryItem.quantity)
            }
            // A ticket without a positive total keeps no discount.
            if(updatedTotal <= 0) {
                // The discount is cleared in state and then saved, so a later line starts with no
                // discount.
                mutableState.update {
                    it.copy(
                        discountEditionAmount = null,
                        discountType = CheckinDiscountTypes.NONE,
                        discountAmount = 0.0
                    )
                }
                checkinsRepository.updateCheckinTicketDiscount(
                    id = state.value.ticket.id,
                    discountType = CheckinDiscountTypes.NONE,
                    discount = 0.0
                )
            }
        }
    }

    /**
     * Sets or clears (null) the line shown in the edit form.
     */
    fun handleItemEdition(inventoryItem: TicketInventoryItem?) {
        mutableState.update {
            it.copy(ticketInventoryItemEdition = inventoryItem)
        }
    }

    /**
     * A new query resets offset, turns paging back on and empties the results before loading the
     * first page. It returns the list as it stands after that load.
     */
    suspend fun findInventoryItems(query: String): List<InventoryItem> = coroutineScope {
        mutableState.update {
            it.copy(
                searchInventoryQuery = query,
                searchInventoryOffset = 0,
                searchInventoryAllowFetchMoreData = true,
                searchInventoryItems = ArrayList()
            )
        }
        fetchInventoryItemsData()
        state.value.searchInventoryItems
    }

    /**
     * Loads the page after searchInventoryOffset for the current query and returns the whole list
     * so far.
     */
    suspend fun fetchInventoryItemsMoreData(): List<InventoryItem> = coroutineScope {
        fetchInventoryItemsData()
        state.value.searchInventoryItems
    }

    // Loads the next page of the inventory search; returns false once no more items come back.
    private suspend fun fetchInventoryItemsData() = coroutineScope {
        val inventoryItems = checkinsRepository.searchAllInventoryItemsForStore(
            query = state.value.searchInventoryQuery,
            storeId = state.value.store.id,
            limit = state.value.searchInventoryLimit,
            offset = state.value.searchInventoryOffset
        )
        // When every returned item is already listed, as when the same page is requested twice,
        // nothing is appended and the offset stays. The call still returns true.
        return@coroutineScope if (inventoryItems.isNotEmpty()) {
            if (!state.value.searchInventoryItems.containsAll(inventoryItems)) {
                val items = state.value.searchInventoryItems + inventoryItems
                mutableState.update {
                    it.copy(
                        searchInventoryOffset = state.value.searchInventoryOffset + inventoryItems.size,
                        searchInventoryItems = items
                    )
                }
            }
            true
        } else {
            // An empty page turns searchInventoryAllowFetchMoreData off until findInventoryItems
            // starts a new query.
            mutableState.update {
                it.copy(searchInventoryAllowFetchMoreData = false)
            }
            false
        }
    }

    // Reloads all inventory items of the current ticket page by page until a short page comes back.
    private suspend fun refreshTicketInventoryItems() = coroutineScope {
        // The ticket is read once, so a ticket change during the loop does not switch which lines
        // are loaded.
        val ticket = state.value.ticket

        var offset = 0
        var limit = 10
        var hasMore = true
        while (hasMore) {
            val results = checkinsRepository.getInventoryItemsByTicket(
                ticket.id,
                offset = offset,
                limit = 20,
            )
            // Offset 0 replaces the list, so lines deleted on the server disappear; later pages
            // are appended to what the first page set.
            val newItems = when (offset) {
                0 -> results
                else -> state.value.ticketInventoryItems + results
            }
            // State is updated after every page, so the list can show partial results while paging
            // continues.
            mutableState.update { it.copy(ticketInventoryItems = newItems) }
            if (results.size < limit) {
                hasMore = false
            }
            // The offset moves by the rows actually received, not by the page size.
            offset += results.size
        }

        // Totals and the print button are recomputed once, after the last page.
        getTicketTotals()
        handlePrintButton()
    }

    /**
     * Pages by ticketInventoryOffset with a page size of 100 and merges by line id, so a repeated
     * page adds nothing new. An empty page leaves state, totals and the print button unchanged.
     */
    suspend fun fetchTicketInventoryItems(ticketId: Int) = coroutineScope {
        val results = checkinsRepository.getInventoryItemsByTicket(
            ticketId,
            offset = state.value.ticketInventoryOffset,
            limit = state.value.ticketInventoryLimit,
        )

        if (results.isNotEmpty()) {
            val itemsUpdated =
                state.value.ticketInventoryItems
                    .plus(results)
                    .distinctBy { it.id }
            mutableState.update {
                it.copy(
                    ticketInventoryItems = itemsUpdated,
                    ticketInventoryOffset = state.value.ticketInventoryOffset + results.size,
                )
            }

            getTicketTotals()
            handlePrintButton()
        }
    }

    /**
     * Same paging as the inventory lines, with a page size of 50 and a merge by transaction id.
     * Totals are not recomputed here.
     */
    suspend fun fetchTicketTransactionItems(ticketId: Int) = coroutineScope {
        val results = checkinsRepository.getTransactionItemsByTicket(
            ticketId,
            offset = state.value.ticketTransactionOffset,
            limit = state.value.ticketTransactionLimit,
        )

        if (results.isNotEmpty()) {
            val itemsUpdated =
                state.value.ticketTransactionItems
                    .plus(results)
                    .distinctBy { it.id }
            mutableState.update {
                it.copy(
                    ticketTransactionItems = itemsUpdated,
                    ticketTransactionOffset =
                        state.value.ticketTransactionOffset +
                            results.size,
                )
            }
        }
    }

    fun onBack() {
        // The screen that collects the event handles the navigation.
        launchDefault(scope = screenModelScope) { eventsMutableFlow.emit(Events.OnBack) }
    }

    fun onUpdateImei(testId: Int?, imei: String, type: DeviceTestTypes?, checkin: CheckIn) {
        launchDefault(scope = screenModelScope) {
            // The whole IMEI update runs in onUpdateImeiAction, which gets this model to read and
            // change state.
            onUpdateImeiAction(testId, type, this@TicketsSummaryScreenModel, imei, checkin)
        }
    }

    fun onUpdateLocation(checkInId: Int, location: String) {
        screenModelScope.launchDefault {
            // The server update comes first. Any exception from it, or from the steps after it,
            // shows a generic error and leaves the local list as it was.
            try {
                val userId = state.value.user.id
                checkinsRepository.updateCheckInLocation(userId, checkInId, location)
                // The feed reload runs in its own coroutine and may finish before the local list
                // below changes.
                fetchActivityFeed(0)

                // Only the matching check-in gets the new location. A check-in without a form
                // keeps a null form, so the new location does not show on it.
                val allCheckins = state.value.checkins.map { checkin ->
                    if (checkin.id == checkInId) {
                        checkin.copy(
                            form = checkin.form?.copy(
                                location = location
                            )
                        )
                    } else {
                        checkin
                    }
                }

                mutableState.update {
                    it.copy(
                        checkins = allCheckins
                    )
                }
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        "",
                        NotificationType.ERROR
                    )
                )
            }
        }
    }

    fun onUpdateTag(checkinId: Int, tag: String) {
        screenModelScope.launchDefault {
            // The state is read once; an id not found in the current check-ins ends the action
            // before any server call.
            val state = state.value
            val checkin: CheckIn =
                state.checkins.firstOrNull { it.id == checkinId } ?: return@launchDefault
            // A missing tag is sent as "" for the old value, which the repository records with the
            // new one.
            val previousTag = checkin.tag ?: ""
            checkinsRepository.updateCheckinTag(
                userId = state.user.id,
                storeId = state.store.id,
                checkIn = checkin,
                oldTag = previousTag,
                newTag = tag
            )
            fetchActivityFeed(0)

            // The new tag is applied to the list read at the start, and the result replaces
            // state.checkins.
            val allCheckins = state.checkins.map { c ->
                if (c.id == checkinId) {
                    c.copy(tag = tag)
                } else {
                    c
                }
            }

            mutableState.update {
                it.copy(
                    checkins = allCheckins
                )
            }
        }
    }

    fun onChangeCheckinStatus(checkin: CheckIn, status: CheckInStatus) {
        screenModelScope.launchDefault {
            // The list shows the new status at once, before any server call.
            mutableState.update {
                it.copy(
                    checkins = state.value.checkins.map { c ->
                        if (c.id == checkin.id) {
                            c.copy(statusId = status.id)
                        } else {
                            c
                        }
                    }
                )
            }

            // The status is first updated through the device repository. A null response, or one
            // carrying another status id, stops here before the check-in record or the feed are
            // touched.
            val response = deviceRepository.updateCheckInStatus(
                status,
            )

            if (response?.checkInStatus?.id != status.id) return@launchDefault

            checkinsRepository.updateCheckinStatus(
                userId = state.value.user.id,
                storeId = state.value.store.verifiedId(),
                checkin = checkin,
                statusId = status.id
            )

            // refresh checkins list to update checkin data
            val checkins =
                checkinsRepository.getCheckInsByTicketId(
                    state.value.ticket.id
                )

            mutableState.update {
                it.copy(
                    checkins = checkins
                )
            }

            fetchActivityFeed(0)
        }
    }

    fun onChangeTicketStatus(status: CheckinPaymentStatus) {
        screenModelScope.launchDefault {
            val ticket = state.value.ticket
            // Each status maps to its own repository call. The result decides only the error case
            // below, because cancel and order are handled without checking it.
            val response = when (status) {
                CheckinPaymentStatus.ORDER -> {
                    checkinsRepository.convertTicketInvoiceToOrder(
                        ticket.id
                    )

                }

                CheckinPaymentStatus.INVOICE -> {
                    // Before an invoice is created, the discount edit box and discountAmount go
                    // back to the ticket's saved discount, and totals are recomputed from it.
                    handleEditionDiscount(ticket.discount?.format2Decimals())
                    mutableState.update {
                        it.copy(discountAmount = ticket.discount, editingDiscount = false)
                    }
                    getTicketTotals()
                    checkinsRepository.convertTicketOrderToInvoice(
                        ticket.storeId,
                        ticket.id
                    )
                }

                CheckinPaymentStatus.CANCELED -> {
                    checkinsRepository.cancelTicketInvoice(
                        ticket.id
                    )
                }

                else -> {
                    checkinsRepository.updateCheckinTicketPaymentStatus(ticket.id, status)
                }
            }

            // Colour and text of the status before the change, read from the ticket captured at
            // the start; every feed entry below uses them as the "previous" side.
            val previousBackground = ticket.paymentStatus.intColor()
            val ticketStatusDescription = ticket.paymentStatus.getDescription()

            // Cancel stamps updatedAt with the current time; this branch and the order branch
            // write a feed entry but do not reload the feed.
            if (status == CheckinPaymentStatus.CANCELED) {
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = CheckinPaymentStatus.CANCELED,
                            updatedAt = Clock.System.now()
                        )
                    )
                }

                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = CheckinPaymentStatus.CANCELED.intColor(),
                        newText = CheckinPaymentStatus.CANCELED.getDescription().localized(),
                    )
                )
            } else if (status == CheckinPaymentStatus.ORDER) {
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = CheckinPaymentStatus.ORDER,
                            updatedAt = null
                        )
                    )
                }
                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = CheckinPaymentStatus.ORDER.intColor(),
                        newText = CheckinPaymentStatus.ORDER.getDescription().localized(),
                    )
                )
            } else if (response == null) {
                // A null response for any other status only reports an error; the ticket and feed
                // stay unchanged.
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        "",
                        NotificationType.ERROR
                    )
                )
            } else if (!(state.value.repairTotal > 0.0)) {
                // Nothing left to pay, so the ticket is marked as paid
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = CheckinPaymentStatus.PAID,
                            updatedAt = null
                        )
                    )
                }

                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = CheckinPaymentStatus.PAID.intColor(),
                        newText = CheckinPaymentStatus.PAID.getDescription().localized(),
                    )
                )
                fetchActivityFeed(0)
            } else {
                // Any other chosen status, such as INVOICE with money still owed, is applied as
                // given and recorded in the feed.
                mutableState.update {
                    it.copy(
                        ticket = state.value.ticket.copy(
                            paymentStatus = status,
                            updatedAt = null
                        )
                    )
                }

                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.Status(
                        id = 0,
                        storeId = ticket.storeId,
                        ticketId = ticket.id,
                        date = Clock.System.now(),
                        user = state.value.user.id,
                        previous = previousBackground,
                        previousText = ticketStatusDescription.localized(),
                        new = status.intColor(),
                        newText = status.getDescription().localized(),
                    )
                )
                fetchActivityFeed(0)
            }
        }
    }

    /**
     * Strips "%" and accepts 0 up to but not including 100. "8.5%" opens the confirm dialog with
     * 8.5, while "100" or "abc" return with no state change.
     */
    fun onValidateTaxChange(value: String) {
        val taxPercent = value.replace("%", "").toDoubleOrNull()
        if (taxPercent == null || !(taxPercent >= 0 && taxPercent < 100)) return
        mutableState.update {
            it.copy(
                showConfirmTaxModal = true,
                editableTax = taxPercent,
            )
        }
    }

    /**
     * Closing the dialog resets the edited value to the store's tax, or 0.0 when the store has
     * none.
     */
    fun onCancelTaxChange() {
        mutableState.update {
            it.copy(
                showConfirmTaxModal = false,
                editableTax = state.value.store.taxes ?: 0.0,
            )
        }
    }

    /**
     * Order: store tax saved, the updated store sent to the screen, the ticket saved with the same
     * tax, then state and totals. Any exception shows a generic error, and steps already done are
     * not undone.
     */
    fun updateStoreTax() {
        launchDefault(screenModelScope) {
            try {
                organizationRepository.updateStoreTaxes(
                    storeId = state.value.store.id,
                    taxes = state.value.editableTax ?: 0.0,
                )
                // The event carries a copy of the store with the new tax so the screen collecting
                // it can pass the change on.
                eventsMutableFlow.emit(
                    Events.OnUpdateStore(
                        store = state.value.store.copy(
                            taxes = state.value.editableTax ?: 0.0,
                        ),
                    ),
                )
                val ticketUpdated = state.value.ticket.copy(
                    taxes = state.value.editableTax,
                )
                checkinsRepository.updateCheckinTicket(
                    checkInTicket = ticketUpdated,
                )
                mutableState.update {
                    it.copy(
                        store = state.value.store.copy(
                            taxes = state.value.editableTax,
                        ),
                        actualTax = state.value.editableTax,
                        showConfirmTaxModal = false,
                        ticket = ticketUpdated
                    )
                }
                // Totals are recomputed after state holds the new ticket tax, since
                // getTicketTotals takes the rate from state.ticket.taxes first.
                getTicketTotals()
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        message = "",
                        type = NotificationType.ERROR,
                    )
                )
            }
        }
    }

    /**
     * Runs in its own coroutine, so callers don't wait for it and state.value may have moved on
     * before it reads. It computes, per line, the price, a discount share and tax, then stores the
     * five totals.
     */
    private fun getTicketTotals() {
        launchDefault(screenModelScope) {
            var ticketSubtotal = 0.00
            var totalTaxes = 0.00
            var ticketDiscountTotal = 0.00
            var totalAmount = 0.00
            // Unrounded sum of all lines; it is the base for each line's share of a percent or
            // amount discount.
            state.value.ticketInventoryItems.forEach {
                totalAmount += it.unitPrice * it.quantity
            }
            var totalDiscountSoFar = 0.00
            // With 10% on lines of 10.00 and 20.00 (total 30.00), the first gets 1.00 and the last
            // 30.00 × 10% − 1.00 = 2.00, so 3.00 in all.
            state.value.ticketInventoryItems.forEachIndexed { index, it ->
                val itemPrice = roundTo2Decimals(it.unitPrice * it.quantity)
                // The last item takes the remainder, so the item discounts add up to the whole discount.
                val discountApplied = when (state.value.discountType) {
                    CheckinDiscountTypes.NONE -> 0.00
                    CheckinDiscountTypes.PERCENT -> {
                        val itemDiscount = itemPrice * ((state.value.discountAmount ?: 0.00) / 100)
                        if (index == state.value.ticketInventoryItems.lastIndex) {
                            roundTo2Decimals(
                                value = totalAmount * ((state.value.discountAmount ?: 0.00) / 100) - totalDiscountSoFar
                            )
                        } else {
                            roundTo2Decimals(itemDiscount).also {
                                totalDiscountSoFar += it
                            }
                        }
                    }

                    CheckinDiscountTypes.AMOUNT -> {
                        // A zero total gives every line a zero share, which keeps the division
                        // below from running on a zero total.
                        val itemDiscount = if (totalAmount == 0.0) {
                            0.00
                        } else {
                            roundTo2Decimals(
                                value = (itemPrice / totalAmount) *
                                    (state.value.discountAmount ?: 0.00),
                            )
                        }
                        // A fixed 5.00 over lines of 10.00 and 20.00: the first gets 10/30 × 5 =
                        // 1.67, the last 5.00 − 1.67 = 3.33, so the shares add up to 5.00.
                        if (index == state.value.ticketInventoryItems.lastIndex) {
                            (state.value.discountAmount ?: 0.00) - totalDiscountSoFar
                        } else {
                            roundTo2Decimals(itemDiscount).also {
                                totalDiscountSoFar += it
                            }
                        }
                    }
                }
                // Each share is rounded to cents before it is added, so the discount total matches
                // the sum of the shares as shown.
                val roundedDiscount = roundTo2Decimals(discountApplied)
                ticketDiscountTotal += roundedDiscount

                // Tax applies to the discounted line price, at the ticket rate or else the store
                // rate; with neither set, the line adds no tax. A 10.00 line with 1.00 off at 8%
                // adds 0.72.
                if (it.includeTax) {
                    ticketSubtotal += itemPrice
                    val itemTotalBeforeTax = itemPrice - roundedDiscount
                    val itemTaxes = (state.value.ticket.taxes ?: state.value.store.taxes)
                        ?.let { itemTotalBeforeTax * (it / 100) }
                    totalTaxes += itemTaxes?.let { roundTo2Decimals(it) } ?: 0.00
                } else {
                    // Untaxed lines still count toward the subtotal.
                    ticketSubtotal += itemPrice
                }
            }
            // From the example above, with only the first line taxed: itemSubtotal 30.00,
            // discountSubtotal 3.00, repairSubtotal 27.00, taxTotal 0.72, repairTotal 27.72.
            mutableState.update {
                it.copy(
                    discountSubtotal = roundTo2Decimals(ticketDiscountTotal),
                    itemSubtotal = roundTo2Decimals(ticketSubtotal),
                    repairSubtotal = roundTo2Decimals(ticketSubtotal - ticketDiscountTotal),
                    repairTotal = roundTo2Decimals(totalTaxes + ticketSubtotal - ticketDiscountTotal),
                    taxTotal = roundTo2Decimals(totalTaxes),
                )
            }
        }
    }

    fun handleCheckinsDropdown(show: Boolean) {
        if (show) {
            // Opening loads the next page of the check-in search used for linking.
            screenModelScope.launchDefault {
                fetchCheckinsData()
            }
        }
        mutableState.update {
            it.copy(showCheckinsDropdown = show)
        }
    }

    suspend fun getCheckinsByTicket(query: String) = coroutineScope {
        // A new query restarts the search from the first page
        mutableState.update {
            it.copy(
                searchCheckinOffset = 0,
                searchCheckinQuery = query,
                searchCheckinAllowFetchMoreData = true,
                searchCheckins = emptyList(),
            )
        }
        // Loads page one for the new query and returns the list after it.
        fetchCheckinsData()
        state.value.searchCheckins
    }

    /**
     * Pages by searchCheckinOffset with checkinsLimit (5) and merges by check-in id. It returns
     * true when rows came back, even if all were already listed, and false when the search is used
     * up.
     */
    suspend fun fetchCheckinsData() = coroutineScope {
        val list = checkinsRepository.searchAllCheckinsByTicket(
            query = state.value.searchCheckinQuery,
            ticketId = state.value.ticket.id,
            storeId = state.value.store.id,
            limit = state.value.checkinsLimit,
            offset = state.value.searchCheckinOffset,
        )
        if (list.isNotEmpty()) {
            if (!state.value.searchCheckins.containsAll(list)) {
                val newItems = (state.value.searchCheckins + list).distinctBy { it.id }
                mutableState.update {
                    it.copy(
                        searchCheckins = newItems,
                        searchCheckinOffset = state.value.searchCheckinOffset + list.size
                    )
                }
            }
            true
        } else {
            // An empty page turns fetching off until getCheckinsByTicket starts a new query.
            mutableState.update {
                it.copy(searchCheckinAllowFetchMoreData = false)
            }
            false
        }
    }

    fun handleInventoryItemLink(checkinId: Int?, inventoryItem: TicketInventoryItem) {
        screenModelScope.launchDefault {
            try {
                // The line is saved with the given check-in id; null removes its link to a
                // check-in.
                checkinsRepository.createOrUpdateInventoryItem(
                    inventoryItem.copy(
                        checkinId = checkinId
                    )
                )
                // Reload and totals happen before the dropdown closes. Any failure in saving or
                // reloading shows a generic error and leaves the dropdown as it is.
                refreshTicketInventoryItems()
                handleCheckinsDropdown(show = false)
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        message = "",
                        type = NotificationType.ERROR,
                    )
                )
            }
        }
    }

    fun onPrintCheckinLabel(checkin: CheckIn) {
        screenModelScope.launchDefault {
            // Only the printer marked as the default LABEL printer in the saved settings is used;
            // without one, a warning is shown.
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
            // The saved printer must also show up among the printers found now, with the same id,
            // and report connected.
            val foundedPrinters = Printers.lookPrinters().find { it.id == labelPrinters.id }
            if (foundedPrinters == null || foundedPrinters.connected.not()) {
                eventsMutableFlow.emit(Events.Notification(
                        MR.strings.printer_issue_detected.localized(),
                        MR.strings.printer_not_conntected.localized(),
                        NotificationType.WARNING
                ))
                return@launchDefault
            }
            // A check-in that can't be loaded, or has no creation time, prints nothing and shows
            // no notice.
            getCheckInPrintData(checkin)?.let { printData ->
                val printerResult = Printers.printWithSettings(printData, labelPrinters)
                // The label line reads as the model name, or "" without one, followed by the
                // upper-cased uuid in parentheses after "#".
                val checkinLinked = "${printData.basicInfo?.modelName ?: ""} (#${checkin.uuid.uppercase(Locale.ROOT)})"
                // A feed comment is added only when the print call reports success; the feed is
                // not reloaded here.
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
        // The arguments go on in a different order from this method's own (payment method and
        // transaction id come before isRefund), so positions must stay matched to
        // handleCheckoutModalState.
        screenModelScope.launchDefault {
                handleCheckoutModalState(
                        show,
                        paymentMethod,
                        transactionId,
                        isRefund,
                        amount,
                        refundLimitCard,
                        refundLimitCash,
                )
        }
    }

    /**
     * Closes the payment success dialog.
     */
    fun hideSuccessfulModal() = mutableState.update {
        it.copy(
                successPaymentModal = false,
        )
    }

    /**
     * Also only closes the success dialog; no receipt is sent from here.
     */
    fun onDeliveryReceipts() = mutableState.update {
        it.copy(
                successPaymentModal = false,
        )
    }

    /**
     * Callers pass 0 after a change to reload from the first page; the default null goes on to
     * fetchActivityFeedPage as is.
     */
    fun fetchActivityFeed(offset: Int? = null) {
        screenModelScope.launchDefault {
                fetchActivityFeedPage(offset)
        }
    }

    fun linkCheckinActivityFeed(activityFeedId: Int, checkinId: Int? = null) {
        screenModelScope.launchDefault {
            // Only comment and photo entries can be linked. The check-in is looked up in
            // searchCheckins, so it must come from the link search; a null or unknown id leaves
            // the check-in null, which unlinks the entry.
            val comment = state.value.activityFeeds
                .firstOrNull { it.id == activityFeedId }
                ?.let { it as? TicketActivityFeed.Comment }
                ?.copy(checkIn = state.value.searchCheckins.find { it.id == checkinId })

            val photo = state.value.activityFeeds
                .firstOrNull { it.id == activityFeedId }
                ?.let { it as? TicketActivityFeed.Photo }
                ?.copy(checkIn = state.value.searchCheckins.find { it.id == checkinId })

            // The entry is neither a comment nor a photo, or the id isn't in the loaded feed, so
            // nothing is sent.
            val updatedFeed = comment ?: photo ?: return@launchDefault

            val newFeed = checkinsRepository.updateTicketActivityFeed(updatedFeed)
            val activityFeeds = state
                .value
                .activityFeeds
                .map {
                    // A null server reply leaves the feed unchanged. Otherwise only the entry with
                    // the returned id takes the server's check-in; all its other fields stay as
                    // loaded.
                    if (newFeed == null || it.id != newFeed.id) {
                        it
                    } else if (it is TicketActivityFeed.Photo) {
                        it.copy(checkIn = (newFeed as TicketActivityFeed.Photo).checkIn)
                    } else if (it is TicketActivityFeed.Comment) {
                        it.copy(checkIn = (newFeed as TicketActivityFeed.Comment).checkIn)
                    } else {
                        it
                    }
                }
            mutableState.update { it.copy(activityFeeds = activityFeeds) }
        }
    }

    /**
     * Records a customer change in the feed and reloads the feed when the server returns the
     * entry. It must run before selectedCustomer changes when the "current customer" fields should
     * describe the previous one; any exception is shown as a generic error.
     */
    private suspend fun createActivityFeedCustomer(customer: Customer?, isNew: Boolean = false) {
        try {
            val notSelectedPreviously = customer == null

            // Null names the customer being removed (swappedCustomerName). A name that differs
            // from the selected customer's gives the new name, and otherwise the selected
            // customer's name is used, or "" without one.
            val name = when {
                customer == null -> state.value.swappedCustomerName
                customer.name != state.value.selectedCustomer?.name -> customer.name
                else -> state.value.selectedCustomer?.name ?: ""
            }

            // isNew blanks the "current customer" contact fields. isCustomerSwapped is true only
            // when the customer was cleared, despite the name of the local flag.
            val eventCustomer = TicketActivityFeed.Customer(
                id = 0,
                userId = state.value.user.id,
                storeId = state.value.store.id,
                ticketId = state.value.ticket.id,
                date = Clock.System.now(),
                swappedCustomerName = name,
                currentCustomerPhoneCode = if (isNew) null else state.value.selectedCustomer?.phoneCode,
                currentCustomerPhoneNumber = if (isNew) null else state.value.selectedCustomer?.phoneNumber,
                currentCustomerEmail = if (isNew) null else state.value.selectedCustomer?.email,
                customerPhoneCode = customer?.phoneCode,
                customerPhoneNumber = customer?.phoneNumber,
                customerEmail = customer?.email,
                isCustomerSwapped = notSelectedPreviously,
            )
            val newEvent = checkinsRepository.createTicketActivityFeed(eventCustomer)
            if (newEvent != null) {
                fetchActivityFeed(0)
            }
        } catch (e: Exception) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.notifications_unexpected_error_occurred.localized(),
                    message = "",
                    type = NotificationType.ERROR
                )
            )
        }
    }

    /**
     * Records a contact change in the feed; the current fields come from selectedContact, so it
     * runs before that changes. Unlike the customer version it has no try/catch, so a failure ends
     * the caller's coroutine.
     */
    private suspend fun createActivityFeedContact(contact: TicketContact?, ) {
        val eventContact = TicketActivityFeed.Contact(
            id = 0,
            userId = state.value.user.id,
            storeId = state.value.store.id,
            ticketId = state.value.ticket.id,
            date = Clock.System.now(),
            contactName = contact?.name ?: state.value.selectedContact?.name ?: "",
            currentContactPhoneCode = state.value.selectedContact?.phoneCode,
            currentContactPhoneNumber = state.value.selectedContact?.phoneNumber,
            contactPhoneCode = contact?.phoneCode,
            contactPhoneNumber = contact?.phoneNumber,
            isReset = contact == null,
        )
        val newEvent = checkinsRepository.createTicketActivityFeed(eventContact)
        if (newEvent != null) {
            fetchActivityFeed(0)
        }
    }

    fun onUploadFiles(files: List<FileData>) {
        launchDefault(screenModelScope) {
            // The count drops to 0 while files upload, then ends at the number of accepted files.
            mutableState.update { it.copy(uploadSize = 0) }

            val validExtensions = listOf("png", "jpg", "jpeg", "heic")
            // Files over 10 MB or with an unsupported extension are skipped and reported afterwards.
            val exceedLimitFiles = mutableListOf<FileData>()
            val invalidFiles = mutableListOf<FileData>()
            // Size is checked before format, so a 12 MB .gif counts only as too large. Of a 12 MB
            // png, a 2 MB gif and three small jpg files, three upload and each warning reports 1.
            val validFiles = files.filter { file ->
                val isValidSize = (file.sizeMb > 10.0).not()

                if (isValidSize.not()) {
                    exceedLimitFiles.add(file)
                    return@filter false
                }

                val isValidFormat =
                    validExtensions.contains(file.extension.lowercase())
                if (isValidFormat.not()) {
                    invalidFiles.add(file)
                    return@filter false
                }

                true
            }

            // Files upload one after another, in the order given.
            validFiles.forEach { file -> uploadFile(file) }

            val dropInvalid = exceedLimitFiles.size
            val dropFormatInvalid = invalidFiles.size
            val drops = exceedLimitFiles.size + invalidFiles.size
            mutableState.update { it.copy(uploadSize = files.size - drops) }

            if (dropInvalid > 0)
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        MR.strings.photo_upload_limit_ex.localized(
                            Locale.getDefault(),
                            MR.plurals.photos_limit_drop.localized(
                                quantity = dropInvalid,
                                args = *arrayOf(dropInvalid)
                            )
                        ),
                        NotificationType.WARNING
                    ),
                )

            if (dropFormatInvalid > 0)
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        MR.strings.format_not_compatible.localized(
                            Locale.getDefault(),
                            MR.plurals.photos_format_incompatible.localized(
                                quantity = dropFormatInvalid,
                                args = *arrayOf(dropFormatInvalid)
                            )
                        ),
                        NotificationType.WARNING
                    ),
                )
        }

    }

    /**
     * The wrapper suspends until uploadFileWork completes, which keeps the uploads in
     * onUploadFiles sequential.
     */
    private suspend fun uploadFile(file: FileData) {
        coroutineScope {
            uploadFileWork(file)
        }
    }

    fun onOpenPhotoCapture() {
        screenModelScope.launchDefault {
            // Old cameras, snapped photos and the camera index are cleared before the camera view
            // shows, so a new session starts empty.
            mutableState.update {
                it.copy(
                    availableCameras = emptyList(),
                    currentCamera = 0,
                    snappedPhotos = emptyList(),
                    showPhotoCamera = true
                )
            }
            // A missing camera name becomes "" in the list; the names are sorted again before
            // being stored.
            camerasInfo = Camera.listCameras()?.sortedBy { it.name }
            val cameras = mutableListOf<String>()
            camerasInfo?.forEach { camera ->
                cameras.add(camera.name.orEmpty())
            }
            // foundCamerasReady goes true even when no camera was found, so the screen can tell an
            // empty search from one still running.
            mutableState.update {
                it.copy(
                    availableCameras = cameras.toList().sortedBy { name -> name },
                    foundCamerasReady = true
                )
            }
            if (state.value.availableCameras.isNotEmpty()) {
                // No jobs start without a camera. The open runs on the Main dispatcher, and the
                // preview starts a second later from the scope's default context.
                cameraJobs.add(screenModelScope.launch(Dispatchers.Main) { openCameraForCapture() })
                // Wait briefly before starting the second camera job
                delay(1000)
                cameraJobs.add(screenModelScope.launch { startCameraPreviewStep() })
            }
        }
    }

    fun onCreateActivityComment(comment: String) {
        // The comment is written by createActivityComment in its own coroutine.
        screenModelScope.launchDefault { createActivityComment(comment) }
    }

    fun onSelectPhotoChip(
        value: String
    ) {
        // The chip text is appended after a space: "Cracked" plus chip "Screen" gives "Cracked
        // Screen", and an empty comment gives " Screen". useCursorBehavior false signals that the
        // text changed by a chip rather than by typing.
        mutableState.update {
            it.copy(
                showPhotoChips = false,
                activityComment = state.value.activityComment + " $value",
                useCursorBehavior = false
            )
        }
    }

    fun onCommentChange(
        value: String
    ) {
        // Typed text replaces the comment whole, and useCursorBehavior goes true.
        mutableState.update {
            it.copy(
                activityComment = value,
                useCursorBehavior = true
            )
        }
    }

    /**
     * Previews photos waiting in the comment box, not yet posted. The date is now and download
     * stays off, since these files have no server copy to download.
     */
    fun onSelectLocalPhotoPreview(localFile: LocalDeviceCheckInFile) {
        mutableState.update {
            it.copy(
                previewLocalFiles = state.value.localFilesActivityFeed,
                previewPhotoUploadDate = Clock.System.now(),
                previewLocalFile = localFile,
                showPreviewPhotoModal = true,
                enablePreviewDownload = false
            )
        }
        previewPhotosModalControl()
    }

    fun onSelectFeedPhotoPreview(file: CheckInFile, photos: List<CheckInFile>) {
        // Each feed photo is wrapped as a downloaded local file. The path comes from photoFiles by
        // matching file id, and is "" when no local copy is known.
        val localFilePhotos = photos.map { photoFile ->
            LocalDeviceCheckInFile(
                filePath = state.value.photoFiles.firstOrNull { it.fileId == photoFile.id }
                    ?.filePath
                    .orEmpty(),
                fileName = photoFile.fileName,
                status = FileStatus.DOWNLOADED,
                ticketFile = photoFile
            )
        }
        // We must have the photoFile be a reference to the collection selectedPhotos so isSelected marker works
        // NOTE: not sure if this is even relevant...I can only see preview screens here...
        val selectedPhoto = localFilePhotos.firstOrNull { photoFile ->
            (photoFile.fileName == file.fileName && photoFile.filePath == file.fileUrl) ||
                photoFile.ticketFile?.let { it.id == file.id } == true
        }
        // A photo that matched none of the list leaves previewLocalFile null, so no previous or
        // next photo is offered.
        mutableState.update {
            it.copy(
                previewLocalFiles = localFilePhotos,
                previewPhotoUploadDate = file.uploadDate,
                previewLocalFile = selectedPhoto,
                showPreviewPhotoModal = true,
                enablePreviewDownload = true
            )
        }
        previewPhotosModalControl()
    }

    fun onShowPhotoOptions(
        value: Boolean
    ) {
        mutableState.update {
            it.copy(
                showPhotoOptions = value
            )
        }
    }

    /**
     * Restarts the upload of the given file.
     * @param fileName Name of the file that failed to upload.
     */
    fun onRetryUpload(fileName: String) {
        // A retry happens only when the name appears in both the local error list and the stored
        // file data, since the bytes come from the latter.
        launchDefault(screenModelScope) {
            if (state.value.localErrorFiles.any {it.fileName == fileName } &&
                state.value.activityFeedErrorFiles.any { it.name == fileName }) {
                //Set local error to uploading
                val localErrorFiles = state.value.localErrorFiles.map { error ->
                    if (error.fileName == fileName) {
                        error.copy(status = FileStatus.UPLOADING)
                    } else {
                        error
                    }
                }

                // The entry shows as uploading while the request runs.
                mutableState.update {
                    it.copy(localErrorFiles = localErrorFiles)
                }

                val errorFile = state.value.activityFeedErrorFiles.find {
                    it.name == fileName
                }
                val errorFileLocal = state.value.localErrorFiles.find {
                    it.fileName == fileName
                }
                // The stored bytes are Base64 encoded and sent with a "jpg" extension. A null
                // server id or any exception marks the file ERROR again.
                val localErrorFile = try {
                    val ticketPhotoServerId = checkinsRepository.uploadTicketPhoto(
                        storeId = state.value.store.id,
                        fileName = fileName,
                        fileBytesBase64 = Base64.getEncoder().encodeToString(errorFile!!.content),
                        extension = "jpg"
                    )
                    ticketPhotoServerId?.let {
                        errorFileLocal!!.copy(status = FileStatus.UPLOADED, ticketFile = ticketPhotoServerId)
                    } ?: errorFileLocal!!.copy(status = FileStatus.ERROR)
                } catch (e: Exception) {
                    errorFileLocal!!.copy(status = FileStatus.ERROR)
                }

                // An uploaded file leaves both error lists; a file that fails again stays in both,
                // marked ERROR.
                val localErrorFilesList = state.value.localErrorFiles.mapNotNull { error ->
                    if (error.fileName == fileName) {
                        localErrorFile.takeIf { it.status == FileStatus.ERROR }
                    } else {
                        error
                    }
                }
                val errorFileList = state.value.activityFeedErrorFiles.mapNotNull { error ->
                    if (error.name == fileName) {
                        error.takeIf { localErrorFile.status != FileStatus.UPLOADED }
                    } else {
                        error
                    }
                }
                // Drop the files that were uploaded from the error lists
                mutableState.update {
                    it.copy(localErrorFiles = localErrorFilesList, activityFeedErrorFiles = errorFileList)
                }
            }
        }
    }

    /** Closes the photo capture and cancels any ongoing camera jobs. */
    fun onClosePhotoCapture() {
        // stopCameraJobs below sets the same flag among others; this update comes first.
        mutableState.update {
            it.copy(showPhotoCamera = false)
        }
        stopCameraJobs()
    }

    fun uploadSnapPhotos() {
        // Capture closes at once, cancelling the camera jobs, before the upload coroutine starts.
        onClosePhotoCapture()
        screenModelScope.launchDefault {
            // The activity feed holds at most six files; only the remaining slots are uploaded
            val takeSnapPhotos = when (state.value.localFilesActivityFeed.size) {
                0 -> 6
                1 -> 5
                2 -> 4
                3 -> 3
                4 -> 2
                5 -> 1
                else -> 0
            }
            // Snaps marked ERROR (over 10 MB) are neither uploaded nor counted in the warning.
            // With 4 files already waiting and 5 good snaps, 2 are uploaded and the warning counts
            // 3.
            val snapPhotos = state.value.snappedPhotos.filter { it.status != FileStatus.ERROR }.take(takeSnapPhotos)
            val totalSnapPhotos = state.value.snappedPhotos.filter { it.status != FileStatus.ERROR }.size
            val invalidSnapedPhotos = totalSnapPhotos - snapPhotos.size
            if (invalidSnapedPhotos > 0) {
                val photosText = MR.plurals.photos_exceeded_limit.localized(
                    quantity = invalidSnapedPhotos,
                    args = arrayOf(invalidSnapedPhotos)
                )
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        message = MR.strings.file_size_exceeded.localized(Locale.getDefault(), photosText),
                        type = NotificationType.WARNING,
                    )
                )
            }
            snapPhotos.forEach { snapPhoto ->

                val fileName = "${state.value.ticket.storeId}" + "/" + state.value.ticket.id + "/" + UUID.randomUUID() + ".png"
                var localFile = LocalDeviceCheckInFile(
                    filePath = snapPhoto.filePath,
                    status = FileStatus.UPLOADING,
                    fileName = fileName,
                )
                // The file shows as uploading in the feed before the request is made, and
                // invalidAmountFiles is decremented by one for each snap.
                mutableState.update {
                    it.copy(
                        localFilesActivityFeed = state.value.localFilesActivityFeed + localFile,
                        invalidAmountFiles = state.value.invalidAmountFiles - 1
                    )
                }

                // The snap is read back from its local path to get the bytes to send.
                val snapFileContent = FileDownloader.getFileContent(snapPhoto.filePath)

                // A null server reply or any exception marks this file ERROR; it stays in the feed
                // list with that status.
                localFile = try {
                    val uploadResult = checkinsRepository.uploadTicketPhoto(
                        storeId = state.value.store.id,
                        fileName = localFile.fileName,
                        fileBytesBase64 = Base64.getEncoder().encodeToString(snapFileContent),
                        extension = "jpg"
                    )
                    uploadResult?.let {
                        localFile.copy(
                            status = FileStatus.UPLOADED,
                            ticketFile = it
                        )
                    } ?: localFile.copy(status = FileStatus.ERROR)
                } catch (e: Exception) {
                    localFile.copy(status = FileStatus.ERROR)
                }

                // The entry is found again by its unique name, so updates made meanwhile to other
                // entries are kept.
                val localFiles = state.value.localFilesActivityFeed.map {
                    if (it.fileName == localFile.fileName) localFile else it
                }

                mutableState.update {
                    it.copy(
                        localFilesActivityFeed = localFiles,
                    )
                }

            }
        }
    }

    /**
     * Returns the launched Job. The path must match the name createCheckinReport writes, with the
     * uuid upper-cased the same way.
     */
    fun onPrintReport(checkin: CheckIn) = screenModelScope.launchDefault {
        // The check-in's report is written from its last test first.
        createCheckinReport(checkin)
        val reportPath = "${Resources.temp}/Report-${checkin.uuid.uppercase()}.pdf"
        // When the report is missing, for example because the check-in couldn't be loaded, an
        // error notification is shown instead of the print dialog.
        if (isValidPath(reportPath)) {
            Printers.printReportDialog(reportPath)
        } else {
            screenModelScope.launchDefault {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.printing_failed.localized(),
                        message = MR.strings.issue_printing.localized(),
                        type = NotificationType.ERROR
                    )
                )
            }
        }
    }

    fun onDownloadReport(checkin: CheckIn, pathToSave: String) {
        screenModelScope.launchDefault {
            // The report is written to the temp folder first; downloadReport then takes it from
            // there to pathToSave.
            createCheckinReport(checkin)
            downloadReport(checkin, pathToSave)
        }
    }

    /**
     * Writes Report-<UUID>.pdf of [checkin] in the temp folder, as the diagnostics module writes its
     * report: a manual report for a manual (or no) test, an automatic one for a phone test.
     */
    private suspend fun createCheckinReport(checkin: CheckIn) {
        // No print data means no file is written.
        val data = getCheckInPrintData(checkin) ?: return
        // The check-in is reloaded to see its newest test, which picks the report shape below.
        val lastTest = checkinsRepository.getCheckinById(checkin.id)?.tests?.lastOrNull()
        // The QR image goes to one fixed temp path, 200 by 200, and is overwritten by each report;
        // it encodes the ticket status link held in data.url.
        val qrCode = "${Resources.temp}/report-qr.png"
        QrCodes.createReportQR(qrCode, data.url, 200, 200)
        val lines = data.repairs
        // A value the formatter can't format prints as "".
        val money = { value: Double -> value.format2Decimals().orEmpty() }
        // Per line, the tax is price × quantity × rate / 100 for taxable lines only. A taxable
        // 50.00 line with quantity 2 at 8% gives subtotal 100.00, tax 8.00 and total 108.00; the
        // ticket discount is not part of these sums.
        val linesTotal = lines.sumOf { it.price * it.quantity }
        val linesTax = lines.filter { it.includeTax }.sumOf { it.price * it.quantity * data.taxPercent / 100 }
        // Without a customer, the report gets an empty customer built from fixed defaults so the
        // layout still has one.
        val customer = data.customer ?: Customer(0, 0, "", "1", "")
        val info = data.basicInfo
        // Both report shapes take the same repair lines and totals.
        val manual = ManualTestReportPresentation(
            id = data.id, date = data.date, qrCode = qrCode, customer = customer, store = data.store,
            manualCheckInInfo = ManualCheckInPresentation(
                deviceModel = info?.modelName, deviceImei = info?.imei, deviceManufacturer = info?.brand,
                devicePassword = data.password, deviceColor = info?.enclosureColor, deviceBatteryRange = data.batteryHealth,
                deviceMainProblem = checkin.form?.mainProblem, areThereAccessoriesLeft = data.accessories,
                deviceIssues = data.issues.joinToString(", "), comments = data.comments,
            ),
            repairs = lines.map { it.name }, repairsUnitPrice = lines.map { money(it.price) },
            repairsTax = lines.map { money(if (it.includeTax) data.taxPercent else 0.0) },
            repairsQuantity = lines.map { it.quantity.toString() }, repairsSubTotal = lines.map { money(it.price * it.quantity) },
            password = data.password, batteryHealth = data.batteryHealth, assetLocation = data.assetLocation,
            subTotal = money(linesTotal), taxPercent = money(data.taxPercent), tax = money(linesTax), total = money(linesTotal + linesTax),
            untested = data.untested, accessories = data.accessories, comments = data.comments, deviceUntested = data.untested == "true",
        )
        // No test, or a manual last test, gives the manual report. Otherwise the automatic report
        // reuses the manual report's values through with(manual), adding the contact (blank fields
        // when missing) and the device details.
        val report: Any = if (lastTest == null || lastTest is DeviceTest.Manual) manual else with(manual) {
            AutomaticTestReportPresentation(
                id, date, qrCode,
                Contact(data.contact?.name.orEmpty(), data.contact?.phoneCode.orEmpty(), data.contact?.phoneNumber.orEmpty()),
                customer, store,
                BasicInfoPresentation(
                    deviceName = info?.deviceName, modelName = info?.modelName.orEmpty(), color = info?.enclosureColor.orEmpty(),
                    brand = info?.brand.orEmpty(), imei = info?.imei.orEmpty(), serialNumber = info?.serialNumber.orEmpty(),
                ),
                data.issues, repairs, repairsUnitPrice, repairsTax, repairsQuantity, repairsSubTotal, barCode, password,
                batteryHealth, assetLocation, subTotal, taxPercent, tax, total, untested, accessories, comments, deviceUntested,
            )
        }
        // The PDF takes the resources folder and the same temp report path that onPrintReport and
        // downloadReport look for.
        Pdf.createDiagnosticReportPDF(Resources.path, "${Resources.temp}/Report-${checkin.uuid.uppercase()}.pdf", report)
    }

// Print actions: printing a check-in as PDF, printing a ticket receipt, and
// updating the print-button state.
	// The print button is enabled only when there are check-ins or inventory items to print.
	private fun handlePrintButton() {
		// Called by the init collector on every ticket change and after inventory reloads, so the
		// flag follows both lists.
		mutableState.update {
			it.copy(
				allowPrintReceipt = state.value.checkins.isNotEmpty() || state.value.ticketInventoryItems.isNotEmpty(),
			)
		}
	}

	fun onPrintPdf(
		checkin: CheckIn,
	) {
		this.screenModelScope.launchDefault {
			val printers = utilRepository.getPrinterSettings()
			// Only the default PDF printer is used; it must also appear among the printers found
			// now, though this path does not check whether it is connected.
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

			// A check-in that can't be loaded stops here, before any feed entry.
			val data = getCheckInPrintData(checkin) ?: return@launchDefault

			val info = "${data.basicInfo?.modelName ?: ""} (#${checkin.uuid.uppercase()})"

			// The feed comment is written before printing and whatever the print result, then the
			// feed is reloaded.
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

			fetchActivityFeed(offset = 0)
		}
	}

	fun onPrintReceipt() {
		this.screenModelScope.launchDefault {

			// The same condition as allowPrintReceipt, checked again because state may have
			// changed since the button was drawn.
			if (state.value.checkins.isEmpty() && state.value.ticketInventoryItems.isEmpty()) {
				return@launchDefault
			}

			val printers = utilRepository.getPrinterSettings()
			// Only the default ticket printer, and it must be found now and report connected.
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

			if (device == null || device.connected.not()) {
				eventsMutableFlow.emit(Events.Notification(
					title = MR.strings.printer_issue_detected.localized(),
					message = MR.strings.printer_not_conntected.localized(),
					type = NotificationType.WARNING,
				))
				return@launchDefault
			}

			try {
				// Any exception while building the receipt data or printing shows a generic error.
				// No feed entry is made for receipts.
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

    fun onSnapPhoto() {
        // Runs on the caller's thread with no coroutine; the current camera frame is saved under
        // the next numbered temp name.
        val fileName = "${Resources.temp}/assets/checkin-files/photo-$photoCount.png"
        Camera.savePhoto(fileName)

        // Photos larger than 10 MB are marked as failed.
        val size = FileDownloader.getFileSize(fileName)
        // UPLOADED here only marks the snap as within the size limit; uploadSnapPhotos sends every
        // snap not marked ERROR.
        val localDeviceFile = LocalDeviceCheckInFile(
            fileName = fileName,
            status = if (size <= 10) FileStatus.UPLOADED else FileStatus.ERROR,
            filePath = fileName,
        )

        val snappedPhotos = buildList {
            addAll(state.value.snappedPhotos)
            add(localDeviceFile)
        }

        // showPhotos goes true so the strip of snaps appears after the first photo.
        mutableState.update {
            it.copy(
                snappedPhotos = snappedPhotos,
                showPhotos = true
            )
        }

        photoCount++
    }

    fun onHideDownloadDialog() = mutableState.update {
        it.copy(showDownloadDialog = false)
    }

    /**
     * Collects frames until the preview job is cancelled. A null frame clears the ready flag only
     * once the camera has opened, and cameraOpened becomes true after the first emission of any
     * kind, null included.
     */
    internal suspend fun startCameraPreview(output: String) {
        Camera.startPreview(output).collect { previewFrame ->
            if (previewFrame != null) {
                mutableState.update {
                    it.copy(
                        previewCamera = previewFrame,
                        previewCameraReady = true
                    )
                }
            } else if (state.value.cameraOpened) {
                mutableState.update {
                    it.copy(
                        previewCameraReady = false
                    )
                }
            }

            mutableState.update {
                it.copy(
                    cameraOpened = true
                )
            }
        }
    }

    private fun previewPhotosModalControl() {
        var previous: LocalDeviceCheckInFile? = null
        var next: LocalDeviceCheckInFile? = null
        // The selected file is found with ==, and its neighbours are taken from the list. With [a,
        // b, c] and b selected, previous is a and next c; with a selected, previous is null.
        state.value.previewLocalFiles.forEachIndexed { index, value ->
            if (value == state.value.previewLocalFile) {
                previous =
                    if (index == 0) null else state.value.previewLocalFiles[index - 1]
                next =
                    if (state.value.previewLocalFiles.size > index + 1) state.value.previewLocalFiles[index + 1] else null
            }
        }

        mutableState.update { it.copy(previousPreviewPhoto = previous, nextPreviewPhoto = next) }
    }

    /**
     * The flags are reset first, then the camera is closed, then the jobs are cancelled.
     */
    private fun stopCameraJobs() {
        mutableState.update {
            it.copy(
                previewCameraReady = false,
                showPhotoCamera = false,
                cameraOpened = false
            )
        }
        Camera.closeCamera()
        cameraJobs.forEach { job -> job.cancel() }
    }

    /**
     * Loads the full check-in and builds the data for its printed summary, shaped by the type of
     * the last device test. Returns null when the check-in or its creation time is missing.
     */
    private suspend fun getCheckInPrintData(checkIn: CheckIn): PrintInfoModel? = coroutineScope {
        var printData: PrintInfoModel? = null
        val checkin = checkinsRepository.getCheckinById(checkIn.id) ?: return@coroutineScope printData
        val instantCreatedOn = checkin.createdOn ?: return@coroutineScope printData

        // The creation time is shown in the system time zone. Hour and minute are not zero-padded,
        // so 14:05 reads as "14:5".
        val date = instantCreatedOn.toLocalDateTime(TimeZone.currentSystemDefault())
        val createdOn = "${date.date} - ${date.hour}:${date.minute}"


        // Get last test info
        val lastTest = checkin.tests.lastOrNull()

        // The status link is fetched for every print; it becomes the report's QR target.
        val ticketUrl = checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)
        // All repair lines linked to this check-in, paged in 50s.
        val repairsItems = getAllCheckinRepairs(checkin.id)

        // The last test's type decides the device block. The customer and contact come from the
        // ticket first, then the selection, except in the last branch.
        printData = when (lastTest) {
            is DeviceTest.Manual -> {
                // For Manual test: create deviceBasicInfo with brand, model, color and device id from Manual test
                PrintInfoModel(
                    id = checkin.uuid.uppercase(),
                    date = "$createdOn",
                    customer = state.value.ticket.customer ?: state.value.selectedCustomer,
                    contact = state.value.ticket.contact ?: state.value.selectedContact,
                    store = state.value.store,
                    issues = lastTest.deviceIssues?.split(",") ?: listOf(),
                    repairs = repairsItems,
                    assetLocation = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = lastTest.deviceBatteryRange?.replace("%", "") ?: "",
                    taxPercent = state.value.actualTax ?: 0.0,
                    untested = (checkin.form?.canYouTestTheDevice != true).toString(),
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    comments = lastTest.comments ?: "",
                    url = ticketUrl,
                    basicInfo = DeviceBasicInfo(
                        brand = lastTest.deviceBrand,
                        modelName = lastTest.deviceModel.orEmpty(),
                        imei = lastTest.deviceId,
                        serialNumber = lastTest.deviceId,
                        enclosureColor = lastTest.deviceColor
                    )
                )
            }
            is DeviceTest.IOS -> {
                // The four problem lists come from internal, external, manual and battery
                // diagnostics, each read together with the device's capabilities, then merged by
                // getDeviceIssues.
                val iosTest = lastTest

                // Get all hardware problems from different types of tests
                val internalProblemsList = utilRepository.getDeviceInternalHardwareProblems(
                    iosTest.deviceInternalDiagnosticsInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                val externalProblemsList = utilRepository.getDeviceExternalHardwareProblems(
                    iosTest.deviceExternalDiagnosticsInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                val manualTestsProblemsList = utilRepository.getDeviceManualTestHardwareProblems(
                    iosTest.deviceManualDiagnosticsInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                val batteryProblemsList = utilRepository.getBatteryHardwareProblems(
                    iosTest.deviceBatteryStatusInfo,
                    iosTest.deviceCapabilitiesInfo
                )

                val deviceSummary = IosDeviceSummary(
                    internalHardwareProblems = internalProblemsList,
                    manualTestsProblems = manualTestsProblemsList,
                    externalHardwareProblems = externalProblemsList,
                    batteryProblems = batteryProblemsList
                )

                // Handle potential null values
                val batteryHealthStatus = lastTest.deviceBatteryStatusInfo.batteryHealth?.toString() ?: ""

                // Missing brand, model or colour print as "-", and colour underscores become
                // spaces, so "SPACE_GRAY" prints as "SPACE GRAY". Untested and comments keep
                // PrintInfoModel's defaults.
                PrintInfoModel(
                    id = checkin.uuid.uppercase(),
                    date = "$createdOn",
                    customer = state.value.ticket.customer ?: state.value.selectedCustomer,
                    contact = state.value.ticket.contact ?: state.value.selectedContact,
                    store = state.value.store,
                    issues = utilRepository.getDeviceIssues(
                        internalHardwareProblems = deviceSummary.internalHardwareProblems,
                        manualTestsProblems = deviceSummary.manualTestsProblems,
                        externalHardwareProblems = deviceSummary.externalHardwareProblems,
                        batteryProblems = deviceSummary.batteryProblems
                    ),
                    repairs = repairsItems,
                    assetLocation = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = batteryHealthStatus,
                    taxPercent = state.value.actualTax ?: 0.0,
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    url = ticketUrl,
                    basicInfo = DeviceBasicInfo(
                        brand = lastTest.deviceBasicInfo.brand ?: "-",
                        modelName = lastTest.deviceBasicInfo.modelName ?: "-",
                        imei = lastTest.deviceBasicInfo.imei,
                        serialNumber = lastTest.deviceBasicInfo.serialNumber,
                        enclosureColor = lastTest.deviceBasicInfo.enclosureColor?.replace("_", " ") ?: "-"
                    )
                )
            }
            is DeviceTest.Android -> {
                // Same problem gathering as iOS, using the Android test's diagnostics.
                val androidTest = lastTest

                // Get all hardware problems from different types of tests
                val internalProblemsList = utilRepository.getDeviceInternalHardwareProblems(
                    androidTest.deviceInternalDiagnosticsInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                val externalProblemsList = utilRepository.getDeviceExternalHardwareProblems(
                    androidTest.deviceExternalDiagnosticsInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                val manualTestsProblemsList = utilRepository.getDeviceManualTestHardwareProblems(
                    androidTest.deviceManualDiagnosticsInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                val batteryProblemsList = utilRepository.getBatteryHardwareProblems(
                    androidTest.deviceBatteryStatusInfo,
                    androidTest.deviceCapabilitiesInfo
                )

                val deviceSummary = AndroidDeviceSummary(
                    internalHardwareProblems = internalProblemsList,
                    manualTestsProblems = manualTestsProblemsList,
                    externalHardwareProblems = externalProblemsList,
                    batteryProblems = batteryProblemsList
                )

                // Handle potential null values
                val batteryHealthStatus =
                    AndroidBatteryHealth.displayName(lastTest.deviceBatteryStatusInfo.batteryHealth ?: 0).uppercase()

                // isAndroid is set only here. Colour is taken from the Android color field without
                // underscore replacement.
                PrintInfoModel(
                    id = checkin.uuid.uppercase(),
                    date = "$createdOn",
                    customer = state.value.ticket.customer ?: state.value.selectedCustomer,
                    contact = state.value.ticket.contact ?: state.value.selectedContact,
                    store = state.value.store,
                    issues = utilRepository.getDeviceIssues(
                        internalHardwareProblems = deviceSummary.internalHardwareProblems,
                        manualTestsProblems = deviceSummary.manualTestsProblems,
                        externalHardwareProblems = deviceSummary.externalHardwareProblems,
                        batteryProblems = deviceSummary.batteryProblems
                    ),
                    repairs = repairsItems,
                    assetLocation = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = batteryHealthStatus,
                    taxPercent = state.value.actualTax ?: 0.0,
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    url = ticketUrl,
                    isAndroid = true,
                    basicInfo = DeviceBasicInfo(
                        brand = lastTest.deviceBasicInfo.brand ?: "-",
                        modelName = lastTest.deviceBasicInfo.modelName ?: "-",
                        imei = lastTest.deviceBasicInfo.imei,
                        serialNumber = lastTest.deviceBasicInfo.serialNumber,
                        enclosureColor = lastTest.deviceBasicInfo.color ?: "-"
                    )
                )
            }
            else -> {
                // No device test of a known type: print without device info
                PrintInfoModel(
                    id = checkin.uuid.uppercase(),
                    date = "$createdOn",
                    customer = state.value.selectedCustomer,
                    contact = state.value.selectedContact,
                    store = state.value.store,
                    issues = listOf(),
                    repairs = repairsItems,
                    assetLocation = checkin.form?.location ?: "",
                    password = checkin.form?.password ?: "",
                    batteryHealth = "",
                    taxPercent = state.value.actualTax ?: 0.0,
                    untested = (checkin.form?.canYouTestTheDevice != true).toString(),
                    accessories = checkin.form?.accessoriesLeft ?: "",
                    comments = "",
                    url = ticketUrl
                )
            }
        }



        return@coroutineScope printData

    }

    /**
     * The receipt data is built by buildTicketPrintData inside a coroutineScope, so it completes
     * before printing.
     */
    private suspend fun getTicketPrintData(): PrintTicketInfo = coroutineScope {
        buildTicketPrintData()
    }

    /* --------------------------------------------------------------------------------------------------------- */
    fun onAddNewTest(checkin: CheckIn) {
        // A check-in with no tests counts as MANUAL. A manual last test maps by brand: "Apple" in
        // any case gives IOS, and any other brand or none gives ANDROID. With no tests the type
        // stays MANUAL.
        screenModelScope.launchDefault {
            val currentState = state.value
            // No previous test means a manual test; a manual test is mapped to a platform by its brand
            val testType = checkin.tests.lastOrNull()?.testType ?: DeviceTestTypes.MANUAL
            // The when has no else, so DeviceTestTypes has exactly IOS, ANDROID and MANUAL, and
            // adding a value must be handled here.
            val type = when (testType) {
                DeviceTestTypes.IOS, DeviceTestTypes.ANDROID -> testType
                DeviceTestTypes.MANUAL -> {
                    val type = when (val last = checkin.tests.lastOrNull()){
                        is DeviceTest.IOS -> testType
                        is DeviceTest.Android -> testType
                        is DeviceTest.Manual -> {
                            if(last.deviceBrand?.lowercase() == "apple")
                                DeviceTestTypes.IOS
                            else
                                DeviceTestTypes.ANDROID
                        }
                        null -> testType
                    }
                    type
                }
            }

            // The event's testType keeps the check-in's own IOS or ANDROID type, and a MANUAL
            // check-in takes the type worked out above.
            eventsMutableFlow.emit(Events.OnDeviceConnection(
                ticket = currentState.ticket,
                checkIn = checkin.copy(testType = type),
                testType = when(checkin.testType){
                    DeviceTestTypes.IOS, DeviceTestTypes.ANDROID -> checkin.testType
                    DeviceTestTypes.MANUAL -> type
                },
                deviceType = checkin.deviceType))
        }
    }

    fun onViewTests(checkin: CheckIn) {
        // The check-in is reloaded so the tests screen gets its full data. The fresh copy replaces
        // the one in the list read at the start, and a null reload emits nothing.
        screenModelScope.launchDefault {
            val currentState = state.value
            checkinsRepository.getCheckinById(checkin.id)?.let {
                mutableState.update { state ->
                    val newCheckins = currentState.checkins.map { item: CheckIn ->
                        if (item.id == checkin.id) it else item
                    }
                    state.copy(checkins = newCheckins)
                }
                eventsMutableFlow.emit(Events.OnViewTests(
                    ticket = currentState.ticket,
                    checkIn = it))
            }
        }
    }

    fun onViewCheckinTest(checkin: CheckIn, test: DeviceTest) {
        // Opens one test with the check-in as it is in the list, without reloading.
        screenModelScope.launchDefault {
            val currentState = state.value
            eventsMutableFlow.emit(Events.OnViewTest(
                ticket = currentState.ticket,
                checkIn = checkin,
                test = test))
        }
    }

    fun onViewCheckinForm(checkin: CheckIn) {
        // Opens the check-in form with the check-in as it is in the list.
        screenModelScope.launchDefault {
            val currentState = state.value
            eventsMutableFlow.emit(Events.OnViewCheckinForm(
                ticket = currentState.ticket,
                checkIn = checkin))
        }
    }

    /**
     * Moving back, or staying on the same step, always fetches. Moving forward fetches only while
     * more data is flagged: step 3 from step 2 with the flag off does nothing.
     */
    fun onFetchMoreHashtags(step: Int) {
        if(step > state.value.hashtagsStep){
            if(state.value.hashtagsFetchMoreData)
                fetchHashtagsData(step)
        }else
            fetchHashtagsData(step)
    }

    fun onActivityFeedHashtag(hashtag: String) {
        // Selecting the active hashtag again clears the filter
        mutableState.update {
            it.copy(activityFeedQuery = if(hashtag == state.value.activityFeedQuery) "" else hashtag)
        }
        // The feed reloads from the start with the new or cleared filter.
        fetchActivityFeed(0)
    }

    /**
     * Marks every photo of the entry for deletion and remembers the entry itself along with its
     * date for the dialog.
     */
    fun onRemovePhotoComment(activityFeed: TicketActivityFeed.Photo){
        mutableState.update { it.copy(
            showDeletePhotoModal = true,
            checkInPhotosCommentDelete = activityFeed.photos,
            checkInPhotoUploadDate = activityFeed.createdOn,
            activityFeedItemDelete = activityFeed
        )}
    }

/**
 * Screen model of the ticket summary. These members handle deleting and downloading
 * ticket photos and update the screen state for them.
 */
    fun onShowDeletePhotoModal(file: CheckInFile, activityFeed: TicketActivityFeed.Photo) {
        // Marks only the chosen photo; the entry's date is shown in the dialog.
        mutableState.update {
            it.copy(
                showDeletePhotoModal = true,
                checkInPhotosCommentDelete = listOf(file),
                checkInPhotoUploadDate = activityFeed.createdOn
            )
        }
    }

    fun onCloseDeletePhotoModal() {
        // The date resets to now so a stale photo date isn't kept for the next dialog.
        mutableState.update {
            it.copy(
                showDeletePhotoModal = false,
                checkInPhotoUploadDate = Clock.System.now()
            )
        }
    }

    fun onDeletePhotoComment() {
        // The marked files are deleted one at a time, in order, then the dialog closes and the
        // feed reloads from the start.
        screenModelScope.launchDefault {
            mutableState.update { it.copy(feedLoading = true) }
            state.value.checkInPhotosCommentDelete.forEach { deleteFile ->
                checkinsRepository.deleteTicketPhotoFile(deleteFile.id)
            }
            mutableState.update {
                it.copy(
                    showDeletePhotoModal = false,
                    checkInPhotosCommentDelete = emptyList(),
                    checkInPhotoUploadDate = Clock.System.now()
                )
            }
            fetchActivityFeed(0)
        }
    }

    fun onDownloadPhotoFile(destinationPath: String) {
        // ".png" is appended unless the path already contains it anywhere.
        var finalDestinationPath = destinationPath
        if (!finalDestinationPath.contains(".png")) {
            finalDestinationPath += ".png"
        }
        screenModelScope.launchDefault {
            // With no batch queued, the single chosen file is saved under its remote name with
            // "desktop/" in front. No chosen file gives "", which downloadFile ignores.
            if (state.value.localFilesToDownload.isEmpty()) {
                val fileName = if (state.value.localFileToDownload?.fileName.isNullOrBlank()) {
                    ""
                } else {
                    "desktop/" + (state.value.localFileToDownload?.fileName ?: "")
                }
                downloadFile(finalDestinationPath, fileName)
                mutableState.update { it.copy(localFileToDownload = null) }
            } else {
                // The default name built from the ticket uuid and the photo date is used to tell
                // whether the user picked their own name.
                val defaultFileName = "Ticket Photo " + state.value.ticket.uuid.uppercase(Locale.ROOT) + " " +
                    state.value.checkInPhotoUploadDate.formatShortV3() + " at " +
                    state.value.checkInPhotoUploadDate.formatTime().replace(":", ".") + ".png"
                // With a chosen "/home/u/photos.png" and remote png files, the files save as
                // photos(1).png, photos(2).png and so on in /home/u. On Windows only the file name
                // is passed, with no folder.
                state.value.localFilesToDownload.forEachIndexed { index, localFile ->
                    // Each file gets the chosen name, or the default ticket photo name, with a running number
                    var fileName = if (destinationPath.substringBeforeLast("/") != defaultFileName &&
                        destinationPath.substringBeforeLast("/").isNotEmpty()
                    ) {
                        val extension = localFile.fileName.substringAfterLast(".")
                        destinationPath.substringAfterLast("/").substringBeforeLast(".") + "(" + (index + 1) + ")." + extension
                    } else {
                        "Ticket Photo " + state.value.ticket.uuid.uppercase(Locale.ROOT) + " " +
                            state.value.checkInPhotoUploadDate.formatShortV3() + " at " +
                            state.value.checkInPhotoUploadDate.formatTime().replace(":", ".") + "(" + (index + 1) + ").png"
                    }
                    if (!fileName.contains(".png")) {
                        fileName += ".png"
                    }
                    val finalPath = if (Environment.os == OS.WINDOWS) {
                        fileName
                    } else {
                        destinationPath.substringBeforeLast("/") + "/" + fileName
                    }
                    downloadFile(finalPath, "desktop/" + localFile.fileName)
                }
                // The batch is cleared after every file was attempted.
                mutableState.update { it.copy(localFilesToDownload = emptyList()) }
            }
        }
    }

    fun selectPhotoFileDownload(value: LocalDeviceCheckInFile, activityFeedId: Int?) {
        launchDefault(screenModelScope) {
            // The notice goes out in its own coroutine, while the state below changes at once.
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.preparing_photos_download.localized(),
                    message = MR.strings.preparing_photos_wait.localized(),
                    type = NotificationType.SUCCESS
                )
            )
        }
        mutableState.update {
            it.copy(localFileToDownload = value.ticketFile, showDownloadDialog = true)
        }

        // When a feed entry id is given and found, its date is used for the file name.
        activityFeedId?.let {
            state.value.activityFeeds.firstOrNull { feed -> feed.id == it }?.let { feed ->
                mutableState.update {
                    it.copy(checkInPhotoUploadDate = feed.createdOn)
                }
            }
        }
    }

    fun selectActivityPhotoFileDownload(photoFile: CheckInFile) {
        // Same notice as above; the photo's own upload date names the file.
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.preparing_photos_download.localized(),
                    message = MR.strings.preparing_photos_wait.localized(),
                    type = NotificationType.SUCCESS
                )
            )
        }
        mutableState.update {
            it.copy(
                checkInPhotoUploadDate = photoFile.uploadDate,
                localFileToDownload = photoFile,
                showDownloadDialog = true
            )
        }
    }

    fun hidePreviewPhotos() {
        // Closing resets the preview date to now and drops the list and selection.
        mutableState.update {
            it.copy(
                previewLocalFiles = emptyList(),
                previewPhotoUploadDate = Clock.System.now(),
                previewLocalFile = null,
                showPreviewPhotoModal = false
            )
        }
    }

    /**
     * Moves to the neighbour worked out last time, then works out the new neighbours. At the last
     * photo the next one is null, so moving forward clears the selection.
     */
    fun onChangePreviewPhoto(isNextPhoto: Boolean) {
        mutableState.update {
            it.copy(previewLocalFile = if (isNextPhoto) state.value.nextPreviewPhoto else state.value.previousPreviewPhoto)
        }
        previewPhotosModalControl()

    }

    fun downloadAllPhotosComment(activityFeedId: Int) {
        // Queues every photo of the entry; onDownloadPhotoFile then takes its multi-file path.
        state.value.activityFeeds.firstOrNull { it.id == activityFeedId }?.let { activityFeed ->
            activityFeed as TicketActivityFeed.Photo
            mutableState.update {
                it.copy(localFilesToDownload = activityFeed.photos, showDownloadDialog = true)
            }
        }
    }

    /**
     * A file leaves both the pending feed list and the snaps only when path and name both match.
     */
    fun onRemoveLocalFile(file: LocalDeviceCheckInFile) {
        val localFilesUpdated = state.value.localFilesActivityFeed.filterNot {
            it.filePath == file.filePath && it.fileName == file.fileName
        }
        val snapPhotosUpdated = state.value.snappedPhotos.filterNot {
            it.filePath == file.filePath && it.fileName == file.fileName
        }
        mutableState.update {
            it.copy(localFilesActivityFeed = localFilesUpdated, snappedPhotos = snapPhotosUpdated)
        }
    }

    /**
     * Closes the download dialog and also empties the comment text and the pending files.
     */
    fun onClearFiles() {
        mutableState.update {
            it.copy(showDownloadDialog = false, activityComment = "", localFilesActivityFeed = emptyList())
        }
    }

    fun onBrowseTicketStatus() {
        screenModelScope.launchDefault {
            // A fresh status link is fetched and opened in the system browser through AWT Desktop.
            Desktop.getDesktop().browse(URI(checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)))
        }
    }

    fun showInvalidTaxNotification() {
        // Shows the invalid tax notice; no state changes.
        screenModelScope.launchDefault {
            eventsMutableFlow.emit(
                Events.Notification(
                    MR.strings.tax_not_valid.localized(),
                    MR.strings.tax_suggestion.localized(),
                    NotificationType.ERROR,
                ),
            )
        }
    }

    // Pages through the results until a page shorter than the limit comes back.
    private suspend fun getAllCheckinRepairs(checkinId: Int): List<TicketInventoryItem> = coroutineScope {
        val repairs: MutableList<TicketInventoryItem> = arrayListOf()

        var offset = 0
        val limit = 50
        // Stops after the first page shorter than 50. 120 rows take calls of 50, 50 and 20, while
        // exactly 100 take 50, 50 and an empty third call.
        do {
            val response = checkinsRepository.getCheckinRepairs(
                checkinId = checkinId,
                offset = offset,
                limit = limit,
            )
            repairs.addAll(response)
            offset += response.size
        } while (response.size >= limit)

        repairs
    }

    /**
     * Same paging as getAllCheckinRepairs, over all repair lines of the current ticket.
     */
    internal suspend fun getAllTicketRepairs(): List<TicketInventoryItem> = coroutineScope {
        val repairs = arrayListOf<TicketInventoryItem>()

        var offset = 0
        val limit = 50
        do {
            val response = checkinsRepository.getTicketRepairs(
                ticketId = state.value.ticket.id,
                offset = offset,
                limit = limit,
            )
            repairs.addAll(response)
            offset += response.size
        } while (response.size >= limit)

        repairs
    }

    /**
     * Same paging again, collecting every check-in of the current ticket.
     */
    internal suspend fun getAllTicketCheckins(): List<CheckIn> = coroutineScope {
        val checkins: MutableList<CheckIn> = arrayListOf()

        var offset = 0
        val limit = 50
        do {
            val response = checkinsRepository.getTicketCheckins(
                ticketId = state.value.ticket.id,
                offset = offset,
                limit = limit,
            )
            checkins.addAll(response)
            offset += response.size
        } while (response.size >= limit)

        checkins
    }

    /**
     * Offset is step × hashtagsLimit, so step 2 with limit 10 starts at 20. A page replaces the
     * shown hashtags rather than adding to them.
     */
    internal fun fetchHashtagsData(step: Int) {
        screenModelScope.launchDefault {
            val hashtags = checkinsRepository.getTicketHashtags(
                ticketId = state.value.ticket.id,
                offset = step * state.value.hashtagsLimit,
                limit = state.value.hashtagsLimit,
            )
            if (hashtags.isNotEmpty()) {
                mutableState.update {
                    // A full page keeps fetching on; a short page turns it off.
                    it.copy(
                        hashtags = hashtags,
                        hashtagsFetchMoreData = hashtags.size >= state.value.hashtagsLimit,
                        hashtagsStep = step,
                    )
                }
            } else {
                // An empty page keeps the current hashtags and step and turns fetching off.
                mutableState.update {
                    it.copy(hashtagsFetchMoreData = false)
                }
            }
        }
    }

    internal fun getTotalHashtags() {
        screenModelScope.launchDefault {
            // Stores the ticket's total hashtag count for the pager.
            val totals = checkinsRepository.getTotalHashtags(state.value.ticket.id)
            mutableState.update { it.copy(totalHashtags = totals) }
        }
    }

    /**
     * Downloads into the temp folder under fileName and returns the repository's string result.
     */
    private suspend fun downloadFileFromUrl(url: String, fileName: String): String {
        return coroutineScope {
            checkinsRepository.downloadTicketPhoto(url, Resources.temp, fileName)
        }
    }

    /**
     * A blank name does nothing. Any Throwable while copying leaves the result at 0, and that
     * value is still reported through notifyDownloadResult.
     */
    private fun downloadFile(destinationPath: String, fileName: String) {
        if (fileName.isBlank()) return
        var result = 0

        try
        {
            result = FileDownloader.saveFileFromResources(Resources.temp, destinationPath, fileName)
        } catch (e: Throwable) {
            // a failed save leaves the result at 0
        }
        screenModelScope.launchDefault {
            notifyDownloadResult(result)
        }
    }

    fun setMethodType(
        value: PaymentTypes,
        amount: Double,
        totalPayment: Double,
        refundLimit: Double
    ) {
        handleBalance(amount, totalPayment, refundLimit)
        // Stores the chosen payment method after the balance check above.
        mutableState.update { it.copy(paymentMethodSelected = value ) }
    }

    fun onPay(transactionId: Int?, amount: Double, note: String, isSharing: Boolean = false) {
        // The state is read before either coroutine starts, so onPay2 gets the values from before
        // paying is set.
        val state = state.value
        screenModelScope.launchDefault {
            mutableState.update { it.copy(paying = true, isSharing = isSharing) }
        }
        // The flag update and the payment run as separate coroutines, with no fixed order between
        // them.
        screenModelScope.launchDefault {
            onPay2(state, amount, note, transactionId)
        }
    }

    fun handleSendPaymentLink(value: Boolean, origin: DigitalTicketOrigin? = null) {
        // Opening prefills e-mail, phone code (default "1") and number from the selected customer,
        // overwriting earlier edits.
        if (value) mutableState.update {
            it.copy(
                selectedEmail = it.selectedCustomer?.email ?: "",
                selectedPhoneCode = it.selectedCustomer?.phoneCode ?: "1",
                selectedPhoneNumber = it.selectedCustomer?.phoneNumber ?: ""
            )
        }
        // The origin decides, in onSendDigitalTicket, whether the send counts as sharing or as a
        // checkout session.
        mutableState.update { it.copy(showSendDigitalTicketLink = value, sendDigitalTicketOrigin = origin) }
    }

    fun handleSendPaymentLinkConfirmation(value: Boolean) {
        mutableState.update { it.copy(showSendLinkConfirmation = value) }
        // Closing the confirmation ends sharing mode; in every case the contact fields are
        // refilled from the selected customer.
        if (!value) mutableState.update { it.copy(isSharing = false) }
        mutableState.update {
            it.copy(
                selectedEmail = it.selectedCustomer?.email ?: "",
                selectedPhoneCode = state.value.selectedCustomer?.phoneCode ?: "1",
                selectedPhoneNumber = it.selectedCustomer?.phoneNumber ?: ""
            )
        }
    }

    fun handleCancelTicketModal(value: Boolean) {
        mutableState.update { it.copy(showCancelTicketModal = value) }
    }

    fun setSelectedEmail(value: String) {
        mutableState.update { currentState ->
            currentState.copy(
                selectedEmail = value
            )
        }
    }

    fun setSelectedPhoneCode(value: String) {
        mutableState.update { currentState ->
            currentState.copy(
                selectedPhoneCode = value
            )
        }
    }

    fun setSelectedPhoneNumber(value: String) {
        mutableState.update { currentState ->
            currentState.copy(
                selectedPhoneNumber = value
            )
        }
    }

    /**
     * Sending goes ahead only when the e-mail state is SUCCESS or NONE. The state is read first,
     * so closing the dialog below, which clears the origin, doesn't change what gets sent.
     */
    fun onSendDigitalTicket(url: String? = null) {
        //Only if it is a valid email.
        val currentState = state.value
        var isValidEmail = currentState.isValidEmail
        if (isValidEmail != ErrorStatus.SUCCESS && isValidEmail != ErrorStatus.NONE) return
        launchDefault(screenModelScope){
            checkinsRepository.sendDigitalTicket(
                storeId = currentState.store.id,
                email = currentState.selectedEmail,
                phoneCode = currentState.selectedPhoneCode,
                phoneNumber = currentState.selectedPhoneNumber,
                paymentType = currentState.paymentMethodSelected,
                isSharingDigitalTicket = currentState.sendDigitalTicketOrigin == DigitalTicketOrigin.SHARE,
                isCheckoutSession = currentState.sendDigitalTicketOrigin == DigitalTicketOrigin.SESSION,
                ticketUuid = currentState.ticket.uuid,
                url = url.orEmpty()
            )
            // The feed records who sent the link and to which e-mail and phone, after the send
            // returns.
            val newFeed = TicketActivityFeed.LinkShared(
                id = 0,
                storeId = currentState.store.id,
                sellerUserId = currentState.user.id,
                checkInTicketId = currentState.ticket.id,
                createdAt = Clock.System.now(),
                email = currentState.selectedEmail,
                phoneNumber = currentState.selectedPhoneNumber,
                phoneCode = currentState.selectedPhoneCode,
            )
            checkinsRepository.createTicketActivityFeed(newFeed)
            fetchActivityFeed(0)
        }
        // The dialogs close at once, before the send finishes.
        mutableState.update {
            it.copy(showSendDigitalTicketLink = false, showSendLinkConfirmation = false)
        }
        handleSendPaymentLink(false)
    }

    fun onHandleDiscount(value: Boolean, discountType: CheckinDiscountTypes) {
        mutableState.update {
            // Starts or ends discount editing and sets the discount type at the same time.
            it.copy(editingDiscount = value, discountType = discountType)
        }
    }

    fun setDiscountType(value: CheckinDiscountTypes) {
        mutableState.update {
            it.copy(discountType = value)
        }
    }

    /**
     * Treats value as a percent of the unrounded line subtotal: 10 on 250.00 gives 25.00. Null
     * counts as 0 for the result, but discountAmount is stored as given.
     */
    fun changeDiscountAmount(value: Double?): Double {
        val subTotalAmount = state.value.ticketInventoryItems.fold(0.0) { acc, item ->
            acc + item.unitPrice * item.quantity
        }
        // value is a percentage of the subtotal
        val discount : Double =
            subTotalAmount.times((value ?: 0.0).div(100) )
        mutableState.update {
            it.copy(discountAmount = value, discountSubtotal = discount )
        }
        return discount
    }

    /**
     * The discount is cleared in state first, so the screen updates before the save. Totals then
     * recompute and the ticket is saved with no discount.
     */
    fun removeDiscount() {
        val ticket = state.value.ticket
        mutableState.update {
            it.copy(
                ticket = it.ticket.copy(
                    discount = null,
                    discountType = CheckinDiscountTypes.NONE
                ),
                discountAmount = null,
                discountType = CheckinDiscountTypes.NONE,
                editingDiscount = false,
                discountEditionAmount = null
            )
        }
        launchDefault(screenModelScope) {
            getTicketTotals()
            checkinsRepository.updateCheckinTicketDiscount(
                id = ticket.id,
                discountType = CheckinDiscountTypes.NONE,
                discount = null
            )
        }
    }

    /**
     * Restores the ticket's saved discount and type and drops the edit text.
     */
    fun cancelDiscountEdition() {
        val savedTicketDiscount = state.value.ticket.discount
        val savedTicketDiscountType = state.value.ticket.discountType
        mutableState.update {
            it.copy(
                editingDiscount = false,
                discountAmount = savedTicketDiscount,
                discountType = savedTicketDiscountType,
                discountEditionAmount = null
            )
        }
        getTicketTotals()
    }

    fun saveDiscount() {
        // The coroutine works on the state as it was when the save was requested
        val state = this.state.value
        // Totals start recomputing from the snapshot's values while the cap below is applied.
        screenModelScope.launchDefault {
            getTicketTotals()

            when (state.discountType) {
                CheckinDiscountTypes.NONE -> {}

                CheckinDiscountTypes.PERCENT -> {
                    // A percent above 100 is capped: 150 is saved as 100. A null amount stays
                    // null.
                    val discountAmount =
                        if (state.discountAmount ?: 0.0 > 100) 100.0 else state.discountAmount
                    // Turns the capped percent into money for discountSubtotal.
                    val discount = changeDiscountAmount(discountAmount)

                    mutableState.update { currentState ->
                        currentState.copy(discountAmount = discountAmount, discountSubtotal = discount)
                    }

                    checkinsRepository.updateCheckinTicketDiscount(
                        id = state.ticket.id,
                        discountType = CheckinDiscountTypes.PERCENT,
                        discount = discountAmount,
                    )

                    mutableState.update { currentState ->
                        currentState.copy(
                            ticket = currentState.ticket.copy(
                                discountAmount = discountAmount,
                                discountType = CheckinDiscountTypes.PERCENT,
                            ),
                            loading = false
                        )
                    }
                    getTicketTotals()
                }

                CheckinDiscountTypes.AMOUNT -> {
                    // itemSubtotal comes from the snapshot; with 80.00 of lines, an entered 100.00
                    // is saved as 80.00.
                    val itemSubtotal = state.itemSubtotal
                    // A fixed discount can't exceed the item subtotal
                    val discountAmount =
                        if (state.discountAmount ?: 0.0 > itemSubtotal) itemSubtotal else state.discountAmount

                    mutableState.update { currentState ->
                        currentState.copy(discountAmount = discountAmount, discountSubtotal = discountAmount ?: 0.0)
                    }

                    checkinsRepository.updateCheckinTicketDiscount(
                        id = state.ticket.id,
                        discountType = CheckinDiscountTypes.AMOUNT,
                        discount = discountAmount,
                    )

                    mutableState.update { currentState ->
                        currentState.copy(
                            ticket = currentState.ticket.copy(
                                discountAmount = discountAmount,
                                discountType = CheckinDiscountTypes.AMOUNT
                            ),
                            loading = false
                        )
                    }
                    // Recomputed after the saved amount is in state, so the totals use the capped
                    // value.
                    getTicketTotals()
                }
            }
        }
    }

    fun setStripeAccountModal(value: Boolean){
        val state = this.state.value
        // Opening waits for the account status and only then shows the dialog; closing is
        // immediate.
        if (value) {
            screenModelScope.launchDefault {
                val response = paymentsRepository.getStripeAccountStatus(
                    storeId = state.store.id,
                    organizationId = state.store.organizationId
                )
                mutableState.update { currentState ->
                    currentState.copy(
                        loading = false,
                        stripeStatus = response.stripeStatus,
                        showCreateStripeAccountModal = true,
                        stripeAccountId = response.accountId
                    )
                }
            }
        } else {
            mutableState.update { currentState -> currentState.copy(showCreateStripeAccountModal = value) }
        }
    }

    fun createStripeAccount(){
        val state = this.state.value
        // The dialog closes at once; the onboarding link, when non-blank, opens in the browser
        // once it arrives.
        screenModelScope.launchDefault {
            val link = paymentsRepository.createStripeAccount(
                storeId = state.store.id,
                organizationId = state.store.organizationId
            )
            // Open the onboarding link in the system browser
            if (link != null && !link.isBlank()) {
                val desktop = Desktop.getDesktop()
                desktop.browse(URI(link))
            }
        }
        mutableState.update { currentState ->
            currentState.copy(showCreateStripeAccountModal = false)
        }
    }

    fun createStripeAccountLink() {
        val state = state.value
        // A blank link opens nothing. loading is cleared at once, without waiting for the request.
        screenModelScope.launchDefault {
            val url =
                paymentsRepository.createStripeAccountLink(
                    storeId = state.store.id,
                    organizationId = state.store.organizationId,
                )
            if (url.isNotBlank()) {
                Desktop.getDesktop().browse(URI(url))
            }
        }
        mutableState.update {
            it.copy(
                loading = false,
            )
        }
    }

    fun openStripeDashboard() {
        val state = state.value
        screenModelScope.launchDefault {
            // Any failure, such as a desktop without browse support, is swallowed by runCatching.
            runCatching {
                val url = "https://dashboard.stripe.com/${state.stripeAccountId}"

                Desktop.getDesktop().browse(URI(url))
            }
        }
        mutableState.update {
            it.copy(
                loading = false,
            )
        }
    }

    fun handleBalance(
        value: Double,
        totalPayment: Double,
        refundLimit: Double,
    ) {
        // Payment methods compare against totalPayment and refund methods against refundLimit,
        // both rounded to cents. With 100.00 due, entering 120 shows the error and a balance of
        // -20.00.
        val paymentMethodSelected = state.value.paymentMethodSelected
        when (paymentMethodSelected) {
            PaymentTypes.CASH,
            PaymentTypes.CARD,
            PaymentTypes.PAYPAL,
            PaymentTypes.LINK,
            PaymentTypes.TRANSFER,
            PaymentTypes.CHECK,
            PaymentTypes.OTHER,
            -> {
                val roundedTransactions = roundTo2Decimals(value)
                val roundedBalance = roundTo2Decimals(totalPayment)

                val balance = roundedBalance - roundedTransactions
                mutableState.update {
                    it.copy(
                        showPaymentError = roundedTransactions > roundedBalance,
                        paymentBalanceDue = balance,
                        paymentError = AR.strings.the_amount_exceeds_the_balance_due_of_the_invoice.localized(),
                        terminalAmount = roundedTransactions,
                    )
                }
            }
            PaymentTypes.CASH_REFUND,
            PaymentTypes.CARD_REFUND,
            PaymentTypes.PAYPAL_REFUND,
            PaymentTypes.LINK_REFUND,
            PaymentTypes.TRANSFER_REFUND,
            PaymentTypes.CHECK_REFUND,
            PaymentTypes.OTHER_REFUND,
            -> {
                val roundedTransactions = roundTo2Decimals(value)
                val roundedBalance = roundTo2Decimals(refundLimit)

                val balance = roundedBalance - roundedTransactions
                mutableState.update {
                    it.copy(
                        showPaymentError = roundedTransactions > roundedBalance,
                        paymentBalanceDue = balance,
                        paymentError = AR.strings.the_amount_exceeds_the_balance_due_of_the_invoice.localized(),
                    )
                }
            }
        }
    }

    /**
     * Sums the amounts of the seven payment types and of the seven refund types, and returns the
     * two sums added together.
     */
    fun getTotalTransactions(): Double {
        val state = state.value
        val totalPayments =
            state.ticketTransactionItems
                .filter { transaction ->
                    transaction.type == PaymentTypes.CASH ||
                        transaction.type == PaymentTypes.CARD ||
                        transaction.type == PaymentTypes.PAYPAL ||
                        transaction.type == PaymentTypes.LINK ||
                        transaction.type == PaymentTypes.TRANSFER ||
                        transaction.type == PaymentTypes.CHECK ||
                        transaction.type == PaymentTypes.OTHER
                }.sumOf { it.amount }
        val totalRefunds =
            state.ticketTransactionItems
                .filter { transaction ->
                    transaction.type == PaymentTypes.CASH_REFUND ||
                        transaction.type == PaymentTypes.CARD_REFUND ||
                        transaction.type == PaymentTypes.PAYPAL_REFUND ||
                        transaction.type == PaymentTypes.LINK_REFUND ||
                        transaction.type == PaymentTypes.TRANSFER_REFUND ||
                        transaction.type == PaymentTypes.CHECK_REFUND ||
                        transaction.type == PaymentTypes.OTHER_REFUND
                }.sumOf { it.amount }
        return totalPayments + totalRefunds
    }

    /**
     * A non-null price opens the reader dialog and keeps the current terminal amount; null closes
     * it and clears the amount. Cancelling from the dialog is offered only for readers that aren't
     * Stripe readers.
     */
    fun handleTerminalPaymentModal(price: String?) {
        val terminalAmount = state.value?.terminalAmount
        mutableState.update {
            it.copy(
                showTerminalPaymentModal = price != null,
                terminalAmount = if (price != null) terminalAmount else null,
                allowCancelTerminal = state.value?.terminalReaderSelected?.osType != PaymentTerminalReaderOsTypes.STRIPE,
            )
        }
        if (price != null) {
            screenModelScope.launchDefault {
                // A Stripe reader that is busy with another payment shows the busy dialog in place
                // of the payment dialog; a free one gets a new payment intent.
                if (state.value?.terminalReaderSelected?.osType == PaymentTerminalReaderOsTypes.STRIPE) {
                    val isTerminalAvailable =
                        stripeTerminalAvailable(state.value?.terminalReaderSelected?.id!!)
                    if (isTerminalAvailable) {
                        createTerminalPaymentIntent(amount = terminalAmount!!)
                    } else {
                        handleTerminalBusyModal(show = true, showTerminalPaymentModal = false)
                    }
                } else {
                    // Other readers get the price as text through a ticket notification.
                    checkinsRepository.ticketNotify(
                        storeId = state.value.store.id,
                        ticketId = state.value?.ticket?.id!!,
                        price = price,
                    )
                }
            }
        } else {
            if (state.value?.terminalReaderSelected?.osType == PaymentTerminalReaderOsTypes.STRIPE) {
                // Only a Stripe reader gets its pending terminal action cancelled.
                cancelTerminalAction(state.value?.terminalReaderSelected?.id!!)
            }
        }
    }

    fun handleUploadPhotoModal(value: Boolean) {
        mutableState.update {
            it.copy(
                showUploadPhotoModal = value,
            )
        }
    }

    /**
     * Checks the store for another customer with this phone, skipping the selected customer's own
     * number, and stores the result in phoneNumberDuplicated.
     */
    suspend fun existingPhoneNumber(phoneCode: String, phoneNumber: String): Boolean {
        return coroutineScope {
            // The selected customer's own phone number never counts as a duplicate
            val existingCustomer = if (state.value.selectedCustomer?.phoneCode == phoneCode &&
                    state.value.selectedCustomer?.phoneNumber == phoneNumber
            ) {
                false
            } else {
                customerRepository.existsCustomerPhoneNumber(state.value.store.id, phoneCode, phoneNumber)
            }
            mutableState.update { it.copy(phoneNumberDuplicated = existingCustomer) }
            existingCustomer
        }
    }

    suspend fun existsCustomerEmail(email: String?): Boolean {
        return coroutineScope {
            // A null e-mail, or the selected customer's own, is never a duplicate. Otherwise a
            // non-null lookup result means another customer has it, and the answer is kept in
            // customerEmailDuplicated.
            val existingEmail = if (email == null || state.value.selectedCustomer?.email == email) {
                false
            } else {
                customerRepository.existsCustomerEmail(state.value.store.id, email) != null

            }
            mutableState.update { it.copy(customerEmailDuplicated = existingEmail) }
            existingEmail
        }
    }

    /**
     * Holds the discount edit box text; null means no edit is showing.
     */
    fun handleEditionDiscount(value: String?) {
        mutableState.update { it.copy(discountEditionAmount = value) }
    }

    fun onEmailError(value: ErrorStatus) {
        mutableState.update { it.copy(isValidEmail = value) }
    }

    fun handleTerminalReader(reader: PaymentTerminalReaderDB) {
        mutableState.update { it.copy(terminalReaderSelected = reader) }
    }

    fun onRetryPaymentIntent() {
        // Hides the busy dialog, shows the payment dialog again and requests a new intent for the
        // stored amount.
        launchDefault(screenModelScope) {
            handleTerminalBusyModal(false, true)
            createTerminalPaymentIntent(state.value.terminalAmount!!)
        }
    }

    /**
     * A null second argument keeps the payment dialog as it is.
     */
    fun handleTerminalBusyModal(show: Boolean, showTerminalPaymentModal: Boolean? = null) {
        val isShowModal = showTerminalPaymentModal ?: state.value.showTerminalPaymentModal

        mutableState.update {
            it.copy(
                showTerminalBusyModal = show,
                showTerminalPaymentModal = isShowModal
            )
        }
    }

    /**
     * Clears both duplicate flags, as when the customer form reopens.
     */
    fun resetInfoDuplicated() {
        mutableState.update {
            it.copy(
                phoneNumberDuplicated = false,
                customerEmailDuplicated = false
            )
        }
    }

    /**
     * The newest reader (highest id) is preselected; with none, the selection is null.
     */
    internal fun getTerminalReaders() {
        launchDefault(screenModelScope) {
            mutableState.update { it.copy(loadingTerminals = true) }
            val terminalReaders = paymentsRepository.getTerminalReaders(state.value.store.id)
            val sortedTerminalReaders = terminalReaders.sortedByDescending { it.id }
            mutableState.update {
                it.copy(
                    terminalReaders = sortedTerminalReaders,
                    terminalReaderSelected = if (sortedTerminalReaders.isEmpty()) null else sortedTerminalReaders.first(),
                    loadingTerminals = false
                )
            }
        }
    }

    private fun cancelTerminalAction(readerId: Int) {
        launchDefault(screenModelScope) {
            // Cancels what the reader is doing, for this store and organization.
            paymentsRepository.cancelReaderAction(readerId, state.value.store.id, state.value.store.organizationId)
        }
    }

    private fun createTerminalPaymentIntent(amount: Double) {
        launchDefault(screenModelScope) {
            // The intent id is stored for the declined handler. Cancelling is allowed only when
            // the reader's action type is "process_payment_intent".
            val result = paymentsRepository.createTerminalPayment(
                state.value.terminalReaderSelected!!.id,
                state.value.store.id,
                state.value.store.organizationId,
                state.value.ticket.id,
                amount
            )

            mutableState.update {
                it.copy(
                    terminalPaymentIntentId = result?.stripeData?.action?.paymentIntentId,
                    allowCancelTerminal = result?.stripeData?.action?.type == "process_payment_intent"
                )
            }

            // No intent could be created while the terminal modal is open: close the checkout flow,
            // report the error and release the reader
            if (result == null && state.value.showTerminalPaymentModal) {
                handleSendPaymentLink(false, DigitalTicketOrigin.CHECKOUT)
                handleCheckoutModal(false)
                handleTerminalPaymentModal(null)

                eventsMutableFlow.emit(
                    Events.Notification(
                        AR.strings.something_went_wrong_notification.localized(),
                        AR.strings.make_sure_terminal_connected.localized(),
                        NotificationType.ERROR
                    )
                )

                cancelTerminalAction(state.value.terminalReaderSelected!!.id)
            }
        }
    }

    /**
     * No status, or no action on the reader, counts as available. Otherwise the reader is free
     * unless its action status is "in_progress".
     */
    private suspend fun stripeTerminalAvailable(readerId: Int): Boolean = coroutineScope {
        val status = paymentsRepository.getStripeTerminal(readerId)
        if (status?.stripeData?.action == null) return@coroutineScope true

        status.stripeData?.action?.status != "in_progress"
    }

    internal fun onStripeTerminalDeclined() {
        launchDefault(screenModelScope) {
            // The failed payment is recorded only when an intent was created. The balance comes
            // from the repository, or 0.0 when it returns null.
            if (state.value.terminalPaymentIntentId != null)
                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.PaymentFailed(
                        id = 0,
                        store = state.value.store.id,
                        ticket = state.value.ticket.id,
                        timestamp = Clock.System.now(),
                        user = state.value.user.id,
                        payment = state.value.terminalAmount ?: 0.0,
                        paymentIntentId = state.value.terminalPaymentIntentId!!,
                        balance = checkinsRepository.getTicketBalanceDue(state.value.ticket.id) ?: 0.0
                    )
                )

            // The intent is cleared and every payment dialog closes before the feed reloads and
            // the failure notice shows.
            mutableState.update {
                it.copy(
                    showTerminalPaymentModal = false,
                    terminalPaymentIntentId = null
                )
            }
            handleCheckoutModal(false)
            handleTerminalBusyModal(show = false, showTerminalPaymentModal = false)
            fetchActivityFeed(0)

            eventsMutableFlow.emit(
                Events.Notification(
                    AR.strings.payment_failed.localized(),
                    AR.strings.please_try_again.localized(),
                    NotificationType.ERROR
                )
            )
        }
    }

/**
 * Every paged list starts at offset 0 with ITEMS_PER_PAGE as its limit. The Instant fields start
 * at DISTANT_PAST as a "no date yet" value. hashtagsFetchMoreData is the only fetch-more flag that
 * starts true.
 */
    // The event set is sealed, so a `when` over Events must handle every subtype listed here.
    sealed class Events {

        /**
         * Carries the ticket for the add check-in screen.
         */
        data class OnAddCheckIn(val ticket: CheckInTicket) : Events()

        data object OnBack : Events()

        /**
         * deviceType is passed on from the check-in unchanged.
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
         * Sent by updateStoreTax with the store carrying the new tax.
         */
        data class OnUpdateStore(val store: Store) : Events()

        /**
         * The type defaults to SUCCESS; errors and warnings pass it explicitly.
         */
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }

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
        val discountType: CheckinDiscountTypes = CheckinDiscountTypes.PERCENT,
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
        val isValidEmail: ErrorStatus = ErrorStatus.SUCCESS,
        val photoFiles: List<ActivityPhotoFile> = emptyList(),
        val terminalReaders: List<PaymentTerminalReaderDB> = emptyList(),
        val terminalReaderSelected: PaymentTerminalReaderDB? = null,
        val terminalAmount: Double? = null,
        val showTerminalBusyModal: Boolean = false,
        val loadingTerminals: Boolean = false,
        val terminalPaymentIntentId: String? = null,
        val allowCancelTerminal: Boolean = true,
        val customerEmailDuplicated: Boolean = false,
        val uploadSize: Int = 0,
    )

}

/**
 * The top-level extension lets code in this module use the protected flow through stateUpdates.
 * Inside the class the inherited member of the same name takes precedence, since Kotlin prefers
 * members over extensions.
 */
internal val TicketsSummaryScreenModel.mutableState get() = stateUpdates
