/*
 * Connects a device for a trade-in check and reacts to what the connection model reports. The
 * screen packs its constructor values into trade-in connection parameters and hands them, with the
 * feature and the device data repository, to a screen model kept for this screen. It then draws
 * the shared connection composable. A coroutine tied to the composition collects the model's
 * events: it shows notifications through the dashboard notification state when one is provided,
 * and pushes the device test screen for this trade-in when a review is requested.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.tradeins.BuyBack
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.device.LocalDeviceDataRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class TradeInsDeviceConnectionScreen(
    private val feature: CheckinFeatureTypes,
    private val tradeIn: BuyBack,
    private val deviceType: DeviceTypes,
    private val testType: DeviceTestTypes,
) : Screen {
    /**
     * Set once per instance, so two screens with the same arguments still get separate navigator
     * entries and separate screen models.
     */
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val deviceDataRepository = LocalDeviceDataRepository.current
        val notificationState = compositionLocalValue(TicketsDashboard.Notification)
        val params = DeviceConnectionParams.TradeInsDeviceConnectionParams(
            testType = testType,
            tradeIn = tradeIn,
            deviceType = deviceType
        )
        // The factory runs only when no model exists yet for this screen's key, so params rebuilt
        // on later recompositions are never passed in.
        val screenModel = rememberScreenModel {
            TicketsDeviceConnectionScreenModel(feature, params, deviceDataRepository)
        }

        // Keyed on Unit, the collection starts once when the content enters composition and is
        // cancelled when it leaves; collect suspends for as long as the flow stays open.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach { role ->
                when (role) {
                    is TicketsDeviceConnectionScreenModel.Events.Notification -> notificationState?.showNotification(
                        title = role.title,
                        message = role.message,
                        type = role.type
                    )

                    is TicketsDeviceConnectionScreenModel.Events.OnCreateCheckInForm -> {}

                    is TicketsDeviceConnectionScreenModel.Events.OnReviewDevice -> {
                        // The test screen gets only the trade-in's uuid, not the whole BuyBack,
                        // with null as its last argument.
                        navigator.push(
                            TradeInsDashboard.TestThisDevice(
                                testType,
                                deviceType,
                                tradeIn.uuid,
                                null
                            )
                        )
                    }
                }
            }.collect()
        }
        TicketsDeviceConnectionComposable(screenModel = screenModel, popState = LocalPop.currentOrThrow)
    }
}
