package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.checkIn.tickets.dashboard.StatusItem
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

// Single entry of the batch status drop-down.
@Composable
private fun batchStatusItem(item: BatchStatus) {
    Row(
        modifier = Modifier
            .padding(start = 10.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        StatusItem(
            item.color,
            item.name,
            16.dp
        )
    }
}

private fun onStatusUpdate(onUpdateStatus: (BatchStatus) -> Unit, it: BatchStatus) {
    onUpdateStatus(it)
}

private fun onStatusDelete(onDeleteStatus: (Int) -> Unit, it: Int) {
    onDeleteStatus(it)
}

fun onColorClick(
    selectedItem: MutableState<BatchStatus>,
    onUpdateStatus: (BatchStatus) -> Unit,
    color: Color
) {
    // The color is kept as the Compose Color's hashCode(), so equal colors store equal values.
    // storeId is not passed here and takes the BatchStatus default.
    selectedItem.value = BatchStatus(
        id = selectedItem.value.id,
        color = color.hashCode(),
        name = selectedItem.value.name,
    )
    // Reads the state after assignment, so the callback gets the recoloured item.
    onUpdateStatus(selectedItem.value)
}

// Saves a renamed status, or restores its stored name when the field was left empty.
private fun onFocusOut(
    statusList: List<BatchStatus>,
    onUpdateStatus: (BatchStatus) -> Unit, selectedItem: MutableState<BatchStatus>,
    id: Int,
    value: String
) {
    // An id missing from statusList makes the whole call a no-op.
    val foundStatus = statusList.firstOrNull { it.id == id }
    foundStatus?.let {
        if (value.isNotEmpty()) {
            // An unchanged name sends no update.
            if (value != it.name) {
                onUpdateStatus(
                    BatchStatus(
                        id = foundStatus.id,
                        storeId = foundStatus.storeId,
                        color = foundStatus.color,
                        name = value
                    )
                )
            }
        } else {
            // An empty name sends no update and only puts the stored name back into the field.
            selectedItem.value = BatchStatus(
                id = selectedItem.value.id,
                color = selectedItem.value.color,
                name = foundStatus.name,
            )
        }
    }
}
