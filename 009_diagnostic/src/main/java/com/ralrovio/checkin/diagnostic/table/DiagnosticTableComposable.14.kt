package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.checkIn.tickets.dashboard.StatusItem
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

// Batch status row with its expand/collapse icon, plus a translucent panel
// drawn over it while the dropdown is open.
@Composable
private fun BatchStatusDDLContent(open: MutableState<Boolean>, status: BatchStatus) {
    Box {
        Row(
            modifier = Modifier.width(200.dp).height(42.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.padding(start = 10.dp, end = 5.dp)) {
                StatusItem(status.color, status.name)
            }

            // Padding is applied inside the fixed 20 dp width, so the icon gets 10 dp.
            Column(modifier = Modifier.width(20.dp).padding(end = 10.dp)) {
                // Reading open.value here recomposes this row whenever the flag changes, swapping
                // the icon.
                if (open.value) {
                    Image(svgResource("icons/up.svg"), "")
                } else {
                    Image(svgResource("icons/down.svg"), "")
                }
            }
        }

        // Drawn after the status row inside the Box, so it sits on top; the same 200 by 42 dp size
        // makes it cover that row exactly while the dropdown is open.
        if (open.value) {
            Row(
                modifier = Modifier.width(200.dp).height(42.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.fillMaxSize()) {

                    // Empty white surface at half opacity fades the row beneath it.
                    Surface(
                        modifier = Modifier.fillMaxSize().alpha(0.5f),
                        color = Color.White,
                        contentColor = Color.White
                    ) {
                    }
                }
            }
        }
    }
}
