package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.Composable

// Composable content that renders nothing
val ticketDetailCardLambda = @Composable {
}
