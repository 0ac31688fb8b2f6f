package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CheckInDeviceSelectionComponent.Model.AutomaticTestOptions(
    showDriversNotInstalled: Boolean,
    onClickInstallDrivers: () -> Unit) {
    Row(modifier = Modifier.padding(top = 73.dp)) {
        // Box layers its children, so the install prompt is drawn over the surface.
        Box {
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = Color(0xFFF9F9F9),
                contentColor = Color(0xFFF9F9F9),
                elevation = 0.dp,
            ) {
                // The model parameter selects a different overload, so this is not a recursive
                // call.
                AutomaticTestOptions(
                    model = this@AutomaticTestOptions
                )
            }
            // Offered only while the drivers for automatic tests are missing
            if (showDriversNotInstalled) {
                // The wrapper lambda is remembered per onClickInstallDrivers, so recompositions
                // pass the same instance until that callback changes.
                appleDriversInstall(
                    onClick = remember(onClickInstallDrivers) { { onClickInstallDrivers() } }
                )
            }
        }
    }
}
