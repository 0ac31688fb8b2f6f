/*
 * Holds one shared composable lambda whose body draws nothing when invoked.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

import androidx.compose.runtime.Composable

object `ComposableSingletons$TicketsDeviceConnectionComposableKt` {

    internal val `lambda$-1229636987`: @Composable () -> Unit = {
    }
}
