package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.IntItem

// Draws a single holiday row: a disabled row gets a plain surface, and an
// enabled row gets a surface that highlights while the pointer hovers over it.
@Composable
fun holidayRowContent(
    disabledItems: List<IntItem>,
    row: MutableState<Any?>,
    item: IntItem,
    over: String
) {
    // Membership uses IntItem equality, so an equal item in disabledItems disables this row even
    // if it is a different instance.
    if (disabledItems.contains(item)) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val shape = RoundedCornerShape(8.dp)
            val background = Color(0xFFFFFFFF)
            val contentColor = Color(0xFFFFFFFF)
            Surface(
                shape = shape,
                color = background,
                contentColor = contentColor,
                elevation = 0.dp
            ) {
                // No pointer modifiers here, so disabled rows never show the hand cursor or
                // highlight, and they never receive row.
                holidayRowDisabledContent(item)
            }
        }
    } else {
        // Remembered only inside this branch: if the item becomes disabled and then enabled again,
        // hover state restarts at false.
        val focused = remember { mutableStateOf(false) }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val shape = RoundedCornerShape(8.dp)
            // Reading focused.value here makes this block recompose whenever the enter or exit
            // handlers change it.
            val background = if (focused.value) Color(0xFFF0F1FC) else Color(0xFFFFFFFF)
            val contentColor = if (focused.value) Color(0xFFF0F1FC) else Color(0xFFFFFFFF)
            // The handlers are remembered so the same lambda instances are kept across
            // recompositions; they capture the remembered focused state.
            Surface(
                modifier = Modifier
                    .pointerHoverIcon(PointerIcon.Hand)
                    .onPointerEvent(PointerEventType.Enter, onEvent = remember<AwaitPointerEventScope.(PointerEvent) -> Unit> {
                        { holidayRowEnterHandler(focused, this, it) }
                    })
                    .onPointerEvent(PointerEventType.Exit, onEvent = remember<AwaitPointerEventScope.(PointerEvent) -> Unit> {
                        { holidayRowExitHandler(focused, this, it) }
                    }),
                shape = shape,
                color = background,
                contentColor = contentColor,
                elevation = 0.dp
            ) {
                holidayRowFocusedContent(row, item)
            }
        }
    }
}
