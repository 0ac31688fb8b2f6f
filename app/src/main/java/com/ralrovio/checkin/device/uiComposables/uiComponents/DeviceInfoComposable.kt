/*
 * Renders a device summary panel in Jetpack Compose from one BasicInfoPresentation, splitting a
 * padded row 2:1 between a device-details section and a telephony section. Each section draws a
 * header strip above a rounded Card, remembers its own ScrollState and passes it to a content
 * composable that arranges labelled values in horizontally scrolling columns through
 * VerticalKeyComposable. Values are read straight from the presentation's properties on every
 * recomposition, so new data appears as soon as a new object is passed in. Besides those scroll
 * states, the only remembered state is the screenshot holder at the top level.
 * TelephonyInfoComposable has two private overloads that differ only in parameter count: the
 * one-argument version builds the frame and the two-argument version fills it.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.layout.ContentScale
import com.ralrovio.checkin.base.compose.svgResource
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxWidth
import com.ralrovio.checkin.device.uiComposables.uiControls.VerticalKeyComposable

// Keeps the latest screenshot in state and lays out the device and telephony info rows.
@Composable
fun DeviceInfoComposable(deviceInfo: BasicInfoPresentation, screenshot: ImageBitmap) {
    val image = remember { mutableStateOf(screenshot) }
    image.value = screenshot
    // The outer padding leaves 5dp at the bottom and 20dp elsewhere. The two weighted children
    // then share the remaining width 2:1; for example, on a 940dp-wide row, 900dp is left after
    // the 40dp of horizontal padding, giving 600dp to device details and 300dp to telephony.
    Row(modifier = Modifier.padding(20.dp, 20.dp, 20.dp, 5.dp)) {
        Row(Modifier.weight(2F)) {
                DeviceInfo(deviceInfo)
            }
        Row(Modifier.weight(1F)) {
            TelephonyInfoComposable(deviceInfo)
        }
    }
}

// Column holding a header box with a title and a card that wraps the device details.
@Composable
private fun DeviceInfo(
    deviceInfo: BasicInfoPresentation,

    ){
    // The scroll state is created here rather than inside DeviceInfoScrollContent and handed down,
    // so the header/card layout owns the scroll position. The position is kept across
    // recompositions of the content.
    val scrollState = rememberScrollState()

    Column(modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        // Only the top two corners are rounded, so the grey header strip reads as a tab sitting on
        // top of the card below it.
        Box(modifier = Modifier.clip(RoundedCornerShape(5.dp, 5.dp, 0.dp, 0.dp)).background(
            Color(
                0xffEAEAEA)
        ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false) {
            Text(
                text = "Device info",
                modifier = Modifier.padding(15.dp, 10.dp, 15.dp, 10.dp),
                color = Color(
                    0xff232323),
                fontSize = 12.sp,
                fontFamily = Poppins.normal,
                textAlign = TextAlign.Center, lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The card relies on the Material default background, unlike the telephony card, which
        // sets its own grey background and zero elevation.
        Card(
            shape = RoundedCornerShape(5.dp),
            border = BorderStroke(5.dp , /// border size
                Color.Transparent) /// transparent, so no border is drawn
            ,
            elevation = 2.dp
        ) {
            DeviceInfoScrollContent(scrollState,deviceInfo)
        }

    }
}

// Telephony info section: a card column on the left and a device image on the right.
@Composable
private fun TelephonyInfoComposable(deviceInfo: BasicInfoPresentation) {
    // This one-argument overload is a separate function from the two-argument one at the end of
    // the document. The call inside its card resolves to that other overload, so it is not
    // recursion.
    val scrollState = rememberScrollState()
    Row(
        modifier = Modifier.padding(start = 20.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        // The card area and the image area share the row 4.8:1, so the card gets about 83% of the
        // width (4.8 / 5.8) and the device image the remaining 17%.
        Row(
            modifier = Modifier
                .weight(4.8F),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Box(
                    modifier = Modifier
                        .clip(shape = RoundedCornerShape(topStart = 5.0.dp, topEnd = 5.0.dp))
                        .background(color = Color.Transparent)
                ) {
                    // This empty header uses the same vertical padding, font size and line height
                    // as the "Device info" header. It reserves a strip of about the same height,
                    // so the telephony card starts level with the device card even though it has
                    // no title.
                    Text(
                        "",
                        modifier = Modifier.padding(start = 10.0.dp, top = 10.0.dp, end = 10.0.dp, bottom = 10.0.dp),
                        color = Color(0xFF232323),
                        fontSize = 12.0.sp,
                        fontFamily = Poppins.normal,
                        textAlign = TextAlign.Center,
                        lineHeight = 12.0.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                // The border colour is fully transparent, so the 5dp stroke only adds spacing
                // inside the card edge and draws nothing visible.
                Card(
                    shape =
                    RoundedCornerShape(5.0.dp),
                    backgroundColor = Color(0xFFEFEFEF),
                    border =
                    BorderStroke(
                        width = 5.0.dp,
                        color = Color(0x00000000)
                    ),
                    elevation = 0.0.dp
                ) {
                  TelephonyInfoComposable(deviceInfo, scrollState)
                }
            }
        }
        // fillMaxHeight together with bottom alignment pins the device illustration to the bottom
        // of the section, next to the lower edge of the telephony card.
        Row(
            modifier = Modifier
                .weight(1F)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Box(
                contentAlignment = Alignment.BottomCenter
            ) {
                // ContentScale.Fit scales the SVG to fit inside the box without cropping.
                Image(
                    painter = svgResource("images/device.svg"),
                    contentDescription = "trust",
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

// Horizontally scrollable row of device details, laid out as two-entry columns.
@Composable
private fun DeviceInfoScrollContent(scrollState:ScrollState, deviceInfo: BasicInfoPresentation)
{
    // The values are grouped as seven columns of two entries each. In every column, SpaceBetween
    // pushes the first entry to the top and the second to the bottom, so all first entries form
    // one line and all second entries form another.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Row scrolls horizontally with the scroll state passed in. When the seven columns are
        // wider than the card, the user drags sideways instead of the entries being squeezed.
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxHeight()
                .padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 5.dp)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Only the two entries in this first column pass fillRow = true; every other
                // device entry passes false.
                VerticalKeyComposable(key = "Model Name",
                    value = deviceInfo.modelName,
                    fillRow = true,)
                VerticalKeyComposable(key = "Serial Number",
                    value = deviceInfo.serialNumber,
                    fillRow = true,)
            }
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
                    // The empty key and value give the last column the same two-slot shape as the
                    // others, so Sales Region stays on the top line with the other first entries.
                    VerticalKeyComposable(key = "",
                        value = "",
                        fillRow = false,)
                }


        }
    }
}

@Composable
private fun DeviceInfoRecompose( deviceInfo: BasicInfoPresentation) {
    DeviceInfo(deviceInfo)

}

// Telephony content: SIM, carrier lock and IMEI values laid out in three columns that scroll horizontally.
@Composable
private fun TelephonyInfoComposable(deviceInfo: BasicInfoPresentation, scrollState: ScrollState) {
    // This layout mirrors DeviceInfoScrollContent, but with three columns and the scroll state
    // supplied by the one-argument overload that frames it.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .padding(top = 5.dp, bottom = 5.dp, start = 10.dp, end = 10.dp)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // Here the third argument is passed positionally after the named key and value. It
                // is true only for the SIM Card entry and false for every other telephony entry.
                VerticalKeyComposable(
                    key = "SIM Card",
                    value = deviceInfo.simCard,
                    true
                )

                VerticalKeyComposable(
                    key = "eSIM",
                    value = deviceInfo.eSim,
                    false
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,

                ) {
                VerticalKeyComposable(
                    key = "Carrier Lock Status",
                    value =deviceInfo.carrierLockStatus,
                    false
                )
                // Both carrier lock entries share one label and differ only in the property read,
                // carrierLockStatus versus carrierLockStatus2.
                VerticalKeyComposable(
                    key = "Carrier Lock Status",
                    value = deviceInfo.carrierLockStatus2,
                    false
                )
            }
            // This column is weighted 1.3 against 1 and 1 for the others, so it takes about 39% of
            // the row (1.3 / 3.3) to give the IMEI values more width.
            Column(
                modifier = Modifier
                    .weight(1.3f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                VerticalKeyComposable(
                    key = "IMEI",
                    value = deviceInfo.imei,
                    false
                )
                // The second IMEI slot shows imei2 under the same label as the first, matching the
                // paired carrier lock entries.
                VerticalKeyComposable(
                    key = "IMEI",
                    value = deviceInfo.imei2,
                    false
                )
            }
        }
    }
}
