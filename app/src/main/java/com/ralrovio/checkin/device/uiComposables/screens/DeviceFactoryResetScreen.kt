/*
 * Builds a full-screen layout that centers a fixed-size popup, and inside it stacks an icon, a
 * headline, a warning line and a row of two buttons. The composable holds no state of its own.
 * Each button press goes straight to the matching callback passed in by the caller.
 */
package com.ralrovio.checkin.device.uiComposables.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.TableButton
import com.ralrovio.checkin.base.util.Roboto

/**
 * Confirmation prompt for a factory reset. It performs no reset itself. It only reports the user's
 * choice through onCancel or onConfirm, and the caller acts on it.
 */
@Composable
fun DeviceFactoryResetScreen(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) = Column(
    Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally
) {
    // Always shown, so the caller controls visibility by composing this screen or not. The dismiss
    // handler does nothing, so only Cancel or Confirm report a choice.
    PopupUI(visible = true,
        width = 277.dp,
        height = 421.dp,
        onDismiss = {}) {
        // Fills the 277 by 421 dp popup and centers its children on both axes, so the block stays
        // centered however tall its content is.
        Column(
            Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally
        ) {
            // The icon sits at the top of the stack with no padding of its own.
            Image(
                svgResource("icons/device-reset.svg"), ""
            )
            // The headline uses explicit line breaks to fix where it wraps, and is darker, larger
            // and heavier than the detail text below.
            Text(
                modifier = Modifier.padding(5.dp),
                text = "Are you sure you want to reset the\nphone to its factory settings?",
                color = Color(0xFF434343),
                fontSize = 19.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )

            // The detail text is a lighter gray at 15 sp, with the same 5 dp padding and centering
            // as the headline.
            Text(
                modifier = Modifier.padding(5.dp),
                text = "This action will delete all data and reset all\nsettings. Once confirmed, this process\ncannot be undone.",
                color = Color(0xFF777777),
                fontSize = 15.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center
            )

            // Places the two buttons side by side, centered as a pair.
            Row(Modifier.padding(5.dp), Arrangement.Center, Alignment.CenterVertically) {
                // The 5 dp end padding separates Cancel from Confirm.
                TableButton(
                    text = "Cancel",
                    onPress = { onCancel() },
                    height = 50.dp,
                    padding = PaddingValues(5.dp),
                    modifier = Modifier.padding(end = 5.dp)
                )
                // Confirm has no end padding because it comes last in the row; both buttons share
                // the 50 dp height.
                TableButton(
                    text = "Confirm",
                    onPress = { onConfirm() },
                    height = 50.dp,
                    padding = PaddingValues(5.dp)
                )
            }
        }
    }
}
