/*
 * Runs the purchase step for one trade-in, identified by uuid. The init block loads the buyback,
 * its customer, the contract text, link and signature, the checks and the active payout methods
 * into one State in a single update. The on-handlers then change that State as the user sends the
 * contract, refreshes the signature, ticks checks, picks or adds a payout method and uploads
 * files. onPurchase is a suspend call the screen awaits. It is meant to run once canPurchase is
 * true. It marks the buyback sold and then records the payout transaction. The shared draft is
 * read only, to reuse a buyback and customer already loaded for the same uuid.
 */
package com.ralrovio.tradeins.purchase

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.OrganizationTypes
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.adcentral.client.model.tradeins.BuybackImageType
import com.adcentral.client.model.tradeins.Contract
import com.adcentral.client.model.tradeins.PayoutMethod
import com.adcentral.client.model.tradeins.TradeInContractCheck
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.TradeInScreenModel
import com.ralrovio.tradeins.tradeInCountry
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The purchase of an accepted offer: the contract (text, link sent by SMS, signature read back),
 * the organization's contract checks, photos and files, the payout method, then the purchase and
 * its payout transaction.
 */
class BuyBackPurchaseScreenModel(
    private val buybackUuid: String,
    private val store: Store,
    private val user: User,
    private val organization: Organization,
    private val draft: MutableStateFlow<TradeInDraft>,
    private val repository: TradeInsRepository,
    private val customerRepository: CustomerRepository,
) : TradeInScreenModel<BuyBackPurchaseScreenModel.State>(State()) {

    /**
     * loading starts true so the screen can wait for init. ticked holds check ids, not indexes.
     * uploaded holds the names of files whose upload returned an id.
     */
    data class State(
        val loading: Boolean = true,
        val buyBack: BuyBack? = null,
        val customer: Customer? = null,
        val contractText: String = "",
        val contractLink: String = "",
        val contract: Contract? = null,
        val checks: List<TradeInContractCheck> = emptyList(),
        val ticked: Set<Int> = emptySet(),
        val payoutMethods: List<PayoutMethod> = emptyList(),
        val payoutMethod: PayoutMethod? = null,
        val newPayoutMethod: String = "",
        val paymentDetails: String = "",
        val uploaded: List<String> = emptyList(),
        val busy: Boolean = false,
    ) {
        /**
         * all() is true on an empty list, so an organization with no checks, or checks that failed
         * to load, never blocks the purchase. busy turns it false while onPurchase runs.
         */
        val canPurchase: Boolean
            get() = !busy && buyBack != null && contract != null && payoutMethod != null && checks.all { it.id in ticked }
    }

    init {
        launch {
            // The draft's buyback is reused only when its uuid matches this screen's. A draft left
            // from another trade-in falls through to a server read.
            val buyBack = draft.value.buyBack?.takeIf { it.uuid == buybackUuid } ?: repository.getBuyBack(buybackUuid)
            if (buyBack == null) {
                update { it.copy(loading = false) }
                notify("The trade-in could not be read.")
                return@launch
            }
            // The draft's customer is trusted only when the draft's buyback is this one. Otherwise
            // it is read by customerId, and any non-Success result leaves the customer null.
            val customer = draft.value.customer?.takeIf { draft.value.buyBack?.uuid == buybackUuid }
                ?: buyBack.customerId?.let { (customerRepository.get(it) as? CustomerResult.Success)?.customer }
            // A failed read leaves the contract text empty instead of stopping the load. The last
            // argument is true only for organizations of type STANDARD.
            val text = runCatching {
                repository.getContractText(organization.id, tradeInCountry(store, organization), organization.type == OrganizationTypes.STANDARD)
            }.getOrDefault("")
            // A failure here gives an empty list, which, per canPurchase, means nothing must be
            // ticked.
            val checks = runCatching { repository.getContractChecks(buyBack.id) }.getOrNull().orEmpty()
            // Inactive payout methods are dropped, so they can never be chosen.
            val methods = repository.getPayoutMethods(store.id).filter { it.active }
            // A null contract is treated as not signed yet, which keeps canPurchase false until
            // onRefreshSignature finds one.
            val contract = repository.getContractByBuybackId(buyBack.id)
            update {
                it.copy(
                    loading = false, buyBack = buyBack, customer = customer, contractText = text, checks = checks,
                    contractLink = repository.getContractLink(buybackUuid), payoutMethods = methods,
                    contract = contract,
                )
            }
        }
    }

    /** Sends the contract link to the customer's phone by SMS. */
    fun onSendContract() {
        // Without a customer there is no phone number, so the handler only notifies and never
        // launches.
        val customer = state.value.customer ?: return notify("The trade-in has no customer.")
        launch {
            // sendContract answers with a nullable Boolean, and each of its three values gets its
            // own message.
            when (repository.sendContract(buybackUuid, customer.phoneCode, customer.phoneNumber)) {
                true -> notify("The contract link was sent to the customer.", NotificationType.SUCCESS)
                null -> notify("The contract link is no longer valid.")
                false -> notify("The contract link could not be sent.")
            }
        }
    }

    /** Reads whether the customer has signed the contract. */
    fun onRefreshSignature() {
        val buyBack = state.value.buyBack ?: return
        launch {
            val contract = repository.getContractByBuybackId(buyBack.id)
            update { it.copy(contract = contract) }
            // The state is updated even with null, so a refresh can also clear a contract held
            // before.
            if (contract == null) notify("The contract is not signed yet.", NotificationType.WARNING)
        }
    }

    /**
     * Unticking removes the id and ticking adds it. Since ticked is a Set, ticking twice keeps one
     * entry.
     */
    fun onTick(check: TradeInContractCheck, ticked: Boolean) =
        update { it.copy(ticked = if (ticked) it.ticked + check.id else it.ticked - check.id) }

    fun onPayoutMethod(method: PayoutMethod) = update { it.copy(payoutMethod = method) }

    fun onNewPayoutMethod(value: String) = update { it.copy(newPayoutMethod = value) }

    fun onPaymentDetails(value: String) = update { it.copy(paymentDetails = value) }

    fun onAddPayoutMethod() {
        // The name is trimmed, and a blank name returns before any request is made.
        val name = state.value.newPayoutMethod.trim().ifEmpty { return }
        launch {
            val method = repository.createPayoutMethods(PayoutMethod(storeId = store.id, name = name))
            if (method == null) notify("The payout method could not be added.")
            else update { it.copy(payoutMethods = it.payoutMethods + method, payoutMethod = method, newPayoutMethod = "") }
        }
    }

    /** Uploads photos (pictures) and files (PDF) of the trade-in into its activity feed. */
    fun onUpload(files: List<FileData>) {
        val buyBack = state.value.buyBack ?: return
        launch {
            // One feed entry is created first, sized by the file count, and every file is attached
            // to it. If it can't be created, no file is sent.
            val feed = repository.createBuyBackActivityFeedWithoutItem(buyBack.id, user.id, store.id, BuyBackActivityFeedItem.AdditionalPhotos(imageNumber = files.size))
                ?: return@launch notify("The files could not be uploaded.")
            files.forEach { file ->
                val id = if (file.extension.equals("pdf", true)) {
                    // The contract id is passed as a string, or null while no signed contract is
                    // held.
                    repository.createAdditionalFileUpload(buybackUuid, file, store.id, state.value.contract?.id?.toString(), feed)
                } else {
                    repository.createBuybackImageUpload(feed.id, BuybackImageType.DEVICE, file, store.id)
                }
                // Files upload one after another. A failed file is reported by name, and the loop
                // goes on with the rest.
                if (id == null) notify("${file.name} could not be uploaded.") else update { it.copy(uploaded = it.uploaded + file.name) }
            }
        }
    }

    /** Buys the phone: marks it sold with the payout method and records the payout; true when done. */
    suspend fun onPurchase(): Boolean {
        // A snapshot of the state is taken, so the details used below stay the same while the
        // suspend calls run.
        val s = state.value
        val buyBack = s.buyBack ?: return false
        val method = s.payoutMethod ?: return false
        // Setting busy makes canPurchase false, which keeps a second tap from starting another
        // purchase.
        update { it.copy(busy = true) }
        // The sale counts only when the update returns non-null. Blank payment details are sent as
        // null rather than as an empty string.
        val sold = repository.updateBuyBackSold(buybackUuid, method.name, s.paymentDetails.ifBlank { null }) != null
        if (sold) {
            // A failed campaign read gives a bonus of 0.0, so the transaction is still recorded.
            val bonus = runCatching { repository.getTradeinCampaign(buyBack.id).bonus }.getOrDefault(0.0)
            // A failed transaction only notifies. sold stays true, so the caller still treats the
            // purchase as done.
            runCatching {
                repository.createTradeinTransaction(
                    store.id, buyBack.id, transactionType(method.name), buyBack.cost ?: 0.0, bonus,
                    s.customer?.email, s.paymentDetails.ifBlank { null }, buybackUuid
                )
            }.onFailure { notify("The payout could not be recorded.") }
        } else {
            notify("The purchase could not be saved.")
        }
        // busy is cleared on the success path and on the failure path alike.
        update { it.copy(busy = false) }
        return sold
    }

    /**
     * Matching ignores case, and the first match wins. For example, "Cash or credit" gives CASH,
     * "Bank check" gives CHECK because check is tested before bank, and "Voucher" gives OTHER.
     */
    private fun transactionType(name: String) = when {
        name.contains("cash", true) -> TradeinPaymentsTransactionTypes.CASH
        name.contains("credit", true) -> TradeinPaymentsTransactionTypes.STORE_CREDIT
        name.contains("check", true) || name.contains("cheque", true) -> TradeinPaymentsTransactionTypes.CHECK
        name.contains("bank", true) || name.contains("transfer", true) -> TradeinPaymentsTransactionTypes.BANK_TRANSFER
        else -> TradeinPaymentsTransactionTypes.OTHER
    }
}
