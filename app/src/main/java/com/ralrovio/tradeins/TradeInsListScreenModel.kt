package com.ralrovio.tradeins

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradeins.BuyBack
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.days

/**
 * The store's trade-ins, searched a page at a time, and the start of a new one: a buy-back costs
 * [TradeInsRepository.TRADE_IN_AD_COIN_COST] AdCoins, charged before it is created; with fewer
 * credits the start is refused and more can be requested.
 */
class TradeInsListScreenModel(
    private val store: Store,
    private val user: User,
    private val organization: Organization,
    private val repository: TradeInsRepository,
    private val organizationRepository: OrganizationRepository,
) : TradeInScreenModel<TradeInsListScreenModel.State>(State()) {

    data class State(
        val query: String = "",
        val statuses: List<TradeinStatusModes> = emptyList(),
        val buyBacks: List<BuyBack> = emptyList(),
        val endReached: Boolean = false,
        val loading: Boolean = false,
        val starting: Boolean = false,
        /** Set when a start was refused for lack of credits: the credits left. */
        val creditsLeft: Int? = null,
    )

    private val started = MutableSharedFlow<BuyBack>(extraBufferCapacity = 1)
    /** A new trade-in, created and paid for: the screen goes on to choose its customer. */
    val startedFlow = started.asSharedFlow()

    private var fetchJob: Job? = null

    fun onSearch(query: String = state.value.query, statuses: List<TradeinStatusModes> = state.value.statuses) {
        fetchJob?.cancel()
        // Loading from here on: the list's end-of-list callback starts no second first page meanwhile.
        update { it.copy(query = query, statuses = statuses, buyBacks = emptyList(), endReached = false, loading = true) }
        fetchJob = launch { fetchPage() }
    }

    fun onFetchMore() {
        if (state.value.loading || state.value.endReached) return
        update { it.copy(loading = true) }
        fetchJob = launch { fetchPage() }
    }

    private suspend fun fetchPage() {
        val current = state.value
        val page = repository.searchBuyBacks(
            store.id, current.buyBacks.size, PAGE, current.query.trim(), Instant.fromEpochMilliseconds(0),
            Clock.System.now() + 1.days, current.statuses.ifEmpty { null }
        )
        if (page == null) notify("The trade-ins could not be loaded.")
        update { it.copy(loading = false, buyBacks = it.buyBacks + page.orEmpty(), endReached = (page?.size ?: 0) < PAGE) }
    }

    /** Charges the AdCoins and creates the trade-in; refused (nothing created) without enough credits. */
    fun onNewTradeIn() {
        if (state.value.starting) return
        update { it.copy(starting = true) }
        launch {
            when (val result = startTradeIn(store, organization, repository, organizationRepository)) {
                is StartResult.Started -> started.emit(result.buyBack)
                is StartResult.NoCredits -> update { it.copy(creditsLeft = result.left) }
                is StartResult.Failed -> notify(result.message)
            }
            update { it.copy(starting = false) }
        }
    }

    fun onCloseCredits() = update { it.copy(creditsLeft = null) }

    fun onRequestCredits() {
        val left = state.value.creditsLeft ?: 0
        update { it.copy(creditsLeft = null) }
        launch {
            val sent = repository.requestAdCentralCredits(
                DiagnosticRequestCreditsInfo(
                    userId = user.id, storeId = store.id, organizationId = organization.id,
                    userName = "${user.firstName} ${user.lastName}".trim(), userEmail = user.email, storeEmail = store.email,
                    diagnosticCredits = left.toString(), creditsCost = TradeInsRepository.TRADE_IN_AD_COIN_COST.toString(),
                    storeName = store.name
                )
            )
            if (sent == true) notify("More AdCoins were requested.", NotificationType.SUCCESS) else notify("The request could not be sent.")
        }
    }

    private companion object {
        const val PAGE = 30
    }
}

sealed interface StartResult {
    data class Started(val buyBack: BuyBack) : StartResult
    data class NoCredits(val left: Int) : StartResult
    data class Failed(val message: String) : StartResult
}

/**
 * Starts a trade-in: it costs [TradeInsRepository.TRADE_IN_AD_COIN_COST] AdCoins, charged before
 * it is created. With fewer credits, or when the charge is not taken, nothing is created.
 */
suspend fun startTradeIn(
    store: Store,
    organization: Organization,
    repository: TradeInsRepository,
    organizationRepository: OrganizationRepository,
): StartResult {
    suspend fun credits(): Int? =
        (organizationRepository.findDiagnosticCredits(store.id, organization.id) as? DiagnosticCreditsResponse.Success)?.diagnosticCredits
    val cost = TradeInsRepository.TRADE_IN_AD_COIN_COST
    val before = credits() ?: return StartResult.Failed("The AdCoin balance could not be read.")
    if (before < cost) return StartResult.NoCredits(before)
    repository.chargeAdCoins(store.id)
    // The charge reports nothing: the balance tells whether it was taken.
    val after = credits()
    if (after == null || after > before - cost) return StartResult.NoCredits(after ?: before)
    return repository.createEmptyBuyback(store.id)?.let { StartResult.Started(it) } ?: StartResult.Failed("The trade-in could not be created.")
}
