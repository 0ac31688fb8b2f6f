package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralrovio.checkin.model.DdlItem

// Any change of a row's checkbox reports the row's item.
private fun onRowCheckboxCheckedChange(item: DdlItem, onClick: (DdlItem) -> Unit) {
    onClick(item)
}

// Toggles one item in the selection; an empty selection falls back to all values.
private fun onRowCheckedChange(
    item: DdlItem,
    checkedGroups: MutableState<List<DdlItem>>,
    values: List<DdlItem>,
    onClick: (List<DdlItem>) -> Unit,
    checkedAll: MutableState<Boolean>
) {
    // A new list is assigned rather than edited in place, so the state holds a different value.
    checkedGroups.value = checkedGroups.value.toMutableList().apply {
        if (!this.contains(item)) {
            add(item)
        } else {
            remove(item)
        }
    }
    // Unchecking the last selected item never leaves the selection empty. It snaps back to every
    // value, and onClick receives that full list.
    if (checkedGroups.value.isEmpty()) {
        checkedGroups.value = values
        onClick(values)
    } else onClick(checkedGroups.value)
    // Size equality means every value is selected. For example, 3 of 3 sets it true and 2 of 3
    // sets it false.
    checkedAll.value = checkedGroups.value.size == values.size
}

// Selects all values unless the initial selection already covered them.
private fun onAllCheckedChange(
    selectedStatuses: List<DdlItem>,
    values: List<DdlItem>,
    checkedAll: MutableState<Boolean>,
    checkedGroups: MutableState<List<DdlItem>>,
    onClick: (List<DdlItem>) -> Unit
) {
    // This compares the passed selectedStatuses, not the current checkedGroups. When their sizes
    // already match, nothing changes.
    val checked = selectedStatuses.size == values.size
    if (!checked) {
        checkedAll.value = true
        checkedGroups.value = values
        onClick(values)
    }
}

@Composable
private fun groupCheckboxRow(
    index: Int,
    item: DdlItem,
    checkedGroups: MutableState<List<DdlItem>>,
    values: List<DdlItem>,
    onClick: (List<DdlItem>) -> Unit,
    content: List<@Composable () -> Unit>,
    checkedAll: MutableState<Boolean>
) {
    CustomGenericCheckboxGroupRow(
        item = item,
        isChecked = checkedGroups.value.contains(item),
        content = {
            if (content.size > index) {
                content[index].invoke()
            }
        },
        onClick = remember(values, onClick) {
            { rowItem: DdlItem ->
                onRowCheckedChange(rowItem, checkedGroups, values, onClick, checkedAll)
            }
        }
    )
}
