/*
 * Looks up a ticket by UUID in the check-in repository and then either replaces itself with the
 * summary screen or pops back when nothing matches.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.ralrovio.checkin.base.skeletons.TableSkeletonComposable
import com.ralrovio.checkin.checkIn.LocalCheckInRepository

class TicketsSummaryByUuidScreen(val ticketUuid: String) : Screen {

    /**
     * Each instance gets its own key, so two screens for the same UUID stay separate stack
     * entries.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val checkinsRepository = LocalCheckInRepository.current

        // Look the ticket up, then show its summary or go back if it doesn't exist
        LaunchedEffect(ticketUuid) {
            // The effect is keyed on ticketUuid, so recompositions do not repeat the lookup.
            val ticket = checkinsRepository.getTicketByUuid(ticketUuid)
            if (ticket == null) {
                navigator.pop()
            } else {
                // Replacing instead of pushing keeps this loading screen out of back navigation.
                navigator.replace(TicketsSummaryScreen(ticket, true))
            }
        }

        // The skeleton stays on screen while the lookup runs.
        TableSkeletonComposable()
    }
}
