package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * Drives the device-selection screen from this model's state; the two parameters are only
 * forwarded to AutomaticTestOptions.
 */
@Composable
fun CheckInDeviceSelectionComponent.Model.SelectDeviceScreen(
    showDriversNotInstalled:Boolean,
    onInstallDrivers:()->Unit
) {
    // Read through subscribeAsState so a change to the customer id recomposes the screen and shows
    // or removes the overlay.
    val uiState by state.subscribeAsState()
    Row {
        // The weight only matters against other weighted siblings; as the only child of this Row
        // it takes the whole width.
        Column(modifier = Modifier.weight(2f).fillMaxHeight().background(color = Color.White)) {
            Column(modifier = Modifier.fillMaxSize()){
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Column() {
                        Row(
                            modifier = Modifier.padding(start = 51.57.dp, top = 45.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column() {
                                Image(
                                    painter = svgResource("images/cursor.png"), contentDescription = "",
                                    modifier = Modifier.height(42.dp),
                                    contentScale = ContentScale.FillHeight
                                )
                            }
                            Column() {
                                Text(
                                    text = stringResource(MR.strings.checkins_select_device_what_would_you_like),
                                    fontFamily = Roboto.regular,
                                    color = Color(color = 0xFF434343),
                                    fontSize = 27.sp,
                                    fontWeight = FontWeight(500),
                                    lineHeight = 24.sp,

                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                        Row(modifier = Modifier.padding(start = 102.dp, top = 5.dp)) {
                            Text(
                                text = stringResource(MR.strings.checkins_select_device_what_choose_your_type),
                                color = Color(color = 0xFF777777),
                                fontFamily = Roboto.regular,
                                fontSize = 19.sp,
                                lineHeight = 24.sp,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
                // The Box stacks its children, and the overlay comes after the options, so it is
                // drawn on top of them.
                Box {
                    Row(modifier = Modifier.padding(start = 61.dp)) {
                        Column() {
                            Row() {
                                // The trailing lambda just calls onInstallDrivers, so the caller
                                // decides what installing drivers does.
                                AutomaticTestOptions(showDriversNotInstalled) { onInstallDrivers() }
                            }
                            Row() {
                                ManualTestOptions()
                            }
                        }
                    }
                    // Half-transparent overlay over the options while no customer is set
                    if (uiState.customerId<=0) {
                        // Any customer id of zero or below counts as no customer, not only an
                        // unset one.
                        Row() {
                            // The white surface at half alpha dims the options while leaving them
                            // visible underneath.
                            Surface(
                                modifier = Modifier.fillMaxSize()
                                    .height(711.dp).width(946.dp)
                                    .alpha(0.5f),
                                color = Color.White,
                                contentColor = Color.White
                            ) { }
                        }

                    }
                }
            }


        }

    }

}
