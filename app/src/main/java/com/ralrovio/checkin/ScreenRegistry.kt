/*
 * Maps each navigation key type to the Voyager screen it opens, so a caller names a destination by
 * key and its arguments without importing the screen. registerScreens must run on the registry
 * before a key is resolved, since an unregistered key has no screen. Each factory receives the key
 * instance as it and copies its fields into the screen's constructor.
 */
package com.ralrovio.checkin

import cafe.adriel.voyager.core.registry.ScreenRegistry
import cafe.adriel.voyager.core.screen.Screen

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.TicketsReportsDashboard
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.TradeInsManagerDashboard
import com.ralrovio.checkin.checkIn.financials.dashboard.FinancialsDashboardScreen
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsDashboardScreen
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryByUuidScreen
import com.ralrovio.checkin.customer.CustomerScreen
import com.ralrovio.checkin.customer.CustomersListScreen
import com.ralrovio.tradeins.TradeInsDashboardScreen
import com.ralrovio.tradeins.imei.BuyBackImeiScreen
import com.ralrovio.tradeins.offer.BuyBackOfferScreen
import com.ralrovio.tradeins.purchase.BuyBackPurchaseScreen
import com.ralrovio.tradeins.quotes.BuyBackQuoteScreen
import com.ralrovio.tradeins.selection.BuyBackSelectionScreen
import com.ralrovio.tradeins.summary.SummaryDashboardScreen
import com.ralrovio.tradeins.test.TestThisDeviceScreen
import com.ralrovio.tradeins.views.NotPurchasingDeviceScreen

fun ScreenRegistry.registerScreens() {

    // Both dashboard keys open the same screen. Only the feature passed differs, so the key alone
    // decides whether the manager view is shown.
    register<TradeInsDashboard> { TradeInsDashboardScreen(feature = CheckinFeatureTypes.BUYBACK) }
    register<TradeInsManagerDashboard> { TradeInsDashboardScreen(feature = CheckinFeatureTypes.BUYBACK_MANAGER) }

    register<TradeInsDashboard.BuyBackQuotes> { BuyBackQuoteScreen() }

    // The quote list key uses the screen's defaults, while this key opens one quote by its uuid.
    register<TradeInsDashboard.Quote> { BuyBackQuoteScreen(quoteUuid = it.quoteUuid) }

    register<TradeInsDashboard.NotPurchasingDevice> { NotPurchasingDeviceScreen() }

    register<TradeInsDashboard.Summary> { SummaryDashboardScreen(buybackUuid = it.buybackUuid, feature = it.feature) }

    register<TradeInsDashboard.TestThisDevice> {
        TestThisDeviceScreen(type = it.type, deviceType = it.deviceType, buybackUuid = it.buybackUuid, quoteId = it.quoteId)
    }

    register<TradeInsDashboard.BuyBackImei> { BuyBackImeiScreen(buybackUuid = it.buybackUuid) }

    register<TradeInsDashboard.BuyBackSelection> { BuyBackSelectionScreen(buybackUuid = it.buybackUuid) }

    register<TradeInsDashboard.BuyBackPurchase> { BuyBackPurchaseScreen(buybackUuid = it.buybackUuid, deviceType = it.deviceType) }

    // The key's suggestedPrice field is passed under the parameter name suggestedPriceFromApi.
    register<TradeInsDashboard.BuyBackOffer> {
        BuyBackOfferScreen(
            buybackUuid = it.buybackUuid,
            carrierLockStatusFromApi = it.carrierLockStatusFromApi,
            suggestedPriceFromApi = it.suggestedPrice)
    }

    register<CustomersList> { CustomersListScreen(feature = it.feature) }

    // Create and edit share CustomerScreen. Create passes only the query and edit passes only the
    // customer id, so each leaves the other argument at its default.
    register<CustomersList.CustomerCreate> {
        CustomerScreen(query = it.query)
    }

    register<CustomersList.CustomerEdit> {
        CustomerScreen(customerId = it.customerId)
    }

    register<TicketsDashboard> { TicketsDashboardScreen() }

    register<TicketsDashboard.Summary> { TicketsSummaryByUuidScreen(it.ticketUuid) }

    // The reports key opens the financials dashboard.
    register<TicketsReportsDashboard> { FinancialsDashboardScreen() }
}
