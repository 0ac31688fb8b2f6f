package com.ralrovio.checkin.checkIn

import androidx.compose.runtime.Composable

/**
 * Binds a created child component into the no-argument composable the child stack stores; the
 * content receives the child when it is shown.
 */
internal fun <T : Any> asContent(childComponent: T, content: @Composable (T) -> Unit): @Composable () -> Unit =
    { content(childComponent) }

/** The model handed to the UI and to the test screens; it reads and writes the impl's state. */
internal fun CheckInComponentImpl.checkInModel(): CheckInComponent.Model = CheckInComponentModel(this)
