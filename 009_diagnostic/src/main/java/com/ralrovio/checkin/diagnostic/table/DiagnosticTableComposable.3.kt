package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.formatLongV2
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch

// Lays out one row of the diagnostic table: the PO number, vendor, tested and
// purchased counts, AdCoins, the created date and the status picker.
@Composable
internal fun OnGetRow(row: DeviceBatch, model: DiagnosticTableComponent.Model) = with(model) {
    // Subscribing here makes each row recompose when the shared statuses list changes.
    val state by state.subscribeAsState()
    val testedNumber = row.testedNumber
    val purchasedNumber = row.purchasedNumber
    // Each cell has a fixed width; all six add up to 1324.dp.
    Column(modifier = Modifier.width(253.dp)) {
        Text(
            row.poNumber.uppercase(),
            color = Color(0xFF434343),
            fontSize = 17.sp,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis
        )
    }

    Column(modifier = Modifier.width(250.dp)) {
        Text(
            row.vendorName,
            color = Color(0xFF434343),
            fontSize = 17.sp,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis
        )
    }

    Column(modifier = Modifier.width(200.dp)) {
        // Tested and purchased counts sit in two separate texts, centred together as one group.
        // For example, 3 and 10 read as "3 / 10".
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            Column(

            ) {
                Text(
                    testedNumber.toString(),
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontFamily = Roboto.regular,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Column {
                Text(
                    " / $purchasedNumber",
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontFamily = Roboto.regular,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

    }


    Column(modifier = Modifier.width(171.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            // For example, adCoinsUsed = 12 reads as "12 AdCoins".
            Text(
                "${row.adCoinsUsed} AdCoins",
                color = Color(0xFF434343),
                fontSize = 17.sp,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )
        }

    }

    Column(modifier = Modifier.width(250.dp)) {
        Text(
            row.created.formatLongV2(),
            color = Color(0xFF434343),
            fontSize = 17.sp,
            fontFamily = Roboto.regular,
            overflow = TextOverflow.Ellipsis
        )
    }

    Column(modifier = Modifier.width(200.dp)) {
        // If the row's statusId matches none of the loaded statuses, the picker shows the first
        // status instead. The row's own statusId is left unchanged until onChangeStatus fires.
        val status: BatchStatus? = state.statuses.firstOrNull { it.id == row.statusId }
        // With no statuses loaded, the picker is not drawn. The 200.dp column still keeps its
        // width, so the cells after it do not shift.
        if (state.statuses.isNotEmpty()) {
            BatchStatusDDL(
                currentU = status ?: state.statuses.first(),
                statuses = state.statuses,
                onChangeStatus = { onChangeStatus(row, it) },
                onRemove = { onRemove(it) },
                onShowToast = {
                    onShowToast(it)
                },
                onCreate = {
                    onCreateStatus()
                },
                userRoles = model.state.value.statuses
            )
        }
    }

}
