package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.model.DdlItem

// Generic checkbox group: its remembered state, a header row bound to the "all" state,
// and a scrollable list of items.
@Composable
fun <T> GenericCheckboxGroup(
    selectedStatuses: List<DdlItem<T>>,
    values: List<DdlItem<T>>,
    allText: String = "View all",
    onClick: (List<DdlItem<T>>) -> Unit
) {
    // Computed once, since remember has no keys: true only when the counts match, e.g. 3 selected
    // of 3 values; later parameter changes don't recompute it.
    val checkedAll = remember { mutableStateOf(selectedStatuses.size == values.size) }
    // Also kept from first composition, so a new selectedStatuses list won't replace it.
    val checkedGroups = remember { mutableStateOf(selectedStatuses) }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Keyed on the inputs so the lambda never captures stale lists or callbacks.
        val localCallBack = remember(selectedStatuses, values, onClick) {
            { text: String, isChecked: Boolean ->
                onGroupRowCheckedChange(
                    selectedStatuses,
                    values,
                    checkedAll,
                    checkedGroups,
                    onClick,
                    text,
                    isChecked
                )
            }
        }
        CheckboxGroupRow(
            text = allText,
            isChecked = checkedAll.value,
            showOnly = false,
            onClick = localCallBack
        )
        // Items share the same state holders as the header row.
        BoxWithScrollBarComposable(
            itemList = values
        ) { index: Int, item: DdlItem<T> ->
            genericCheckboxGroupItem(checkedGroups, onClick, values, checkedAll, index, item)
        }
    }
}
