package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource
import com.adcentral.localization.MR

// Manual test layout: a header with icon and title, then two rows of device option tiles
// that report the chosen device type to the model.
@Composable
internal fun ManualTestOptionsContent(model: CheckInDeviceSelectionComponent.Model) {

    // The box is fixed at 946 by 500 dp, and every gap inside uses fixed padding. The layout does
    // not stretch or shrink with the window, and content taller than 500 dp gets no extra room.
    Row(
        modifier = Modifier
            .width(946.dp)
            .height(500.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This row fills the width but holds a single column. End arrangement therefore places
            // the icon and title against the end edge, 28 dp in, unlike the tile rows, which start
            // at the start edge.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 25.dp, end = 28.dp, bottom = 0.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Only the width is set. With FillWidth, the icon scales to 27.66 dp
                            // wide and takes its height from the bitmap's aspect ratio.
                            Image(
                                bitmap = imageResource("images/manual.png"),
                                contentDescription = "",
                                modifier = Modifier
                                    .width(27.66.dp),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                        Column(
                            modifier = Modifier
                                .padding(start = 10.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Color's Long overload reads the value as 0xAARRGGBB. A single line
                            // with Ellipsis cuts off a long translated title rather than wrapping
                            // it, which would make the header taller and push the tiles down.
                            Text(
                                text = stringResource(MR.strings.diagnostic_testing_manual),
                                color = Color(4282598211),
                                fontSize = 26.34.sp,
                                fontWeight = FontWeight.W700,
                                fontFamily = Roboto.regular,
                                lineHeight = 31.sp,
                                overflow = TextOverflow.Ellipsis,

                                maxLines = 1
                            )
                        }
                    }
                }
            }
            // SpaceBetween has only one child here, so the tile group sits at the start edge, just
            // as the Start arrangement does in the second row. The 33.13 dp top padding separates
            // the tiles from the header.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 33.13.dp, end = 0.dp, bottom = 0.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The first tile is indented 44 dp, while the second row starts at 40 dp,
                        // so the first row sits 4 dp further toward the end. Gaps between tiles
                        // are 40 dp in both rows. The first row uses 44 + 3 × 40 = 164 dp of
                        // padding plus four tile widths, and the second uses 40 + 2 × 40 = 120 dp
                        // plus three.
                        Column(
                            modifier = Modifier
                                .padding(start = 44.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_smartphone),
                                image = "images/option-smartphone.png",
                                hoverImage = "images/option-smartphone-hover.png",
                            ) {
                                // Each tile's title, two image paths and DeviceTypes constant sit
                                // side by side here. When adding or reordering a tile, move all of
                                // them together, since nothing else ties a tile to the type it
                                // reports.
                                model.onSelectFormDevice(DeviceTypes.SMARTPHONE)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_laptop),
                                image = "images/option-laptop.png",
                                hoverImage = "images/option-laptop-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.LAPTOP)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_tablet),
                                image = "images/option-tablet.png",
                                hoverImage = "images/option-tablet-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.TABLET)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_console),
                                image = "images/option-console.png",
                                hoverImage = "images/option-console-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.CONSOLE)
                            }
                        }
                    }
                }
            }
            // The second row holds three tiles and sits 40 dp below the first, compared with 33.13
            // dp between the header and the first row.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 40.dp, end = 0.dp, bottom = 0.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(start = 40.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_smartwatch),
                                image = "images/option-smartwatch.png",
                                hoverImage = "images/option-smartwatch-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.SMARTWATCH)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_computer),
                                image = "images/option-computer.png",
                                hoverImage = "images/option-computer-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.COMPUTER)
                            }
                        }
                        Column(
                            modifier = Modifier
                                .padding(
                                    start = 40.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            DeviceOptionComposable(
                                title = stringResource(MR.strings.checkins_select_device_other),
                                image = "images/option-other.png",
                                hoverImage = "images/option-other-hover.png",
                            ) {
                                model.onSelectFormDevice(DeviceTypes.OTHER)
                            }
                        }
                    }
                }
            }
        }
    }
}
