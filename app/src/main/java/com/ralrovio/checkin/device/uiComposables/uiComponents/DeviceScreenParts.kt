/*
 * Stateless Compose building blocks for the device check screens: a top bar, a device status card,
 * a card title label, a finished-test ticket, an erase confirmation modal and a help text. None of
 * them keeps state, so each recomposition redraws them only from their arguments, and user actions
 * only reach the caller through the lambdas it passes in. DeviceStatusComposable turns the
 * presentation object into an ordered label-to-value map and hands it to KeyContainerComposable,
 * under a header that holds LabelComposable. TicketComposable shows missing device fields as empty
 * text, and its private TicketList drops blank entries and skips a whole section when none are
 * left.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.device.uiComposables.uiControls.AvatarComposable
import com.ralrovio.checkin.device.uiComposables.uiControls.HorizontalKeyComposable
import com.ralrovio.checkin.device.uiComposables.uiControls.KeyContainerComposable
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation

/**
 * Top bar of the device screens: the store name (with a BETA mark for beta access) on the left and
 * the user on the right. mode 1 is iOS, any other value Android.
 */
@Composable
fun TopBarComposable(storeName: String, userName: String, isBetaAccess: Boolean, mode: Int) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 30.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unweighted children of a Row are measured before the weighted one, so a long store name
        // takes width first and is only ellipsised once it no longer fits on one line.
        Text(text = storeName, color = Color(0xFF232323), fontSize = 16.sp, fontFamily = Poppins.medium, maxLines = 1,
            overflow = TextOverflow.Ellipsis)
        if (isBetaAccess) {
            Text(text = "BETA", modifier = Modifier.padding(start = 10.dp), color = Color(0xFF276CED),
                fontSize = 10.sp, fontFamily = Poppins.bold)
        }
        Text(text = if (mode == 1) "iOS" else "Android", modifier = Modifier.padding(start = 10.dp),
            color = Color(0xFF64686D), fontSize = 10.sp, fontFamily = Poppins.normal)
        // weight(1f) gives this row whatever width the labels leave, so the avatar's row takes up
        // the rest of the bar.
        Row(modifier = Modifier.weight(1f)) {
            AvatarComposable(userName = userName)
        }
    }
}

/**
 * Device status card: mode, activation, SIM trays and cards, data wipe and root state, laid out
 * like the other diagnostic cards.
 */
@Composable
fun DeviceStatusComposable(deviceStatusInfo: DeviceStatusInfoPresentation, active: Boolean) {
    // A LinkedHashMap keeps insertion order, so KeyContainerComposable gets the rows in exactly
    // this order. Values are Any? and are passed through unchanged, null included. The map is
    // rebuilt on each recomposition, so it always reflects the current deviceStatusInfo.
    val keysDeviceStatus: Map<String, Any?> = linkedMapOf(
        "Device Mode" to deviceStatusInfo.deviceMode,
        "Activation" to deviceStatusInfo.activationState,
        "SIM Tray" to deviceStatusInfo.simTray,
        "SIM Card" to deviceStatusInfo.simCard,
        "SIM Tray 2" to deviceStatusInfo.simTray2,
        "SIM Card 2" to deviceStatusInfo.simCard2,
        "Data Wipe" to deviceStatusInfo.dataWipe,
        "Rooted" to deviceStatusInfo.rooted
    )
    Card(
        modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
        shape = RoundedCornerShape(5.dp),
        border = BorderStroke(5.dp, Color.Transparent),
        elevation = 2.dp
    ) {
        Column {
            // The header bar is dark while active and light grey otherwise. It has no bottom
            // padding, so the key rows sit right under it.
            Surface(
                modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp).fillMaxWidth().height(30.dp),
                shape = RoundedCornerShape(5.dp),
                color = if (active) Color(0xFF232323) else Color(0xFFD8D8D8)
            ) {
                // Passing an empty component makes LabelComposable show the title alone.
                LabelComposable(title = "Device Status", component = "")
            }
            Row(modifier = Modifier.fillMaxHeight()) {
                KeyContainerComposable(keysDeviceStatus)
            }
        }
    }
}

/**
 * White card title; component, when not empty, follows it in grey.
 */
@Composable
fun LabelComposable(title: String, component: String) {
    Row(
        modifier = Modifier.fillMaxSize().padding(start = 10.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, color = Color.White, fontSize = 12.sp, fontFamily = Poppins.medium, maxLines = 1,
            overflow = TextOverflow.Ellipsis)
        // An empty string skips the grey text and its 5dp gap entirely, so a title-only label ends
        // right after the title.
        if (component.isNotEmpty()) {
            Text(text = component, modifier = Modifier.padding(start = 5.dp), color = Color(0xFFD8D8D8),
                fontSize = 10.sp, fontFamily = Poppins.normal, maxLines = 1)
        }
    }
}

/**
 * Summary ticket of a finished test: device details, problems and warnings, the score, and a
 * button to test again.
 */
@Composable
fun TicketComposable(
    deviceName: String?,
    deepIMEI: String?,
    color: String?,
    serie: String?,
    incidences: List<String>,
    warnings: List<String>,
    score: Int,
    onRetryTest: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.width(400.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFFFAFAFA)).padding(20.dp)
        ) {
            // orEmpty shows a null field as blank text rather than the word "null". The same
            // applies to IMEI, colour and model below.
            Text(text = deviceName.orEmpty(), color = Color(0xFF232323), fontSize = 18.sp, fontFamily = Poppins.medium)
            HorizontalKeyComposable(key = "IMEI", value = deepIMEI.orEmpty())
            HorizontalKeyComposable(key = "Color", value = color.orEmpty())
            HorizontalKeyComposable(key = "Model", value = serie.orEmpty())
            // The score is printed as given with a percent sign and no clamping, so 87 gives "87%"
            // and 120 gives "120%".
            HorizontalKeyComposable(key = "Score", value = "$score%")
            // Problems are listed in red and warnings in amber. Each list disappears on its own
            // when it has no non-blank entries.
            TicketList("Problems", incidences, Color(0xFFB00021))
            TicketList("Warnings", warnings, Color(0xFFE0A800))
        }
        // onRetryTest is passed straight to the button, so each tap calls it once, with no
        // confirmation step.
        Button(
            onClick = onRetryTest,
            modifier = Modifier.padding(top = 20.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF276CED))
        ) {
            Text(text = "Test another device", color = Color.White, fontSize = 12.sp, fontFamily = Poppins.medium)
        }
    }
}

/**
 * Has no layout of its own, so its heading and bullets are stacked by the caller's Column, inside
 * the ticket's padding.
 */
@Composable
private fun TicketList(title: String, items: List<String>, color: Color) {
    // Blank entries are dropped before counting, so ["", "Screen cracked", " "] gives a single
    // bullet.
    val shown = items.filter { it.isNotBlank() }
    // With nothing left to show, the heading is skipped too, so an empty or all-blank list leaves
    // no trace on the ticket.
    if (shown.isEmpty()) return
    Text(text = title, modifier = Modifier.padding(top = 10.dp), color = color, fontSize = 12.sp, fontFamily = Poppins.medium)
    shown.forEach {
        Text(text = "• $it", color = Color(0xFF434343), fontSize = 10.sp, fontFamily = Poppins.normal)
    }
}

/**
 * Confirmation before erasing the device: onRetry confirms, onClose dismisses.
 */
@Composable
fun WarningModalComposable(onRetry: () -> Unit, onClose: () -> Unit) {
    // A full-screen black layer at 60% alpha dims whatever is drawn under the modal, with the
    // dialog centred on it.
    Column(
        modifier = Modifier.fillMaxSize().background(color = Color.Black.copy(alpha = 0.6f)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.width(300.dp).clip(RoundedCornerShape(5.dp)).background(Color.White),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Erase the device?",
                modifier = Modifier.fillMaxWidth().background(Color(0xFFFCE34D)).padding(20.dp),
                color = Color(0xFF232323), fontSize = 14.sp, fontFamily = Poppins.medium
            )
            Text(
                text = "All content and settings on the device will be deleted.",
                modifier = Modifier.padding(20.dp),
                color = Color(0xFF434343), fontSize = 12.sp, fontFamily = Poppins.normal, textAlign = TextAlign.Center
            )
            Row(modifier = Modifier.padding(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Cancel only calls onClose. The dialog closes only if the caller stops composing
                // it.
                TextButton(onClick = onClose) { Text(text = "Cancel", fontFamily = Poppins.medium) }
                // Erase calls onRetry. The red colour marks it as the destructive choice next to
                // Cancel.
                TextButton(onClick = onRetry) { Text(text = "Erase", color = Color(0xFFB00021), fontFamily = Poppins.medium) }
            }
        }
    }
}

/**
 * Body of the wrong-test card: what to do when a result looks wrong.
 */
@Composable
fun NavigationComposableWrong() {
    // Fixed text with no parameters. The 5dp spacing separates the heading from the advice line.
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(text = "Something looks wrong?", color = Color(0xFF232323), fontSize = 14.sp, fontFamily = Poppins.medium)
        Text(
            text = "Check the cable and the device, then run the test again or report the problem.",
            color = Color(0xFF434343), fontSize = 12.sp, fontFamily = Poppins.normal
        )
    }
}
