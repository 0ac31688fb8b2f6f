package com.ralrovio.checkin.server.model.tradeins

/**
 * Spreadsheet error and prices data
 *
 * @property rowErrors errors found in the spreadsheet rows
 * @property tradeinPricesData trade-in prices read from the spreadsheet
 */
data class SpreadsheetPriceData(
    val rowErrors: List<String>,
    val tradeinPricesData: List<TradeInPriceData>
)
