/*
 * Runs the check-in form screen for one ticket: it holds the form answers in state and keeps a
 * save flag up to date. When the form is finished, it builds a CheckIn and tells the UI where to
 * go next through a stream of one-shot events. On start, a background job renders a QR code from
 * the ticket uuid, and loading is set to false right after that job is launched rather than when
 * it ends. Finishing fetches check-in statuses from the repository, then emits a device-connection
 * event, a manual-test event, or an error notification followed by a back event. onSkip fills in
 * placeholder answers and then goes through the same finish path.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DevicePasswordTypes
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.coroutines.launchDefault
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/**
 * Store, organization, ticket and the two types are used only to seed the initial State. The
 * starting form has id 0 and carries the store id and device type, and the repository is kept for
 * onFinishForm.
 */
class TicketsCheckInFormScreenModel(
    store: Store,
    organization: Organization,
    ticket: CheckInTicket,
    deviceType: DeviceTypes,
    testType: DeviceTestTypes,
    private val checkinsRepository: CheckInRepository,
) : StateScreenModel<TicketsCheckInFormScreenModel.State>(
    State(store, organization, ticket, testType, deviceType, checkInForm = CheckInForm(id = 0, storeId = store.id, deviceType = deviceType))
) {

    /**
     * allowSaveTest stays false until the first onFormChange runs validation, so saving is off
     * before any edit.
     */
    data class State(
        val store: Store,
        val organization: Organization,
        val ticket: CheckInTicket,
        val testType: DeviceTestTypes,
        val deviceType: DeviceTypes,
        val checkInForm: CheckInForm,
        val loading: Boolean = true,
        val qrCode: ImageBitmap? = null,
        val allowSaveTest: Boolean = false,
    )

    /**
     * With no replay and no buffer, emit suspends until every current collector has taken the
     * event, and an event emitted while nothing collects is dropped. Every emit therefore runs
     * inside a launched coroutine.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()
    sealed class Events {
        data class OnManualTestForm(val ticket: CheckInTicket, val checkIn: CheckIn) : Events()
        data object OnBack : Events()
        data class Notification(val title: String, val message: String, val type: NotificationType = NotificationType.SUCCESS) : Events()
        data class OnDeviceConnection(val ticket: CheckInTicket, val checkIn: CheckIn, val testType: DeviceTestTypes, val deviceType: DeviceTypes) : Events()

    }

    init {
        launchDefault(screenModelScope) {
            // When generateQRCode returns null, qrCode in state stays null.
            generateQRCode(ticket.uuid).let { qrCode ->
                if (qrCode != null) {
                    mutableState.update {
                        it.copy(qrCode = qrCode)
                    }
                }
            }
        }
        mutableState.update {
            it.copy(loading = false)
        }
    }

    /**
     * Only emits a success notification; the copy itself is not done here.
     */
    fun onCopyId() {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(Events.Notification(MR.strings.copy_successful.localized(), MR.strings.id_copied.localized(), NotificationType.SUCCESS))
        }
    }

    fun onFormChange(checkInForm: CheckInForm) {
        // Each change replaces the whole form, and validation then reads the updated state because
        // update applies synchronously.
        mutableState.update { it.copy(checkInForm = checkInForm) }
        validateForm()
    }

    // Fills the form with placeholder answers and finishes the check-in without validation.
    fun onSkip() {
        // validateForm is not called here, so allowSaveTest keeps its last value. Because
        // canYouTestTheDevice is set to true, a skip on IOS or ANDROID leads to the
        // device-connection event.
        state.value.checkInForm.copy(
            canYouTestTheDevice = true,
            reasonYouCannotTestTheDevice = "Yes",
            changePassword = "N/A",
            whyPasswordNotGiven = "N/A",
            passwordType = DevicePasswordTypes.CODE,
            color = null,
            infoFromDevice = "N/A",
            isGpsActive = false,
            checkedForBackupDevice = false,
            wasDeviceInContactWithLiquids = false,
            wasDevicePreviouslyRepaired = false,
            wasDevicePreviouslyRepairedDetails = "",
            isBackGlassCracked = false,
        ).also { checkInForm ->
            mutableState.update { it.copy(checkInForm = checkInForm) }
        }
        // Reads state.value, so it sees the placeholder form written by the update above.
        onFinishForm()
    }

    fun onFinishForm() {
        // State is captured once before launch, so edits made during the repository call are not
        // part of this check-in.
        state.value.also { data ->
            launchDefault(screenModelScope) {
                when (val res = checkinsRepository.getCheckInStatuses(data.store.verifiedId())) {
                    is CheckInStatusesResult.Success -> {
                        // The status is the one whose lowercased name equals "checked in",
                        // otherwise the first one returned; an empty status list makes the [0]
                        // index throw.
                        CheckIn(
                            id = 0,
                            // Short id: first 8 characters of a random UUID, letters and digits only
                            uuid = (UUID.randomUUID()
                                .toString()).substring(startIndex = 0, endIndex = 8).filter { it.isLetterOrDigit() },
                            storeId = data.store.id,
                            ticketId = data.ticket.id,
                            deviceType = data.checkInForm.deviceType,
                            deviceTestType = data.testType,
                            statusId = res.checkInStatuses.find { it.name.lowercase() == "checked in" }?.id ?: res.checkInStatuses[0].id,
                            checkInForm = data.checkInForm,
                            contacts = listOf()
                        ).also { checkIn ->

                            when (data.testType) {
                                // Only an explicit true goes to device connection; false or null
                                // falls through to the manual form.
                                DeviceTestTypes.IOS, DeviceTestTypes.ANDROID -> {
                                    if (data.checkInForm.canYouTestTheDevice == true) {
                                        eventsMutableFlow.emit(Events.OnDeviceConnection(data.ticket, checkIn, data.testType, data.deviceType))
                                    } else {
                                        // The check-in is re-typed as MANUAL so the manual screen
                                        // receives a manual test type even though the chosen type
                                        // was IOS or ANDROID.
                                        eventsMutableFlow.emit(Events.OnManualTestForm(data.ticket, checkIn.copy(deviceTestType = DeviceTestTypes.MANUAL)))
                                    }
                                }

                                DeviceTestTypes.MANUAL -> {

                                    // The check-in is passed unchanged because its test type is
                                    // already MANUAL.
                                    eventsMutableFlow.emit(Events.OnManualTestForm(data.ticket, checkIn))
                                }
                            }
                        }
                    }

                    is CheckInStatusesResult.Error -> {
                        // The notification is emitted before OnBack, so it is delivered before the
                        // screen is told to leave.
                        eventsMutableFlow.emit(Events.Notification(MR.strings.unexpected_error.localized(), MR.strings.unable_find_statuses.localized(), NotificationType.ERROR))
                        eventsMutableFlow.emit(Events.OnBack)
                    }
                }
            }
        }
    }

    /**
     * The save flag is true only when all base answers are filled and each conditional rule holds.
     * For example, on ANDROID with passwordType null the result is false whatever else is filled,
     * and a SMARTPHONE needs a non-null back-glass answer. A reason of exactly "Other" requires
     * moreDetailsIssue, and any accessoriesLeft text containing "Other" requires
     * additionalAccessories.
     */
    private fun validateForm() {
        state.value.also { data ->
            // The form on screen asks the answer as text (a reason, or "Yes" from the Yes/No answer).
            ((data.checkInForm.reasonYouCannotTestTheDevice ?: data.checkInForm.canYouTestDevice).isNotBlank()
                    && data.checkInForm.password.isNotBlank()
                    && data.checkInForm.mainProblem.isNotBlank()
                    && data.checkInForm.wasDeviceInContactWithLiquids != null
                    && data.checkInForm.wasDevicePreviouslyRepaired != null
                    && data.checkInForm.accessoriesLeft.isNotBlank()
                    && (if (data.testType == DeviceTestTypes.ANDROID) data.checkInForm.passwordType != null && data.checkInForm.color?.isNotBlank() == true else true)
                    && (if (data.checkInForm.reasonYouCannotTestTheDevice == "Other") data.checkInForm.moreDetailsIssue.isNotBlank() else true)
                    && (if (data.checkInForm.deviceType == DeviceTypes.SMARTPHONE) data.checkInForm.isBackGlassCracked != null else true)
                    && (if (data.checkInForm.accessoriesLeft.contains("Other")) data.checkInForm.additionalAccessories.isNotBlank() else true)
                    ).also { allowSaveTest ->
                    mutableState.update { it.copy(allowSaveTest = allowSaveTest) }
                }
        }
    }

}
