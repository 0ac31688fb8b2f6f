/*
 * Holds the state of the manual test form for one device of a check-in on a ticket, and turns what
 * is entered into a saved test. On creation it launches three concurrent jobs: one refreshes the
 * ticket, one loads the ticket details and one loads the brands for the check-in's device type,
 * which also clears loading. Edits come in through onFormChange, or through onRunImei, which fills
 * brand, model and colors from an IMEI lookup. Both paths end in validateForm, which sets
 * allowSaveTest. onFinishForm sends the test to the repository and, on success, emits OnBack with
 * the ticket holding the updated check-in. One-off messages travel through eventsFlow, while
 * everything the screen shows lives in State.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.device.DeviceBrand
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.gsm.client.DeviceGsmData
import com.ralrovio.gsm.client.GsmContentResponse
import com.ralrovio.gsm.client.GsmErrorResponse
import com.ralrovio.gsm.client.GsmV2ContentResponse
import com.ralrovio.gsm.client.ImeiVerification
import com.ralrovio.printers.Printers
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * The constructor arguments seed the initial State, and user, store, checkIn and ticket are not
 * kept as fields, so later code reads them back from state.value.
 */
class TicketsCheckinManualTestFormScreenModel(
    user: User,
    store: Store,
    checkIn: CheckIn,
    ticket: CheckInTicket,
    internal val checkinsRepository: CheckInRepository,
    internal val utilRepository: UtilRepository,
) : StateScreenModel<TicketsCheckinManualTestFormScreenModel.State>(
    State(
        ticket = ticket,
        user = user,
        store = store,
        checkIn = checkIn
    )
) {

    /**
     * Snapshot rendered by the screen, changed only through mutableState.update with copy. brands
     * and deviceModels are the full lists, while deviceFilterBrands and deviceFilterModels are the
     * views narrowed by filter text. allowSaveTest is recomputed only by validateForm.
     */
    data class State(
        val ticket: CheckInTicket,
        val user: User,
        val store: Store,
        val checkIn: CheckIn,
        val loading: Boolean = true,
        val qrCode: ImageBitmap? = null,
        val brands: List<DeviceBrand> = emptyList(),
        val manualTest: DeviceTest.Manual = DeviceTest.Manual().copy(
            deviceType = checkIn.deviceType, deviceColor = checkIn.form?.color
        ),
        val imeiVerified: ImeiVerification = ImeiVerification.NONE,
        val colors: List<String> = emptyList(),
        val allowSaveTest: Boolean = false,
        val saving: Boolean = false,
        val deviceModels: List<DeviceModel> = emptyList(),
        val deviceFilterModels: List<DeviceModel> = emptyList(),
        val deviceFilterBrands: List<DeviceBrand> = emptyList(),
    )

    /**
     * One-off signals for the screen, sent through eventsFlow rather than stored in State so that
     * each is handled once.
     */
    sealed class Events {
        data class OnBack(val ticket: CheckInTicket) : Events()
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }

    /**
     * Created with no replay and no buffer, so an event emitted while nothing collects eventsFlow
     * is dropped, and emit waits while a collector is still busy.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()


    /**
     * The three launches run concurrently with no set order. If getTicket returns null, the ticket
     * passed to the constructor is kept.
     */
    init {
        launchDefault(screenModelScope) {
            checkinsRepository.getTicket(ticket.id)?.let { pTicket ->
                mutableState.update {
                    it.copy(ticket = pTicket)
                }
            }
        }

        mutableState.update {
            it.copy(saving = false)
        }

        launchDefault(screenModelScope) {
            loadTicketDetails(ticket, this@TicketsCheckinManualTestFormScreenModel)
        }

        // loading stays true until the brands arrive, and both brand lists start equal so the
        // brand filter begins unfiltered.
        launchDefault(screenModelScope) {
            val brands = checkinsRepository.getBrandsByDeviceType(checkIn.deviceType)
            mutableState.update {
                it.copy(
                    loading = false,
                    brands = brands,
                    deviceFilterBrands = brands
                )
            }
        }
    }

    // Drops the last parenthesized part and any "Apple" text, then trims
    private fun processModelName(modelName: String): String {
        // Example: for "Apple iPhone 13 (A2633)", '(' is at 16 and ')' at 22, so removeRange(16,
        // 23) leaves "Apple iPhone 13 ". Removing "Apple" and trimming then gives "iPhone 13".
        // Since both indexes are last occurrences, only the final parenthesized part is removed.
        val leftBracketIndex = modelName.lastIndexOf('(')
        val rightBracketIndex = modelName.lastIndexOf(')')

        return if (leftBracketIndex != -1 && rightBracketIndex != -1) {
            modelName.removeRange(leftBracketIndex, rightBracketIndex + 1).replace("Apple", "").trim()
        } else {
            modelName.replace("Apple", "").trim()
        }
    }

    private fun validateForm() {
        val data = state.value

        // Color counts as filled when either the test or the check-in form has one, which matches
        // the fallback onFinishForm uses when saving. A null or blank value fails any of these
        // checks.
        val canContinue = data.manualTest.deviceId?.isNotBlank() == true &&
                data.manualTest.deviceBrand?.isNotBlank() == true &&
                data.manualTest.deviceModel?.isNotBlank() == true &&
                (data.manualTest.deviceColor?.isNotBlank() == true || data.checkIn.form?.color?.isNotBlank() == true) &&
                data.manualTest.deviceIssues?.isNotBlank() == true


        // Every listed device type passes once the required fields are filled, except OTHER, which
        // also needs a non-blank description. For example, OTHER with an empty description keeps
        // allowSaveTest false.
        val canSave = if (canContinue) {
            when (data.manualTest.deviceType) {
                DeviceTypes.SMARTPHONE -> true
                DeviceTypes.TABLET -> true
                DeviceTypes.LAPTOP -> true
                DeviceTypes.COMPUTER -> true
                DeviceTypes.GAME_CONSOLE -> true
                DeviceTypes.SMARTWATCH -> true
                DeviceTypes.OTHER -> data.manualTest.deviceDescription?.isNotBlank() == true
            }
        } else {
            false
        }

        mutableState.update { it.copy(allowSaveTest = canSave) }
    }

    /**
     * Only emits a success notification; nothing is copied in this method.
     */
    fun onCopyId() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.copy_successful.localized(),
                    message = MR.strings.id_copied.localized(),
                    type = NotificationType.SUCCESS
                )
            )
        }
    }

    /**
     * Builds the identifier data from the ticket's creation time in the device's time zone and
     * from the model in the form. A missing customer becomes a placeholder with ids 0 and "-"
     * texts, and a missing model becomes "-".
     */
    private suspend fun getDeviceIdentifierData(
        checkin: CheckIn
    ): DeviceIdentifierModel = coroutineScope {
        val date = state.value.ticket.createdOn
            ?.toLocalDateTime(TimeZone.currentSystemDefault())
        val time = "${date?.hour}:${date?.minute}"

        DeviceIdentifierModel(
            id = checkin.uuid,
            customer = state.value.ticket.customer ?: Customer(0, 0, "-", "-", "-"),
            date = date?.date.toString(),
            time = time,
            deviceModel = state.value.manualTest.deviceModel ?: "-",
        )
    }

    /**
     * Uses the first printer setting that is a default TICKET printer with device-identifier
     * printing on, and returns with no message when there is none. If lookPrinters does not find
     * that printer, or it is not connected, a warning is emitted instead of printing.
     */
    internal suspend fun onPrintDeviceIdentifier() {
        val printerReceipt = utilRepository.getPrinterSettings()
            .firstOrNull {
                it.type == PrinterType.TICKET && it.default && it.printDeviceIdentifier == true
            } ?: return

        val foundPrinters = Printers.lookPrinters()

        val device = foundPrinters.firstOrNull { it.id == printerReceipt.id }
        if (device == null || device.connected.not()) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.printer_issue_detected.localized(),
                    message = MR.strings.printer_no_device.localized(),
                    type = NotificationType.WARNING
                )
            )
            return
        }

        val data = getDeviceIdentifierData(state.value.checkIn)
        Printers.printDeviceIdentifier(data, printerReceipt)
    }

    fun onFinishForm() {
        launchDefault(screenModelScope) {
            // getAndUpdate sets saving and returns the previous state atomically, so a second tap
            // while a save runs sees saving already true and exits. On success saving stays true,
            // because the screen is left through OnBack.
            if (mutableState.getAndUpdate { it.copy(saving = true) }.saving) {
                return@launchDefault
            }
            val manualTest = state.value.manualTest
            // Falls back to the check-in form's color when the test has none, the same rule
            // validateForm accepts.
            val color =
                if (state.value.manualTest.deviceColor.isNullOrBlank()) state.value.checkIn.form?.color else state.value.manualTest.deviceColor
            val storeId = state.value.store.id
            // The first 8 characters of a canonical UUID string are hex digits, so the filter
            // keeps all of them, e.g. "3f2a9c1e". A deviceId typed into the form is kept; this
            // value is used only when none was entered.
            val deviceId = manualTest.deviceId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().substring(0, 8)
                .filter { it.isLetterOrDigit() }// keep letters and digits only
            // storeId, deviceId and color go only into the copy sent to the repository;
            // state.value.manualTest itself is left unchanged.
            val test = manualTest.copy(storeId = storeId, deviceId = deviceId, deviceColor = color)

            val result = checkinsRepository.createCheckInTest(
                userId = state.value.user.id,
                checkIn = state.value.checkIn,
                deviceTest = test
            )

            // A null checkInId is treated as failure. Otherwise the returned id replaces the local
            // one, and the new test is appended to the check-in's tests with testId, or 0 if none
            // came back.
            if (result.checkInId != null) {
                val checkIn = state.value.checkIn.let { chk ->
                    chk.copy(
                        id = result.checkInId!!,
                        tests = chk.tests + listOf(test.copy(id = result.testId ?: 0))
                    )
                }

                // Launched in GlobalScope, so the job is not cancelled with screenModelScope when
                // the screen closes after OnBack.
                GlobalScope.launch {
                    notifyCheckInCreated(this@TicketsCheckinManualTestFormScreenModel, checkIn, result)
                }

                val ticketState = state.value.ticket
                // Merges the updated check-in into the ticket by id: an entry with the same id is
                // replaced, otherwise the check-in is appended, and an empty list becomes a
                // one-item list. For example, check-ins with ids [4, 7] and a returned id of 7
                // give [4, the new 7].
                val pTicket = if (ticketState.checkins.isNotEmpty()) {
                    val oldCheckIn = ticketState.checkins.find { it.id == checkIn.id }
                    if (oldCheckIn == null) {
                        ticketState.copy(
                            checkins = ticketState.checkins + checkIn
                        )
                    } else {
                        ticketState.copy(
                            checkins = ticketState.checkins.map {
                                if (it.id == checkIn.id) checkIn else it
                            }
                        )
                    }
                } else {
                    ticketState.copy(checkins = listOf(checkIn))
                }

                eventsMutableFlow.emit(
                    Events.OnBack(ticket = pTicket)
                )
            } else {
                // Clears saving so the user can retry after a failed create.
                mutableState.update { it.copy(saving = false) }
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = "Something was wrong",
                        message = "Create test failed",
                        type = NotificationType.ERROR
                    )
                )
            }
        }
    }

    /**
     * Pass resetBoolean as true when an edit should drop an earlier IMEI result, which returns
     * imeiVerified to NONE; otherwise the result is kept. Every edit rechecks the form.
     */
    fun onFormChange(manualTest: DeviceTest.Manual, resetBoolean: Boolean = false) {
        mutableState.update {
            it.copy(
                manualTest = manualTest,
                imeiVerified = if (resetBoolean) ImeiVerification.NONE else it.imeiVerified
            )
        }
        validateForm()
    }

    fun onRunImei(imei: String) {
        launchDefault(screenModelScope) {
            // Both content response kinds treat "NA" in all three of brand, marketing and model
            // name as not found, and a real value in any one counts as verified. An error response
            // only notifies, and a null response leaves imeiVerified unchanged.
            val gsmData = when (val response = checkinsRepository.findDeviceGsmData(imei)) {
                is GsmContentResponse -> {
                    if (
                        response.brandName == "NA" &&
                        response.marketingName == "NA" &&
                        response.modelName == "NA"
                    ) {
                        mutableState.update { it.copy(imeiVerified = ImeiVerification.NOT_FOUND) }
                        null
                    } else {
                        mutableState.update { it.copy(imeiVerified = ImeiVerification.VERIFIED) }
                        DeviceGsmData(
                            gsmBrand = response.brandName,
                            gsmModel = response.marketingName,
                            gsmMpn = response.modelName
                        )
                    }
                }

                is GsmV2ContentResponse -> {
                    if (
                        response.brandName == "NA" &&
                        response.marketingName == "NA" &&
                        response.modelName == "NA"
                    ) {
                        mutableState.update { it.copy(imeiVerified = ImeiVerification.NOT_FOUND) }
                        null
                    } else {
                        mutableState.update { it.copy(imeiVerified = ImeiVerification.VERIFIED) }
                        DeviceGsmData(
                            gsmBrand = response.brandName,
                            gsmModel = response.marketingName,
                            gsmMpn = response.modelName
                        )
                    }
                }

                is GsmErrorResponse -> {
                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.unexpected_error.localized(),
                            message = response.message ?: "",
                            type = NotificationType.ERROR
                        )
                    )
                    null
                }
                null -> null
            }


            // With no usable data the form is only revalidated, and brand and model stay as they
            // were.
            if (gsmData == null) {
                validateForm()
                return@launchDefault
            }

            val asusAliasBrand = listOf("asustek computer inc", "asus")
            val xiaomiAliasBrand = listOf("redmi", "poco", "pocophone", "mi", "xiaomi")
            val onePlusAliasBrand = listOf("1+", "oneplus")


            // Handling gsm data mapping
            val brandName = when {
                // Aliases are compared after lowercasing and trimming, so " POCO" becomes "poco"
                // and maps to "Xiaomi". Brands not in any alias list keep their trimmed original
                // text.
                asusAliasBrand.contains(gsmData.gsmBrand.lowercase().trim()) -> "Asus"
                xiaomiAliasBrand.contains(gsmData.gsmBrand.lowercase().trim()) -> "Xiaomi"
                onePlusAliasBrand.contains(gsmData.gsmBrand.lowercase().trim()) -> "OnePlus"
                else -> gsmData.gsmBrand.trim()
            }

            // An exact, case-sensitive match against the loaded brands; if the brand list has not
            // loaded yet, this is null as well.
            val brand = state.value.brands.find {
                it.name == brandName
            }

            // For an unknown brand, the names are written as free text, without any colors or
            // model list.
            if (brand == null) {
                mutableState.update {
                    it.copy(
                        manualTest = state.value.manualTest.copy(
                            deviceBrand = brandName,
                            deviceModel = processModelName(gsmData.gsmModel)
                        )
                    )
                }
                validateForm()
                return@launchDefault
            }

            // 1. Try to find the model by name.
            val modelName = processModelName(gsmData.gsmModel)
            // Looks the model up by its processed name first, then by the model number gsmMpn if
            // the name finds nothing.
            val model = checkinsRepository.getDeviceModelByName(modelName)
                ?: checkinsRepository.getDeviceModelByModelNumber(gsmData.gsmMpn)

            // Known brand but unknown model: the color is cleared and both model lists are
            // emptied, so nothing chosen for an earlier brand carries over.
            if (model == null) {
                mutableState.update {
                    it.copy(
                        manualTest = state.value.manualTest.copy(
                            deviceBrand = brand.name,
                            deviceModel = modelName,
                            deviceColor = null
                        ),
                        deviceModels = listOf(),
                        deviceFilterModels = listOf()
                    )
                }
                validateForm()
                return@launchDefault
            }

            // Getting device models by type and brand
            val models = checkinsRepository.getDeviceModelsByBrandAndType(
                brandId = brand.id,
                type = state.value.checkIn.deviceType
            )

            // The colors come from the matched model. Both model lists get the brand's models for
            // the check-in's device type, so the model filter starts unfiltered.
            mutableState.update {
                it.copy(
                    // Storing new value of device brand, model and colors
                    manualTest = state.value.manualTest.copy(
                        deviceBrand = brand.name,
                        deviceModel = model.name,
                    ),
                    colors = model.colors,
                    deviceModels = models,
                    deviceFilterModels = models,
                )
            }

            validateForm()
        }
    }

    /**
     * Prints only when a default LABEL printer with printAfterCheckIn is set, and returns quietly
     * when there is none. A printer that is unseen or disconnected gives a "not connected"
     * warning. Any exception during lookup, data building or printing gives the "no device"
     * warning instead.
     */
    internal suspend fun onPrintCheckinLabel(checkin: CheckIn) {
        coroutineScope {
            try {
                val printerReceipt = utilRepository.getPrinterSettings()
                    .firstOrNull {
                        it.type == PrinterType.LABEL && it.default && it.printAfterCheckIn == true
                    } ?: return@coroutineScope

                val foundPrinters = Printers.lookPrinters()

                val device = foundPrinters.firstOrNull { it.id == printerReceipt.id }
                if (device != null && device.connected) {
                    val data = getCheckInPrintData(checkin)
                    // The activity feed comment is written only when printWithSettings reports
                    // success. It names the model and the uppercased check-in uuid, for example
                    // "Pixel 7 (#AB12CD34)".
                    if (Printers.printWithSettings(data, printerReceipt)) {
                        val checkinLinked = "${data.basicInfo?.modelName ?: ""} (#${checkin.uuid.uppercase()})"
                        checkinsRepository.createTicketActivityFeed(
                            feed = TicketActivityFeed.Comment(
                                0,
                                storeId = state.value.store.id,
                                ticketId = state.value.ticket.id,
                                createdOn = Clock.System.now(),
                                userId = state.value.user.id,
                                message = MR.strings.activity_feed_label.localized(Locale.getDefault(), checkinLinked),
                                checkIn = checkin
                            )
                        )
                    }
                } else {
                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.printer_issue_detected.localized(),
                            message = MR.strings.printer_not_conntected.localized(),
                            type = NotificationType.WARNING
                        )
                    )
                }
            } catch (e: Exception) {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.printer_issue_detected.localized(),
                        message = MR.strings.printer_no_device.localized(),
                        type = NotificationType.WARNING
                    )
                )
            }
        }
    }

    private suspend fun getCheckInPrintData(
        checkIn: CheckIn
    ): PrintInfoModel = coroutineScope {
        buildCheckInPrintData(checkIn, this@TicketsCheckinManualTestFormScreenModel)
    }

    /**
     * Pages forward by the count actually returned and stops on a short page. For example, 120
     * repairs arrive as pages of 50, 50 and 20. Exactly 100 needs a third call that returns 0, and
     * an empty first page gives an empty list.
     */
    internal suspend fun getAllCheckinRepairs(
        checkinId: Int
    ): List<TicketInventoryItem> = coroutineScope {
        val checkinRepairs = arrayListOf<TicketInventoryItem>()
        val limit = 50
        var offset = 0
        do {
            val repairs = checkinsRepository.getCheckinRepairs(
                checkinId = checkinId,
                offset = offset,
                limit = limit
            )
            checkinRepairs.addAll(repairs)
            offset += repairs.size
        } while (repairs.size >= limit)
        checkinRepairs
    }

    /**
     * Case-insensitive substring match over the full model list, so "pro" matches "iPhone 13 Pro".
     * Blank input restores the full list.
     */
    fun onModelFilter(value: String) {
        if (value.isNotBlank()) {
            val allModels = state.value.deviceModels
            val filterBy = allModels.filter {
                it.name.lowercase().contains(value.lowercase())
            }
            mutableState.update {
                it.copy(deviceFilterModels = filterBy)
            }
        } else {
            onClearFilter()
        }
    }

    /**
     * Same matching rule as the model filter, applied to the loaded brands.
     */
    fun onBrandFilter(value: String) {
        if (value.isNotBlank()) {
            val allBrands = state.value.brands
            val filterBy = allBrands.filter {
                it.name.lowercase().contains(value.lowercase())
            }
            mutableState.update {
                it.copy(deviceFilterBrands = filterBy)
            }
        } else {
            onClearBrandFilter()
        }
    }

    fun onClearFilter() {
        mutableState.update { it.copy(deviceFilterModels = state.value.deviceModels) }
    }

    fun onClearBrandFilter() {
        mutableState.update { it.copy(deviceFilterBrands = state.value.brands) }
    }

    /**
     * The state snapshot is taken before launching, so the loader gets the values as they were at
     * the call.
     */
    fun onGetModels(brand: DeviceBrand?) {
        val data = state.value
        launchDefault(screenModelScope) {
            loadModelsForBrand(brand, this@TicketsCheckinManualTestFormScreenModel, data)
        }
    }

    /**
     * Replaces the color choices only; the selected color is not touched and the form is not
     * revalidated.
     */
    fun onSetColors(colors: List<String>) {
        mutableState.update { it.copy(colors = colors) }
    }

    // Lets the step files of this screen model update its state.
    internal val stateUpdates get() = mutableState
}

/**
 * Inside the class, the inherited protected mutableState wins over this extension. So it is used
 * only by code outside the class within the module, where it returns the same flow as
 * stateUpdates.
 */
internal val TicketsCheckinManualTestFormScreenModel.mutableState get() = stateUpdates
