package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

import dev.icerock.moko.resources.compose.stringResource

// Lays out the scrollable batch status list with the edit button under it.
@Composable
private fun batchStatusDDLContent(
    statuses: List<BatchStatus>,
    status: BatchStatus,
    onClick: (BatchStatus) -> Unit,
    open: MutableState<Boolean>,
    openUpdateModal: MutableState<Boolean>
) {
    // The column's fixed 280dp height minus the 240dp list row leaves 40dp for the edit button
    // row, so changing either height shifts that split.
    Column(modifier = Modifier.height(280.dp).padding(start = 16.dp, end = 16.dp)) {
        // The list area keeps a fixed 188dp width, centered, whatever the column's width.
        Row(
            modifier = Modifier
                .width(188.dp)
                .height(240.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Center
        ) {
            // Each item gets its index plus the selected status, click callback and open flag
            // passed through unchanged from this function's parameters.
            statuses.BoxWithScrollBarComposable(
                function = { i, item ->
                    batchStatusDDLItemContent(status, onClick, open, i, item)
                }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The click only sets openUpdateModal to true. The open flag is not touched here, so
            // this button does not close the dropdown itself.
            NoBorderButton(
                text = stringResource(MR.strings.diagnostic_table_batch_status_edit),
                onClick = { openUpdateModal.value = true },
                colors = CustomColors(
                    textColor = Color.White,
                    backgroundColor = Color(0xFF0172CB),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400
                )
            )
        }
    }
}
