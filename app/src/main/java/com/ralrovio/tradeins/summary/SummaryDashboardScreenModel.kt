/*
 * Loads one trade-in and everything shown with it. The buyback is read first; the customer, payout
 * transaction, contract and activity feed are then read using its ids. The allowed next statuses
 * come from the status and the feature. All of it is published in a single state update. Each
 * action calls the repository and, on success, runs load again so the screen shows the stored
 * result; a failure only posts a message. The voucher is downloaded as an image file before it is
 * sent to the printer.
 */
package com.ralrovio.tradeins.summary

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.BuyBackActivityFeed
import com.adcentral.client.model.tradeins.Contract
import com.adcentral.client.model.tradeins.TradeinPaymentTransaction
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.tradeins.canChangeTo
import com.ralrovio.checkin.model.tradeins.isLocked
import com.ralrovio.checkin.model.tradeins.managerAllowed
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.checkin.repository.tradeins.getVoucherImage
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.printers.Printers
import com.ralrovio.tradeins.TradeInScreenModel

/**
 * One trade-in: its device, customer, offer, contract, payout and activity feed; prints the
 * payout voucher, moves the status on, marks the payout paid and (manager) regrades it.
 */
class SummaryDashboardScreenModel(
    private val buybackUuid: String,
    private val feature: CheckinFeatureTypes,
    private val store: Store,
    private val repository: TradeInsRepository,
    private val customerRepository: CustomerRepository,
) : TradeInScreenModel<SummaryDashboardScreenModel.State>(State()) {

    /**
     * Loading starts as true, so the frame shows loading until the first load ends.
     */
    data class State(
        val loading: Boolean = true,
        val buyBack: BuyBack? = null,
        val customer: Customer? = null,
        val contract: Contract? = null,
        val transaction: TradeinPaymentTransaction? = null,
        val feed: List<BuyBackActivityFeed> = emptyList(),
        val nextStatuses: List<TradeinStatusModes> = emptyList(),
    )

    /**
     * Each call launches a new read without cancelling an earlier one. The screen calls it
     * whenever it appears, and every successful action calls it again.
     */
    fun load() {
        launch {
            // If no trade-in comes back, only the loading flag changes, so whatever was shown
            // before stays.
            val buyBack = repository.getBuyBack(buybackUuid) ?: return@launch run {
                update { it.copy(loading = false) }
                notify("The trade-in could not be read.")
            }
            // The customer is set only for a Success result; every other result, or no customer
            // id, leaves it null.
            val customer = buyBack.customerId?.let { (customerRepository.get(it) as? CustomerResult.Success)?.customer }
            // A failed read counts as no payout, which hides Print voucher and Mark paid.
            val transaction = runCatching { repository.getTradeinPaymentsTransaction(buyBack.storeId, buyBack.id) }.getOrNull()
            // The manager's feature uses managerAllowed; every other feature uses canChangeTo.
            val allowed = if (feature == CheckinFeatureTypes.BUYBACK_MANAGER) TradeinStatusModes::managerAllowed else TradeinStatusModes::canChangeTo
            // The current status is never offered. For example, for a STARTED trade-in where the
            // check allows STARTED and APPROVED, only APPROVED is listed. A locked status gets no
            // choices.
            val next = if (buyBack.status.isLocked()) emptyList() else TradeinStatusModes.entries.filter { it != buyBack.status && allowed(it) }
            val contract = repository.getContractByBuybackId(buyBack.id)
            // Only the first page of at most 50 feed entries is read.
            val feed = repository.getBuyBackActivityFeeds(buyBack.id, 0, 50).orEmpty()
            // One update, so the screen never shows a mix of old and new data.
            update {
                it.copy(
                    loading = false, buyBack = buyBack, customer = customer, transaction = transaction, nextStatuses = next,
                    contract = contract, feed = feed,
                )
            }
        }
    }

    fun onStatus(status: TradeinStatusModes) {
        launch {
            // A null reply means the change failed; a success reloads everything, including the
            // next statuses.
            if (repository.updateBuyBackStatus(buybackUuid, status) == null) notify("The status could not be changed.") else load()
        }
    }

    fun onPaid() {
        // Works on the loaded trade-in's id, so nothing happens before a load has succeeded.
        val buyBack = state.value.buyBack ?: return
        launch {
            runCatching { repository.updateTradeInPaymentStatus(buyBack.id, TradeinPaymentStatus.PAID) }
                .onSuccess { load() }.onFailure { notify("The payment status could not be changed.") }
        }
    }

    /** Manager: sets another grade and guaranteed price. */
    fun onRegrade(grade: TradeinGradingTypes, price: Double) {
        // Does nothing before the trade-in has loaded. The grade is sent by its name together with
        // the price.
        val buyBack = state.value.buyBack ?: return
        launch {
            runCatching { repository.updateTradeInGrade(buyBack.id, grade.name, price) }
                .onSuccess { load() }.onFailure { notify("The grade could not be changed.") }
        }
    }

    /** Prints the payout voucher (downloaded as an image, then sent to the printer). */
    fun onPrintVoucher() {
        // Without a payout the message is posted at once and nothing is launched.
        val transaction = state.value.transaction ?: return notify("The trade-in has no payout yet.")
        launch {
            // The image goes to the Compose resources folder when that property is set, otherwise
            // to the temporary folder.
            val folder = System.getProperty("compose.application.resources.dir") ?: System.getProperty("java.io.tmpdir")
            val path = repository.getVoucherImage(folder, transaction.id.toString())
            // An empty path means the download failed, so printing is not tried.
            if (path.isEmpty()) return@launch notify("The voucher could not be downloaded.")
            // A print error shows its own message, if it has one.
            runCatching { Printers.printLabel(path) }
                .onSuccess { notify("The voucher was sent to the printer.", NotificationType.SUCCESS) }
                .onFailure { notify("The voucher could not be printed: ${it.message.orEmpty()}") }
        }
    }
}
