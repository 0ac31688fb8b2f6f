/*
 * Composable pieces for the diagnostic table: the content of a batch status entry, a dropdown for
 * customising batch statuses, and a wrapper that highlights a grade item on hover or focus. In the
 * dropdown, `BatchCustomizeStatus` keeps one remembered selected status that decides which entry
 * is in edit. Renames, recolours, deletes and creation are only passed out through callbacks, and
 * the palette reads the selected status back from `statusList` before recolouring. `GradeItem`
 * subscribes to the component's state and hands each new state to its content lambda.
 */
package com.ralrovio.checkin.diagnostic.table

import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.CircleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.model.StatusColors
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.material.Card
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import com.ralrovio.checkin.base.uiControls.ThemeButton

// Content of a batch status entry: a coloured circle beside the status name.
@Composable
private fun BatchStatusDdlItemContent(status: BatchStatus) {
    // The row has a fixed width of 168dp, and the name below does not soft-wrap, so a long status
    // name is cut with an ellipsis instead of widening the entry.
    Row(
        modifier = Modifier
            .padding(10.dp)
            .width(168.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.padding(end = 5.dp)
        ){
            // `status.color` holds a packed colour value, which is turned into a Compose `Color`
            // for the 16dp circle.
            CircleComposable(16.dp,Color(status.color))
        }
        Column(
        ){
            Text(
                text = status.name,
                color = Color(0xFF434343),
                fontFamily = Roboto.regular,
                fontSize = 13.sp,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
        }
    }
}


/**
 * Shows the menu only while `expanded.value` is true; dismissing calls `onClose`, and nothing here
 * sets `expanded` itself. All persistence happens through the callbacks.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BatchCustomizeStatus(
    expanded: MutableState<Boolean>,
    status: BatchStatus,
    onClose: () -> Unit,
    onUpdateStatus: (status: BatchStatus) -> Unit,
    onDeleteStatus: (id: Int) -> Unit,
    onCreateStatus: () -> Unit,
    statusList: List<BatchStatus>
) {
    // Remembered without a key, so it is seeded from `status` on first composition only; a later
    // `status` argument does not reset it. Its id marks the entry in edit, and its colour is what
    // renames save.
    val selectedItem: MutableState<BatchStatus> = remember {
        mutableStateOf(
            status
        )
    }

    // Commits the edited name of the status with the given id once its field loses focus
    fun onFocusOut(
        id: Int,
        value: String
    ) {
        // If no entry of `statusList` has the id, nothing is saved.
        statusList.find {
            it.id == id
        }?.let {
            // `copy` keeps the found entry's id and other fields, replacing only the name with the
            // field's text and the colour with the selected status's colour.
            onUpdateStatus(
                it.copy(
                    name = value,
                    color = selectedItem.value.color
                )
            )
        }
    }

    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = onClose
    ) {
        FlowRow(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                space = 8.dp
            )
        ) {
            // The status passed in is always drawn first, whatever its position in `statusList`.
            // The rest are filtered by id below so it does not appear twice.
            BatchStatusItem(
                status = status,
                onDelete = { statusId ->
                    onDeleteStatus(statusId)
                },
                onAccessData = { id, value ->
                    onFocusOut(id, value)
                },
                onSelect = { sId, color, name ->
                    selectedItem.value = BatchStatus(id = sId, name = name, color = color)
                },
                isInEdit = selectedItem.value.id == status.id
            )

            statusList.filter {
                it.id != status.id
            }.forEach {
                BatchStatusItem(
                    status = it,
                    onDelete = { statusId ->
                        onDeleteStatus(statusId)
                    },
                    onAccessData = { id, value ->
                        onFocusOut(
                            id, value
                        )
                    },
                    onSelect = { sId, color, name ->
                        selectedItem.value = BatchStatus(id = sId, name = name, color = color)
                    },
                    isInEdit = selectedItem.value.id == it.id
                )
            }

            // The tile for creating a status always comes after every existing entry.
            NewBatchStatus(
                onCreateStatus = onCreateStatus
            )
        }
        // The palette of the selected status, in three rows of up to nine colours (0..8, 9..17,
        // 18..23); a pick recolours the selected status and saves it.
        FlowRow(Modifier.width(330.dp).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // `take(24)` caps the palette at 24 dots; with fewer entries, fewer dots appear. The
            // index alone picks the click handler, for example index 12 uses the second one.
            StatusColors.entries.take(24).forEachIndexed { index, color ->
                val pick: (Color) -> Unit = when (index) {
                    in 0..8 -> BatchCustomizeStatusColorClick1(color, selectedItem, onUpdateStatus)
                    in 9..17 -> BatchCustomizeStatusColorClick2(color, selectedItem, onUpdateStatus)
                    else -> BatchCustomizeStatusColorClick3(color, selectedItem, onUpdateStatus)
                }
                // The selected status's stored colour is compared with the palette entry, and a
                // matching dot is drawn at 26dp instead of 22dp.
                val picked = Color(selectedItem.value.color) == color.value
                Box(Modifier.padding(vertical = 3.dp).size(if (picked) 26.dp else 22.dp).background(color.value, CircleShape).clickable {
                    // The selected status as last saved (a rename since it was picked), then recoloured.
                    statusList.find { it.id == selectedItem.value.id }?.let { selectedItem.value = it }
                    pick(color.value)
                })
            }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GradeItem(
    component: DiagnosticTableComponent,
    modifier: Modifier = Modifier,
    content: @Composable (state: DiagnosticTableComponent.State) -> Unit
) {
    // `subscribeAsState` turns the component's state value into Compose state, so `content`
    // recomposes with each new state.
    val state by component.model.state.subscribeAsState()
    var color by remember { mutableStateOf(Color.Transparent) }
    val isHover = remember { mutableStateOf(false) }
    val isFocused = remember { mutableStateOf(false) }

    Box(
        modifier = modifier
            .background(color)
            .onPointerEvent(PointerEventType.Enter) {
                // Entering with the pointer always highlights, whether or not the box has focus.
                color = Color(0xFF626FF5)
                isHover.value = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                // Keep the highlight while the item still has focus
                color = if (isFocused.value) Color(0xFF626FF5) else Color.Transparent
                isHover.value = false
            }
            .onFocusChanged {
                // Here focus alone sets the colour: gaining focus highlights, and losing it clears
                // the highlight.
                isFocused.value = it.isFocused
                color = if (it.isFocused) Color(0xFF626FF5) else Color.Transparent
            }
            .focusable()
    ) {
        content(state)
    }
}


