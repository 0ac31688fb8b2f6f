package com.ralrovio.checkin.repository.tradeins

import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradeins.BuyBackActivityFeed
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.adcentral.client.model.tradeins.PayoutMethod
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.logger.Logger
import kotlinx.coroutines.CoroutineDispatcher

/*
 * Suspending operations that charge ad coins, upload contract files and read,
 * create or update payout methods, logging unexpected failures along the way.
 */
class TradeInsRepository(
    private val apiClient: CheckInServiceClient,
    private val pgTradeInClient: TradeInClient,
    override val dispatcher: CoroutineDispatcher,
    originatorApp: OriginatorApp,
) : BaseRepository() {

    companion object {
        private val logger = Logger.forClass(TradeInsRepository::class)
    }

    override val actor: Actor = Actor.System(originatorApp)

    suspend fun chargeAdCoins(storeId: Int) =
        withRepositoryContext {
            try {
                apiClient.buyback.chargeAdCoins(storeId)
            } catch (e: ServiceException) {
                logger.w(exception = e) { "Unexpected error message" }
            }
            // Makes the block yield Unit whether the charge succeeded or was caught, so callers
            // never learn whether coins were charged.
            Unit
        }

    suspend fun createAdditionalFileUpload(
        buybackUuid: String,
        file: FileData,
        storeId: Int,
        contractId: String?,
        activityFeed: BuyBackActivityFeed,
    ): String? =
        try {
            // Runs first because the feed item needs the returned fileId. Only ServiceException
            // and AdCentralClientException become null; any other exception propagates.
            val response = apiClient.buyback.createContractFile(
                buybackUuid = buybackUuid,
                file = file,
                storeId = storeId,
                contractId = contractId,
            )
            val photos = BuyBackActivityFeedItem.AdditionalPhotos(
                imageNumber = storeId,
                imageIds = listOf(response.fileId),
                paymentMethodsMask = emptyList(),
            )
            // The file is already stored by this point, so if this call fails the method returns
            // null even though the upload succeeded.
            pgTradeInClient.createBuyBackActivityFeedItem(
                activityFeed,
                photos,
            )

            response.fileId
        } catch (e: ServiceException) {
            logger.w(exception = e) { "Unexpected error message" }
            null
        } catch (e: AdCentralClientException) {
            logger.w(exception = e) { "Unexpected error message" }
            null
        }

    suspend fun getPayoutMethods(storeId: Int): List<PayoutMethod> =
        withRepositoryContext {
            try {
                pgTradeInClient.getPayoutMethods(storeId = storeId)
            } catch (e: AdCentralClientException) {
                logger.w(exception = e) { "Unexpected error message" }
                // Callers cannot tell a failed lookup from a store with no payout methods.
                listOf()
            }
        }

    suspend fun createPayoutMethods(payoutMethod: PayoutMethod): PayoutMethod? =
        withRepositoryContext {
            try {
                pgTradeInClient.createPayoutMethod(payoutMethod = payoutMethod)
            } catch (e: AdCentralClientException) {
                logger.w(exception = e) { "Unexpected error message" }
                // Null means the client threw; no other failure is reported.
                null
            }
        }

    suspend fun updatePayoutMethod(payoutMethod: PayoutMethod): PayoutMethod? =
        withRepositoryContext {
            try {
                pgTradeInClient.updatePayoutMethod(payoutMethod = payoutMethod)
            } catch (e: AdCentralClientException) {
                logger.w(exception = e) { "Unexpected error message" }
                // Null means the client threw; the caller keeps no result for the update.
                null
            }
        }
}
