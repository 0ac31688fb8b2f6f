package com.ralrovio.checkin.checkIn.tickets.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.uiControls.DeviceSelectionComposable
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

// Lays out the device tiles of the ticket device selection screen, in rows and columns,
// with their texts and images.
@Composable
private fun TicketDeviceSelectionContent(screenModel: TicketsDeviceSelectionScreenModel) {

    // The size is fixed at 1056 by 790 dp, so the tiles never reflow with the window. The 32 dp
    // padding leaves 992 by 726 dp for both columns and the divider.
    Row(modifier = Modifier.width(1056.dp).height(790.dp).padding(32.dp)) {

        Column(modifier = Modifier.padding(end = 10.dp)) {
            Row {
                // One line with ellipsis, so a long translation is cut off rather than wrapping
                // and pushing the tile rows down.
                Text(
                    text = "⚡ ${stringResource(MR.strings.automatic)}",
                    color = Color(0XFF434343),
                    fontSize = 26.sp,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight.W500,
                    letterSpacing = -0.079.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Row(modifier = Modifier.padding(top = 10.dp)) {
                DeviceSelectionComposable(
                    "images/iphone-selection.png",
                    "images/iphone-selection-hover.png"
                ) {
                    // Each tile passes a device type and test type pair to onCreateCheckInForm.
                    // This side uses only iOS and Android, for smartphone and tablet.
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTPHONE,
                        DeviceTestTypes.IOS
                    )
                }
                // Automatic tiles are spaced by an 8 dp Spacer, while manual tiles take a 12 dp
                // start inset on the tile itself.
                Spacer(Modifier.width(8.dp))
                DeviceSelectionComposable(
                    "images/tickets-ipad-selection.png",
                    "images/tickets-ipad-selection-hover.png"
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.TABLET,
                        DeviceTestTypes.IOS
                    )
                }
            }
            Row(modifier = Modifier.padding(top = 10.dp)) {
                DeviceSelectionComposable(
                    "images/android-selection.png",
                    "images/android-selection-hover.png"
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTPHONE,
                        DeviceTestTypes.ANDROID
                    )
                }
                Spacer(Modifier.width(8.dp))
                DeviceSelectionComposable(
                    "images/tickets-android-tablet-selection.png",
                    "images/tickets-android-tablet-selection-hover.png"
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.TABLET,
                        DeviceTestTypes.ANDROID
                    )
                }
            }
        }
        // The divider takes the outer row's full 790 dp height, so change the two together.
        VerticalDividerUI(790.dp, 2.dp, Color(0XFFE0E0E0))

        Column(modifier = Modifier.padding(start = 40.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column {
                    // With FillWidth at a fixed 27.66 dp width, the icon's height follows the
                    // image's own aspect ratio.
                    Image(
                        bitmap = imageResource("images/manual.png"),
                        contentDescription = "",
                        modifier = Modifier.width(27.66f.dp),
                        contentScale = ContentScale.FillWidth,
                    )
                }
                Column(modifier = Modifier.padding(start = 10.dp)) {
                    // This uses the same text style as the automatic heading, so keep the two
                    // matching.
                    Text(
                        text = stringResource(MR.strings.manual),
                        color = Color(0XFF434343),
                        fontSize = 26.sp,
                        fontFamily = Roboto.regular,
                        fontWeight = FontWeight.W500,
                        letterSpacing = -0.079.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            Row(modifier = Modifier.padding(top = 10.dp)) {
                DeviceSelectionComposable(
                    "images/smartphone-selection.png",
                    "images/smartphone-selection-hover.png"
                ) {
                    // Every manual tile sends DeviceTestTypes.MANUAL and differs only in device
                    // type. There are four tiles in this row and three in the next.
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTPHONE,
                        DeviceTestTypes.MANUAL
                    )
                }
                // The 12 dp start inset separates this tile from the one before it. The first tile
                // of this row has no inset.
                DeviceSelectionComposable(
                    "images/laptop-selection.png",
                    "images/laptop-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.LAPTOP,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/tablet-selection.png",
                    "images/tablet-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.TABLET,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/computer-selection.png",
                    "images/computer-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.COMPUTER,
                        DeviceTestTypes.MANUAL
                    )
                }
            }
            Row(modifier = Modifier.padding(top = 10.dp)) {
                DeviceSelectionComposable(
                    "images/console-selection.png",
                    "images/console-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.GAME_CONSOLE,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/smartwatch-selection.png",
                    "images/smartwatch-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.SMARTWATCH,
                        DeviceTestTypes.MANUAL
                    )
                }
                DeviceSelectionComposable(
                    "images/other-selection.png",
                    "images/other-selection-hover.png",
                    PaddingValues(start = 12.dp)
                ) {
                    screenModel.onCreateCheckInForm(
                        DeviceTypes.OTHER,
                        DeviceTestTypes.MANUAL
                    )
                }
            }
        }
    }
}
