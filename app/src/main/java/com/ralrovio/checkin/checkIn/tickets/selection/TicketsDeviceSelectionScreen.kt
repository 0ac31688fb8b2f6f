/*
 * Shows a device-selection step for one check-in ticket and turns its screen model's events into
 * UI actions. Content builds the model from the ticket and user repository, collects its event
 * flow while on screen, shows notifications through the dashboard's host, and pushes the check-in
 * form screen when one is requested.
 */
package com.ralrovio.checkin.checkIn.tickets.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalUserRepository
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckInFormScreen
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class TicketsDeviceSelectionScreen(private val ticket: CheckInTicket) : Screen {
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // If no host is provided, this is null and notifications are dropped.
        val snackbarHostState =
            compositionLocalValue<NotificationHostState>(key = TicketsDashboard.Notification)
        val userRepository = LocalUserRepository.current
        // Built once per screen key and kept across recompositions.
        val screenModel = rememberScreenModel {
            TicketsDeviceSelectionScreenModel(ticket, userRepository)
        }
        // Keyed on Unit, so collection starts once and is cancelled when Content leaves
        // composition.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach { events ->
                when (events) {
                    is TicketsDeviceSelectionScreenModel.Events.Notification ->
                        snackbarHostState?.showNotification(events.title, events.message, events.type)

                    is TicketsDeviceSelectionScreenModel.Events.OnCreateCheckInForm -> {
                        // Pushing keeps this screen on the stack beneath the form.
                        navigator.push(
                            TicketsCheckInFormScreen(
                                events.ticket,
                                events.deviceType,
                                events.testType
                            )
                        )
                    }
                }
            }.collect()
        }
        // Throws if no LocalPop value is provided.
        TicketDeviceSelectionComposable(screenModel, LocalPop.currentOrThrow)
    }
}
