package com.ralrovio.tradeins

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.tradeins.BuyBack
import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.withLocalPop
import com.ralrovio.checkin.customer.CustomerScreen
import com.ralrovio.checkin.customer.CustomersListScreen
import com.ralrovio.checkin.keyvalue.CompositionLocalKey
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider
import com.ralrovio.checkin.model.NotificationType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Root of the trade-ins module: a navigator starting at the store's trade-ins ([feature] BUYBACK)
 * or at the organization's manager view (BUYBACK_MANAGER), with one notification host, the
 * customer chooser's listener and the trade-in being worked on ([CurrentTradeIn]).
 */
class TradeInsDashboardScreen(val feature: CheckinFeatureTypes) : Screen {
    override val key = uniqueScreenKey

    /** The trade-in the flow is on; the customer list and the not-purchasing screen act on it. */
    object CurrentTradeIn : CompositionLocalKey<MutableStateFlow<TradeInDraft>>

    @Composable
    override fun Content() {
        val repository = LocalTradeInsRepository.current
        val notification = remember { NotificationHostState() }
        val customers = remember { MutableSharedFlow<Customer>() }
        val current = remember { MutableStateFlow(TradeInDraft()) }
        CompositionLocalProvider({
            add(TradeInsDashboard.Notification, notification)
            add(TicketsDashboard.Notification, notification)
            add(CustomersList.CustomerListener, customers)
            add(CurrentTradeIn, current)
        }) {
            val start = if (feature == CheckinFeatureTypes.BUYBACK_MANAGER) TradeInsManagerScreen() else TradeInsListScreen()
            Navigator(start) { navigator ->
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    withLocalPop(navigator) {
                        AdCentralScreenTransition(navigator) { screen -> screen.Content() }
                    }
                    NotificationUI(notification, Modifier.align(Alignment.TopEnd).padding(top = 100.dp, end = 26.dp))
                }
                // A customer chosen in the customer list is attached to the current trade-in; a
                // trade-in without a device yet goes on to the device selection.
                LaunchedEffect(navigator) {
                    customers.collect { customer ->
                        val buyBack = current.value.buyBack ?: return@collect
                        if (repository.updateBuyBackCustomer(buyBack.uuid, customer.id) == null) {
                            notification.showNotification("Trade-ins", "The customer could not be attached.", NotificationType.ERROR)
                            return@collect
                        }
                        current.value = current.value.copy(buyBack = buyBack.copy(customerId = customer.id), customer = customer)
                        // Back past the customer list (and the new-customer form, when one was made).
                        while (navigator.canPop && (navigator.lastItem is CustomersListScreen || navigator.lastItem is CustomerScreen)) navigator.pop()
                        if (buyBack.deviceModel == null) navigator.push(TradeInsDashboard.BuyBackSelection(buyBack.uuid))
                    }
                }
            }
        }
    }
}

/** What the buy-back flow chose so far for the trade-in it is on. */
data class TradeInDraft(
    val buyBack: BuyBack? = null,
    val customer: Customer? = null,
    val model: DeviceModel? = null,
    val brand: String = "",
    val capacity: DeviceModelCapacity? = null,
    val carrier: DeviceCarrierModes = DeviceCarrierModes.UNLOCKED,
    val topPrice: Double? = null,
    val quoteId: Int? = null,
    /** What the phone's test found wrong; it suggests the grade. */
    val issues: List<String> = emptyList(),
) {
    /** The capacity in GB as the price lists hold it ("128GB" -> 128). */
    val capacityGb: Int get() = capacity?.name?.filter { it.isDigit() }?.toIntOrNull() ?: 0
}
