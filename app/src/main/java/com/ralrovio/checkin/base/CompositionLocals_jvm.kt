/*
 * Adds a nullable settings-navigation local defaulting to null and a PusherRepository local that
 * throws when unprovided.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrovio.checkin.repository.pusher.PusherRepository

val LocalGoToSettings = compositionLocalOf<VoyagerComponent.GoToSettings?> { null }
val LocalPusherRepository = staticCompositionLocalOf<PusherRepository> { error("Not Provided") }
