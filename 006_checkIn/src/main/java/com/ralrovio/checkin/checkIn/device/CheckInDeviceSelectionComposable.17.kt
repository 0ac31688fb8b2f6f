package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv

// Header row of the CSV import modal: the loaded file name and a button
// that clears the loaded CSV data.
@Composable
private fun CustomerCsvModalHeader(
    stateDelegate: State<CheckInDeviceSelectionComponent.State>,
    model: CheckInDeviceSelectionComponent.Model
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(3f)
                .fillMaxHeight()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // One line with an ellipsis keeps a long file name from wrapping and growing the
            // header.
            Text(
                fontSize = 14.sp,
                fontFamily = Roboto.regular,
                color = Color.Black,
                text = stateDelegate.value.fileName,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Keyed on model, so the button gets the same callback across recompositions until the
            // model changes.
            val onClick = remember(model){ {model.onClearCsvData()} }
            IconButtonUI(
                onClick,
                resourcePath = "icons/close_red.svg",
                enabled = true,
            )
        }
    }
}

// Content of one entry in the imported customer list.
@Composable
private fun CustomerCsvModalItem(
    model: CheckInDeviceSelectionComponent.Model,
    index: Int,
    item: CustomerItemCsv,
){
    model.CustomerItemRow(item)
}
