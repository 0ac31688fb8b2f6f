/*
 * Backs a ticket device-selection screen by holding the ticket and a QR code of its uuid in
 * Voyager state, and turning user actions into one-off events. The constructor starts QR
 * generation and clears the loading flag. Each later call launches a coroutine in the screen-model
 * scope that emits either a notification or a request to open a check-in form. Support requests go
 * through the user repository first, and its result is mapped to a notification. The screen reads
 * state and collects eventsFlow to act on them.
 */
package com.ralrovio.checkin.checkIn.tickets.selection

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.server.model.user.UserFeedbackResult
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

class TicketsDeviceSelectionScreenModel(
    ticket: CheckInTicket,
    private val userRepository: UserRepository
) : StateScreenModel<TicketsDeviceSelectionScreenModel.State>(
    State(ticket = ticket)
) {

    /**
     * loading starts true and qrCode starts null; init sets loading to false, and qrCode is filled
     * in only when generation returns a bitmap.
     */
    data class State(
        val ticket: CheckInTicket,
        val loading: Boolean = true,
        val qrCode: ImageBitmap? = null
    )

    sealed class Events {

        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()

        data class OnCreateCheckInForm(
            val ticket: CheckInTicket,
            val deviceType: DeviceTypes,
            val testType: DeviceTestTypes
        ) : Events()
    }

    /**
     * Created with no replay and no buffer, so emit suspends until every current collector has
     * taken the event, and an event emitted while nobody collects is dropped rather than kept for
     * a later subscriber.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow: SharedFlow<Events> = eventsMutableFlow.asSharedFlow()

    init {
        launchDefault(screenModelScope) {
            // The update runs only when generateQRCode returns a bitmap; a null result leaves
            // qrCode null.
            generateQRCode(ticket.uuid)?.let { qrCode ->
                mutableState.update { it.copy(qrCode = qrCode) }
            }
        }
        // This runs right after the launch is started, without waiting for it, so loading can be
        // false while qrCode is still null.
        mutableState.update { state ->
            state.copy(loading = false)
        }
    }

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

    fun onCreateCheckInForm(deviceType: DeviceTypes, testType: DeviceTestTypes) {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.OnCreateCheckInForm(
                    ticket = state.value.ticket,
                    deviceType = deviceType,
                    testType = testType
                )
            )
        }
    }

    fun customerContactSupport(customerInquiry: String) {
        launchDefault(screenModelScope) {
            // Feedback is filed against the ticket's storeId with the user's text, and each result
            // type maps to one notification.
            when (val response = userRepository.createUserFeedback(
                state.value.ticket.storeId,
                customerInquiry
            )) {
                is UserFeedbackResult.Success -> {
                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.login_confirm_password_success.localized(),
                            message = MR.strings.reported_successfully.localized(),
                            type = NotificationType.SUCCESS
                        )
                    )
                }

                is UserFeedbackResult.Error -> {
                    // Errors surface as an ERROR notification with a title only; nothing from the
                    // response is passed on.
                    eventsMutableFlow.emit(
                        Events.Notification(
                            title = MR.strings.unexpected_error.localized(),
                            message = "",
                            type = NotificationType.ERROR
                        )
                    )
                }
            }
        }
    }
}
