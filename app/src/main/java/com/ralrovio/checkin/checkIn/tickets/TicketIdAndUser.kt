package com.ralrovio.checkin.checkIn.tickets

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrovio.checkin.base.LocalUser

/** Overlay on customer screens opened for a ticket: the ticket's id and the signed-in user. */
@Composable
fun TicketIdAndUser(modifier: Modifier = Modifier, ticket: String) {
    val user = LocalUser.current
    Column(modifier, horizontalAlignment = Alignment.End) {
        Text(if (ticket.isBlank()) "" else "#${ticket.uppercase()}", style = MaterialTheme.typography.subtitle2)
        user?.let { Text("${it.firstName} ${it.lastName}".trim(), style = MaterialTheme.typography.caption) }
    }
}
