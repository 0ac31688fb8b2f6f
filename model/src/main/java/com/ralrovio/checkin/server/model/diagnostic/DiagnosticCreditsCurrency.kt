/*
 * Pairs each credits currency with a name and a Double value, and the companion functions just
 * read those two fields back.
 */
package com.ralrovio.checkin.server.model.diagnostic

enum class DiagnosticCreditsCurrency(val currencyName: String, val currencyValue: Double) {
    /**
     * USD is the only constant, so the lookups always return "USD" and 0.5.
     */
    USD("USD", 0.5);

    companion object {
        fun getCurrencyValue(credits: DiagnosticCreditsCurrency): Double {
            return credits.currencyValue
        }
        fun getCurrencyName(credits: DiagnosticCreditsCurrency): String {
            return credits.currencyName
        }
    }
}
