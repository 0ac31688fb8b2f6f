/*
 * Shows a Voyager screen that builds ticket connection parameters from its constructor values,
 * hands them to a screen model, and turns the model's events into snackbar notifications or pushes
 * of the check-in form or device review screen. The UI itself is drawn by
 * TicketsDeviceConnectionComposable, which gets the model and the pop action. A top-level helper
 * polls the device tester for a device's connection state.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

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
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.device.LocalDeviceDataRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckInFormScreen
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreen
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.logger.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class TicketsDeviceConnectionScreen(
    private val feature: CheckinFeatureTypes,
    private val ticket: CheckInTicket,
    private val checkIn: CheckIn,
    private val testType: DeviceTestTypes,
    private val deviceType: DeviceTypes,
    private val validateDeviceCheckedIn: Boolean = true,
) : Screen {
    /**
     * Assigned once per instance, so each pushed copy of this screen keeps its own key even with
     * equal arguments.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val deviceDataRepository = LocalDeviceDataRepository.current
        val snackbarHostState = compositionLocalValue(TicketsDashboard.Notification)

        // Rebuilt on each recomposition, but rememberScreenModel keeps the first model, and the
        // effect below captures the params from the first composition; both come from constructor
        // values, so their content matches.
        val params = DeviceConnectionParams.TicketsDeviceConnectionParams(
            testType = testType,
            deviceType = deviceType,
            deviceData = ticket,
            checkIn = checkIn,
            validateDeviceCheckedIn = validateDeviceCheckedIn,
        )
        val screenModel =
            rememberScreenModel {
                TicketsDeviceConnectionScreenModel(
                    feature = feature,
                    params = params,
                    deviceDataRepository = deviceDataRepository,
                )
            }

        // Keyed on Unit, so events are collected once and collection is cancelled when the screen
        // leaves composition.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow
                .onEach {
                    // A null snackbar host drops notifications silently; the form screen gets the
                    // ticket and types carried by the event, not this screen's own.
                    when (it) {
                        is TicketsDeviceConnectionScreenModel.Events.Notification -> snackbarHostState?.showNotification(
                            it.title, it.message, it.type
                        )

                        is TicketsDeviceConnectionScreenModel.Events.OnCreateCheckInForm -> navigator.push(
                            TicketsCheckInFormScreen(
                                ticket = it.ticket, deviceType = it.deviceType, testType = it.testType
                            )
                        )

                        is TicketsDeviceConnectionScreenModel.Events.OnReviewDevice -> navigator.push(
                            TicketsDeviceReviewScreen(params = params),
                        )
                    }
                }.collect()
        }

        TicketsDeviceConnectionComposable(screenModel = screenModel, pop = LocalPop.currentOrThrow)
    }
}

internal val logger = Logger("TicketsDeviceConnectionScreen")

// Polls the device state once a second until it reports DEVICE or a minute has passed.
internal suspend fun awaitDeviceUsbDebugAllow(udid: String): AndroidDeviceConnectionType? {
    var deviceState: AndroidDeviceConnectionType?
    deviceState = AndroidDeviceTester.deviceState(udid)

    // The timeout result is discarded, so after a minute the last observed state is returned,
    // which may be any non-DEVICE value or null.
    withTimeoutOrNull(60 * 1000L) {
        while (deviceState != AndroidDeviceConnectionType.DEVICE) {
            try {
                deviceState = AndroidDeviceTester.deviceState(udid)
            } catch (error: Throwable) {
                logger.w(error, "Device Pairing problem caused by")
            }
            // A failed read is retried after this pause, and this suspension point is also where
            // the timeout can cancel the loop.
            delay(1000L)
        }
    }

    return deviceState
}
