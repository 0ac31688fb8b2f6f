package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus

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
    // Not keyed, so this keeps the first `status` passed in; a later `status` argument does not
    // reset the selection.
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
        // Ids not present in statusList send no update.
        statusList.find {
            it.id == id
        }?.let {
            // The color comes from the currently selected item, not from the matched status, so a
            // name commit also applies the selected color.
            onUpdateStatus(
                it.copy(
                    name = value,
                    color = selectedItem.value.color
                )
            )
        }
    }

    // Visibility follows `expanded`; dismissing only calls onClose, so the caller must clear the
    // flag.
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
            // The passed-in status is always shown first and is the one in edit on first
            // composition.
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

            // Excluded here so the leading status is not drawn twice.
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

            // The create control always stays last in the row.
            NewBatchStatus(
                onCreateStatus = onCreateStatus
            )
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
    val state by component.state.collectAsState()
    var color by remember { mutableStateOf(Color.Transparent) }
    val isHover = remember { mutableStateOf(false) }
    val isFocused = remember { mutableStateOf(false) }

    Box(
        modifier = modifier
            .background(color)
            .onPointerEvent(PointerEventType.Enter) {
                color = Color(0xFF626FF5)
                isHover.value = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                // Keep the highlight while the item still has focus
                color = if (isFocused.value) Color(0xFF626FF5) else Color.Transparent
                isHover.value = false
            }
            .onFocusChanged {
                // Losing focus clears the highlight even while the pointer is still over the item.
                color = if (it.isFocused) Color(0xFF626FF5) else Color.Transparent
            }
            .focusable()
    ) {
        content(state)
    }
}
