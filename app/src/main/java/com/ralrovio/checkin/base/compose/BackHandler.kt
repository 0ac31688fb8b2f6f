package com.ralrovio.checkin.base.compose

import androidx.compose.runtime.Composable

// Back navigation is not handled on this platform.
@Composable
fun BackHandler(enabled: Boolean, onBack: () -> Unit) {
}
