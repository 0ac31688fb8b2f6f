/*
 * Shows a device's account-lock statuses in a card. A header bar sits on top and is dark when
 * active is true, light grey otherwise. Below it, a row fills a six-entry map of labels to values
 * from deviceAccountLocksInfo and passes it to KeyContainerComposable. The map is created again on
 * each recomposition, so it never keeps values from an earlier frame.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.device.uiComposables.uiControls.KeyContainerComposable
import com.ralrovio.iosdevicetester.AccountLocksInfoPresentation

@Composable
fun AccountLocksComposable(
    deviceAccountLocksInfo: AccountLocksInfoPresentation,
    active:Boolean
) {
    // mutableMapOf keeps insertion order, so this fixes the order of the six labels. Each value
    // starts as null and is replaced below.
    val keysAccountLocks: MutableMap<String, Any?> = mutableMapOf(
        Pair("Activation Lock", null),
        Pair("Find My iPhone", null),
        Pair("iCloud", null),
        Pair("MDM", null),
        Pair("Profiles Installed", null),
        Pair("Passcode", null)
    )
    Card(
        modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
        shape = RoundedCornerShape(5.dp),
        border = BorderStroke(5.dp, Color.Transparent),
        elevation = 2.dp
    ) {
        Column {
            // This Surface has no content, so it draws only a 30dp-high colored bar across the
            // card's width.
            Surface(
                modifier = Modifier
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                    .fillMaxWidth()
                    .height(30.dp),
                shape = RoundedCornerShape(5.dp),
                color = if(active) Color(0xFF232323) else Color(0xFFD8D8D8)
            ) {
            }
            Row(
                modifier = Modifier
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Assigning to keys that already exist replaces their values but keeps their
                // positions. Any value the presentation holds, null included, is stored as is.
                keysAccountLocks["Activation Lock"] = deviceAccountLocksInfo.activationLock
                keysAccountLocks["Find My iPhone"] = deviceAccountLocksInfo.FMIP
                keysAccountLocks["iCloud"] = deviceAccountLocksInfo.iCloud
                keysAccountLocks["MDM"] = deviceAccountLocksInfo.MDM
                keysAccountLocks["Profiles Installed"] = deviceAccountLocksInfo.profileInstalled
                keysAccountLocks["Passcode"] = deviceAccountLocksInfo.passcode
                // The filled map is passed as is, with entries in their declared order.
                KeyContainerComposable(keysAccountLocks)
            }
        }
    }
}
