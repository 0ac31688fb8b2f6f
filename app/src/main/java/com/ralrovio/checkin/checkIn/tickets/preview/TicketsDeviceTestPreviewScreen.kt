/*
 * Shows a preview of one device test for a check-in ticket and turns the screen model's events
 * into navigation and notifications. Content gathers the navigator, store, notification host and
 * repositories from composition locals and hands them, with the constructor arguments, to a screen
 * model kept across recompositions. A launched effect collects the model's event flow for as long
 * as the screen is composed. The model's own composable draws the UI, with back handled by the pop
 * action from LocalPop.
 */
package com.ralrovio.checkin.checkIn.tickets.preview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.device.DeviceTest
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreen
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreen
import com.ralrovio.checkin.device.LocalDeviceDataRepository
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * validateDeviceCheckedIn is not given to the screen model; it is only forwarded to the connection
 * screen.
 */
class TicketsDeviceTestPreviewScreen(
    private val ticket: CheckInTicket,
    private val checkIn: CheckIn,
    private val initialTest: DeviceTest? = null,
    private val showCheckinForm: Boolean = false,
    internal val validateDeviceCheckedIn: Boolean = true
) : Screen {

    @Composable
    override fun Content() {
        // The navigator and store use currentOrThrow, so composing without them fails at once; the
        // notification host may be absent and is called with a safe call.
        val navigator = LocalNavigator.currentOrThrow
        val store = LocalStore.currentOrThrow
        val notification = compositionLocalValue(TicketsDashboard.Notification)
        val checkInRepository = LocalCheckInRepository.current
        val deviceRepository = LocalDeviceRepository.current
        val deviceDataRepository = LocalDeviceDataRepository.current

        // The model is built once per screen, so later changes to these locals do not reach it.
        val screenModel = rememberScreenModel {
            TicketsDeviceTestPreviewScreenModel(
                store,
                ticket,
                checkIn,
                checkInRepository,
                deviceRepository,
                deviceDataRepository,
                initialTest,
                showCheckinForm
            )
        }

        // The Unit key starts one collection that is cancelled when the screen leaves composition.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                when (it) {
                    is TicketsDeviceTestPreviewScreenModel.Events.Notification -> notification?.showNotification(
                        it.title,
                        it.message,
                        it.type
                    )

                    is TicketsDeviceTestPreviewScreenModel.Events.OnBack -> {
                        // After popping to root, push adds a summary and replace swaps it for a
                        // fresh one, leaving root then one summary.
                        navigator.popUntilRoot()
                        navigator.push(TicketsSummaryScreen(it.ticket))
                        navigator.replace(TicketsSummaryScreen(it.ticket))
                    }

                    is TicketsDeviceTestPreviewScreenModel.Events.OnDeviceConnection -> navigator.push(
                        TicketsDeviceConnectionScreen(
                            feature = CheckinFeatureTypes.CHECK_INS,
                            ticket = it.ticket,
                            checkIn = it.checkIn,
                            testType = it.testType,
                            deviceType = it.deviceType,
                            validateDeviceCheckedIn = this@TicketsDeviceTestPreviewScreen.validateDeviceCheckedIn

                        )
                    )
                }
            }.collect()
        }

        screenModel.TicketsDeviceTestPreviewComposable(
            onBack = LocalPop.currentOrThrow
        )
    }

    /**
     * Each instance gets its own key, even for the same ticket.
     */
    override val key: ScreenKey = uniqueScreenKey
}
