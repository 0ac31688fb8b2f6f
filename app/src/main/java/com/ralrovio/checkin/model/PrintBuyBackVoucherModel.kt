/*
 * Holds the customer, transaction, price, store, language, partner and file details of one
 * buy-back voucher as a single immutable value.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.tradeins.TradeInCampaign

/**
 * Only tradeInCampaign may be null and left out; every other field must be passed.
 */
data class PrintBuyBackVoucherModel(
    val customerName: String,
    val transactionId: String,
    val date: String,
    val currencyPrefix: String,
    val price: Double,
    val transactionFilePath: String,
    val language: String,
    val storeName: String,
    val storeAddress: String,
    val tradeInCampaign: TradeInCampaign? = null,
    val partner: VoucherPartner,
    val fileName: String
)
