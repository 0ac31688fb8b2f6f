/*
 * Function object that forwards balance, authorized total and processing fee, in that order, to
 * the model's handleBalance.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

class TicketDetailBalance(private val receiver: TicketsSummaryScreenModel) : (Double, Double, Double) -> Unit {

    override fun invoke(
        balance: Double,
        totalAuthorized: Double,
        processingFee: Double
    ) = receiver.handleBalance(
        balance,
        totalAuthorized,
        processingFee
    )

}
