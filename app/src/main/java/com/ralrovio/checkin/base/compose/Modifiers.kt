/*
 * Re-exports Compose's experimental onPointerEvent modifier under the same name, so callers can
 * use it without opting in to ExperimentalComposeUiApi themselves.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent as pointerInputOnPointerEvent

/**
 * The pass defaults to Main. Arguments go to the aliased import, and the alias keeps the call from
 * resolving to this function.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.onPointerEvent(
    eventType: PointerEventType,
    pass: PointerEventPass = PointerEventPass.Main,
    onEvent: AwaitPointerEventScope.(event: PointerEvent) -> Unit
): Modifier = pointerInputOnPointerEvent(eventType, pass, onEvent)
