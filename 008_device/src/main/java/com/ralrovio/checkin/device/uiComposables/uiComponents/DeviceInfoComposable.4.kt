package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.device.uiComposables.uiControls.VerticalKeyComposable
import com.ralrovio.iosdevicetester.BasicInfoPresentation

// Horizontally scrollable row of device details, laid out as two-entry columns.
@Composable
private fun DeviceInfoScrollContent(scrollState:ScrollState, deviceInfo: BasicInfoPresentation)
{
    // The outer column centres the scrolling row on both axes within whatever space the caller
    // gives it.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Padding comes before horizontalScroll, so the 10 dp side insets stay fixed at the
        // viewport edges while the columns scroll inside them. The scroll state comes from the
        // caller, which can read or restore the position.
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxHeight()
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each column holds exactly two entries. SpaceBetween with fillMaxHeight pins the
            // first to the top and the second to the bottom, so the upper and lower entries line
            // up as two rows across all columns.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Only this first column passes fillRow = true; every other column passes false.
                // Keep that in mind when moving entries between columns.
                VerticalKeyComposable(key = "Model Name",
                    value = deviceInfo.modelName,
                    fillRow = true,)
                VerticalKeyComposable(key = "Serial Number",
                    value = deviceInfo.serialNumber,
                    fillRow = true,)
            }
                // The remaining columns repeat the same modifier and arrangement as the first.
                // Changing one without the others breaks the row alignment.
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    VerticalKeyComposable(key = "Color",
                        value = deviceInfo.color,
                        fillRow = false,)
                    VerticalKeyComposable(key = "iOS Version",
                        value = deviceInfo.osVersion,
                        fillRow = false,)
                }
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    VerticalKeyComposable(key = "Build Version",
                        value = deviceInfo.buildVersion,
                        fillRow = false,)
                    VerticalKeyComposable(key = "Total Memory",
                        value = deviceInfo.totalMemory,
                        fillRow = false,)
                }
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    VerticalKeyComposable(key = "Model Number",
                        value = deviceInfo.modelNumber,
                        fillRow = false,)
                    VerticalKeyComposable(key = "Available Memory",
                        value = deviceInfo.availableMemory,
                        fillRow = false,)
                }
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    VerticalKeyComposable(key = "Bands",
                        value = deviceInfo.bands,
                        fillRow = false,)
                    VerticalKeyComposable(key = "Production Date",
                        value = deviceInfo.productionDate,
                        fillRow = false,)
                }
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    VerticalKeyComposable(key = "Variant",
                        value = deviceInfo.variant,
                        fillRow = false,)
                    VerticalKeyComposable(key = "MPN",
                        value = deviceInfo.mpn,
                        fillRow = false,)
                }
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    VerticalKeyComposable(key = "Sales Region",
                        value = deviceInfo.salesRegion,
                        fillRow = false,)
                    // This key/value pair is passed as empty strings so this last column still has
                    // two entries like the others.
                    VerticalKeyComposable(key = "",
                        value = "",
                        fillRow = false,)
                }


        }
    }
}

/**
 * Passes the same BasicInfoPresentation straight to DeviceInfo and does nothing else.
 */
@Composable
private fun DeviceInfoRecompose( deviceInfo: BasicInfoPresentation) {
    DeviceInfo(deviceInfo)

}
