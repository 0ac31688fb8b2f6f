/*
 * Updates a trade-in's buy-back grade and cost. When pricing data is given it is first sent to the
 * buyback API, and the function then returns the Int from the trade-in client's grade update.
 */
package com.ralrovio.checkin.repository.tradeins

import com.ralrovio.checkin.repository.tradeins.TradeInsRepository.Companion.logger
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradeins.PricingData
import com.ralrovio.checkin.client.ServiceException

suspend fun TradeInsRepository.updateBuyBackTestGrade(
    pricingData: PricingData?,
    id: String,
    cost: Float,
    grade: TradeinGradingTypes
): Int? =
    try {
        // Null pricing data skips the price update; a failure here aborts before the grade is
        // written.
        pricingData?.let {
            apiClient.buyback.updateGuaranteedPrice(
                id,
                pricingData
            )
        }

        pgTradeInClient.updateBuyBackTestGrade(
            id = id,
            cost = cost,
            grade = grade
        )
    } catch (e: ServiceException) {
        logger.w(e, "Unexpected error message")
        null
    } catch (e: AdCentralClientException) {
        logger.w(e, "Unexpected error message")
        null
    }
