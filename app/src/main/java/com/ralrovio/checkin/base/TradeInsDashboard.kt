/*
 * Declares the trade-in dashboard screen and the nested screens of its buyback flow, each an
 * AdCentralScreen. A screen that needs values, such as a buyback UUID or quote UUID, is a class
 * that takes them as constructor properties. A screen that takes no values is a data object, so it
 * has a single instance.
 */
package com.ralrovio.checkin.base

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.keyvalue.CompositionLocalKey

data object TradeInsDashboard: AdCentralScreen() {
    /**
     * Key for the notification host state, nested under this dashboard.
     */
    object Notification: CompositionLocalKey<NotificationHostState>
    class BuyBackSelection(val buybackUuid: String): AdCentralScreen()
    class BuyBackImei(val buybackUuid: String): AdCentralScreen()
    class BuyBackOffer(
        val buybackUuid: String,
        val carrierLockStatusFromApi: String,
        val suggestedPrice: Float
    ): AdCentralScreen()
    class Summary(val buybackUuid: String, val feature: CheckinFeatureTypes) : AdCentralScreen()
    class BuyBackPurchase(val buybackUuid: String, val deviceType: DeviceTypes) : AdCentralScreen()
    /**
     * quoteId is nullable, so this screen can open without a quote.
     */
    class TestThisDevice(
        val type: DeviceTestTypes,
        val deviceType: DeviceTypes,
        val buybackUuid: String,
        val quoteId: Int?
    ): AdCentralScreen()
    data object NotPurchasingDevice: AdCentralScreen()
    class Quote(val quoteUuid: String): AdCentralScreen()
    data object BuyBackQuotes: AdCentralScreen()
}
