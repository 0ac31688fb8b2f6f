/*
 * Draws a manual check-in screen on which the user picks one of six device types from image tiles,
 * or goes back. The screen is an extension on the component's Model, so each tile's click reports
 * its DeviceTypes value through onSelectDevice, and the Back button calls onBack. Each tile is an
 * OtherDeviceBanner. A banner keeps its own hover flag and swaps between an enabled and a disabled
 * image as the pointer enters and leaves it. The screen itself holds no state; what happens after
 * a selection is up to the Model.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.checkIn.manualTestForms.CheckInSelectManualFormComponent.Model
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.server.model.device.DeviceTypes

/**
 * Needs a Model receiver, so it can only be called inside a Model scope, which supplies
 * onSelectDevice and onBack. Each tile maps to exactly one DeviceTypes constant, and no constant
 * appears twice.
 */
@Composable
internal fun Model.CheckInSelectManualFormComposable() {
    Row {
        // With no sibling in the outer Row, weight(2f) makes this column take all the width that
        // Row is given. SpaceBetween pushes the tile block to the top and the Back row to the
        // bottom of the full height.
        Column(
            modifier = Modifier
                .weight(2f)
                .fillMaxHeight()
                .background(Color(0xFFFFFFFF)),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Column {
                            // The 102dp start inset is shared by the title and subtitle rows so
                            // that their text lines up on the left.
                            Row(
                                modifier = Modifier.padding(start = 102.dp, top = 77.dp, bottom = 5.dp),

                                ) {
                                Text(
                                    "Select a device for check-in!",
                                    color = Color(0xFF434343),
                                    fontSize = 27.sp,
                                    fontWeight = FontWeight(500),
                                    fontFamily = Roboto.regular,
                                    lineHeight = 24.sp,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            Row(
                                modifier = Modifier.padding(start = 102.dp, top = 5.dp),
                            ) {
                                Text(
                                    "Choose an option...",
                                    color = Color(0xFF777777),
                                    fontSize = 19.sp,
                                    fontFamily = Roboto.regular,
                                    lineHeight = 24.sp,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                    // First tile row: smartphone, tablet, smartwatch. Its 192dp start and 198dp
                    // end insets are repeated in the second row so that both grids line up. Each
                    // row is 251 + 251 + 191 = 693dp wide before those insets.
                    Row(
                        modifier = Modifier
                            .padding(start = 192.dp, top = 87.dp, end = 198.dp),
                    ) {
                        // The 60dp end padding is applied inside the 251dp width, so the banner
                        // gets 251 - 60 = 191dp. That equals the banner image width and the last
                        // column's width, so every tile ends up the same size, with a 60dp gap
                        // after it.
                        Column(
                            modifier = Modifier
                                .width(251.dp)
                                .height(234.dp)
                                .padding(end = 60.dp)
                        ) {
                            OtherDeviceBanner(
                                enabledImage = "images/smartphone_enabled.png",
                                disabledImage = "images/smartphone_disabled.png"
                            ) {
                                // The lambda is the banner's onClick. The selection is passed up
                                // as a DeviceTypes value and is not stored here.
                                onSelectDevice(DeviceTypes.SMARTPHONE)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .width(251.dp)
                                .height(234.dp)
                                .padding(end = 60.dp)
                        ) {
                            OtherDeviceBanner(
                                enabledImage = "images/tablet_enabled.png",
                                disabledImage = "images/tablet_disabled.png"
                            ) {
                                onSelectDevice(DeviceTypes.TABLET)
                            }
                        }
                        // The last column in each row has no end padding, so it is sized 191dp
                        // directly to keep the same tile width without a trailing gap.
                        Column(
                            modifier = Modifier
                                .width(191.dp)
                                .height(234.dp)
                        ) {
                            OtherDeviceBanner(
                                enabledImage = "images/smartwatch_enabled.png",
                                disabledImage = "images/smartwatch_disabled.png"
                            ) {
                                onSelectDevice(DeviceTypes.SMARTWATCH)
                            }
                        }
                    }
                    // Second tile row: console, laptop, computer. It uses the same widths and
                    // insets as the first row, with a smaller 38dp top gap that separates the two
                    // rows.
                    Row(
                        modifier = Modifier
                            .padding(start = 192.dp, top = 38.dp, end = 198.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(
                            modifier = Modifier
                                .width(251.dp)
                                .height(234.dp)
                                .padding(end = 60.dp)
                        ) {
                            OtherDeviceBanner(
                                enabledImage = "images/console_enabled.png",
                                disabledImage = "images/console_disabled.png"
                            ) {
                                // Reports CONSOLE. Like every tile, it only calls onSelectDevice,
                                // and any navigation after that is left to the Model.
                                onSelectDevice(DeviceTypes.CONSOLE)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .width(251.dp)
                                .height(234.dp)
                                .padding(end = 60.dp)
                        ) {
                            OtherDeviceBanner(
                                enabledImage = "images/laptop_enabled.png",
                                disabledImage = "images/laptop_disabled.png"
                            ) {
                                onSelectDevice(DeviceTypes.LAPTOP)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .width(191.dp)
                                .height(234.dp)
                        ) {
                            OtherDeviceBanner(
                                enabledImage = "images/computer_enabled.png",
                                disabledImage = "images/computer_disabled.png"
                            ) {
                                onSelectDevice(DeviceTypes.COMPUTER)
                            }
                        }
                    }
                }
            }
            // Fixed 76dp bottom strip. Because the parent uses SpaceBetween, it stays at the
            // bottom of the screen whatever height the tile block takes.
            Row(
                modifier = Modifier.height(76.dp),
            ) {
                // The 50dp start padding sits inside the 132dp width, which leaves 82dp for the
                // Back button.
                Column(
                    modifier = Modifier
                        .width(132.dp)
                        .padding(start = 50.dp)
                ) {
                    // Styled as text on white through CustomColors. Clicking calls the Model's
                    // onBack, with no check or confirmation first.
                    NoBorderButton(
                        "Back",
                        onClick = { onBack() },
                        customColors = CustomColors(
                            background = Color.White,
                            textColor = Color(0xFF434343),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.W500,
                            lineHeight = 26.sp
                        )
                    )
                }
            }
        }
    }
}

/**
 * A clickable image tile. It shows enabledImage while the pointer hovers over it and disabledImage
 * otherwise, and it calls onClick on press. Both strings are asset paths handed to svgResource.
 */
@Composable
fun OtherDeviceBanner(
    enabledImage: String,
    disabledImage: String,
    onClick: () -> Unit
) {
    // The flag is remembered for each call site, so each of the six tiles tracks its own hover. It
    // starts false, so every tile first shows its disabled image. Only pointer Enter and Exit
    // events change it, so without hover input (for example with touch) it stays false.
    var focused by remember { mutableStateOf(false) }

    // Zero content padding lets the image fill the whole button. The transparent 0dp border and
    // white background leave only the 8dp elevation shadow and the 12dp rounded corners visible
    // around the image.
    Button(
        onClick = onClick,
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(
                PointerEventType.Enter,
                onEvent = { focused = true }
            )
            .onPointerEvent(
                PointerEventType.Exit,
                onEvent = { focused = false }
            ),
        elevation = ButtonDefaults.elevation(
            defaultElevation = 8.dp
        ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(0.dp, Color.Transparent),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.White,
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(
            start = 0.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = 0.dp,
        )
    ) {
        // Image size is 191 by 234dp, which matches the parent columns. FillHeight scales the
        // asset to the 234dp height and keeps its aspect ratio. On each recomposition after the
        // flag changes, the painter is rebuilt from whichever path the flag selects.
        Image(
            painter = svgResource(if (focused) enabledImage else disabledImage),
            contentDescription = "",
            modifier = Modifier
                .width(191.dp)
                .height(234.dp),
            contentScale = ContentScale.FillHeight
        )
    }
}
