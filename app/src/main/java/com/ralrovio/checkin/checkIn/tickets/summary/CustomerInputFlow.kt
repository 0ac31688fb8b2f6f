/*
 * Turns a state flow into a flow of its customerInput strings by delegating to source mapped once
 * at construction.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreenModel.State

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private class CustomerInputFlow(
    private val source: Flow<State>
) : Flow<String> by source.run({ map { it.customerInput } })
