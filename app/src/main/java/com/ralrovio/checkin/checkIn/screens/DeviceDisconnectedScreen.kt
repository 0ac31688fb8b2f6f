/*
 * Shows two full-screen Compose popups for a device that has disconnected: one for while reading,
 * with a single button, and one for while testing, offering discard or save. Both centre a 277 by
 * 421 dp PopupUI in the screen. Each popup holds an icon, a darker 19 sp headline, a lighter 15 sp
 * explanation and a row of buttons. The reading screen keeps no state and hands every click
 * straight to its caller. The testing screen keeps a remembered visibility flag, and each of its
 * buttons clears that flag before calling the caller's handler.
 */
package com.ralrovio.checkin.checkIn.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * The popup's visibility is fixed at true, so it stays up for as long as the caller keeps this
 * composable in the tree. Only the caller, reacting to onCancel, can remove it.
 */
@Composable
fun DeviceDisconnectedWhenReadingScreen(
    onCancel: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // onDismiss is an empty lambda, so any dismiss request PopupUI raises is ignored here and
        // the button remains the only way out.
        PopupUI(
            visible = true,
            width = 277.dp,
            height = 421.dp,
            onDismiss = {}
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // An empty contentDescription gives accessibility services no label for this icon.
                Image(
                    painter = svgResource("icons/device-lost.svg"),
                    contentDescription = ""
                )
                // The headline text and style are the same in both screens; only the second line
                // differs in wording.
                Text(
                    text = stringResource(MR.strings.device_was_disconnected),
                    modifier = Modifier.padding(5.dp),
                    color = Color(0xFF434343),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(MR.strings.were_not_able_finish),
                    modifier = Modifier.padding(5.dp),
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center
                )
                Row(
                    modifier = Modifier.padding(5.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The button titled with the retry string invokes onCancel, and what retrying
                    // means is left to the caller. fill = true matches the save button below,
                    // while the discard button leaves fill at its default.
                    TableButton(onClick =
                        {
                            onCancel()
                        },
                        title = stringResource(MR.strings.retry),
                        width = 170.dp,
                        height = 50.dp,
                        padding = PaddingValues(5.dp),
                        fill = true,
                    )
                }
            }
        }
    }
}

@Composable
fun DeviceDisconnectedWhenTestingScreen(
    onDiscard: () -> Unit,
    onSave: () -> Unit
) {
    // remember keeps this flag across recompositions, and it starts as true each time the screen
    // enters composition. It is the only input from inside this function that can hide the popup.
    val showPopMessage = remember { mutableStateOf(true) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The popup reads the flag on each recomposition, so setting the flag to false passes
        // visible = false to PopupUI on the next pass.
        PopupUI(
            visible = showPopMessage.value,
            width = 277.dp,
            height = 421.dp,
            onDismiss = {}
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = svgResource("icons/device-lost-testing.svg"),
                    contentDescription = ""
                )
                Text(
                    text = stringResource(MR.strings.device_was_disconnected),
                    modifier = Modifier.padding(5.dp),
                    color = Color(0xFF434343),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(MR.strings.save_this_test_or_discard),
                    modifier = Modifier.padding(5.dp),
                    color = Color(0xFF777777),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center
                )
                Row(
                    modifier = Modifier.padding(5.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The flag is cleared before onDiscard runs, so the popup's visible input
                    // turns false even if the handler leaves this screen composed.
                    TableButton(onClick =
                        {
                            showPopMessage.value = false
                            onDiscard()
                        },
                        title = stringResource(MR.strings.discard),
                        width = 170.dp,
                        height = 50.dp,
                        padding = PaddingValues(5.dp)
                    )
                    // This button works like the discard button but calls onSave instead. It
                    // passes fill = true, which sets it apart from its neighbour in the same row.
                    TableButton(onClick =
                        {
                            showPopMessage.value = false
                            onSave()
                        },
                        title = stringResource(MR.strings.save),
                        width = 170.dp,
                        height = 50.dp,
                        padding = PaddingValues(5.dp),
                        fill = true
                    )
                }
            }
        }
    }
}
