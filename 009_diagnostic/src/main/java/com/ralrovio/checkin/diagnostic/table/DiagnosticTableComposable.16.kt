package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.checkIn.tickets.dashboard.StatusButton
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

// Draws one row of the batch status dropdown, either as the selected entry or as a clickable entry.
@Composable
private fun BatchStatusDropdownItem(
    item: BatchStatus,
    status: BatchStatus,
    onClick: (BatchStatus) -> Unit,
    open: MutableState<Boolean>
) {
    // Entries are matched by id rather than by equality, so the selected entry is found even when
    // it is a different instance.
    if (item.id == status.id) {
        Row(
            modifier = Modifier
                .width(188.dp)
                .padding(top = 5.dp, end = 5.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The selected entry gets a bordered surface and no click handler, so choosing it
            // again does nothing.
            Surface(
                modifier = Modifier.width(168.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color.White,
                contentColor = Color.White,
                border = BorderStroke(1.dp, Color(color = 0xFF626FF5))
            ) {
                BatchStatusSurfaceContent(status = status)
            }
        }
    } else {
        Row(
            modifier = Modifier
                .width(188.dp)
                .padding(end = 5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.width(168.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Keyed on onClick and item so the lambda is rebuilt when either changes. open
                // needs no key because it is a state holder read when clicked.
                val onClickDiagnosticType = remember(onClick, item) {
                    {
                        onClick(item)
                        // Closes the dropdown only after the selection has been passed to onClick.
                        open.value = false
                    }
                }

                StatusButton(
                    onClick = onClickDiagnosticType
                ) {
                    BatchStatusItemLabel(item = item)
                }
            }
        }
    }
}
