package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralrovio.checkin.model.DdlItem

private fun onSearchTextChanged(
    searchText: MutableState<String>,
    onSearch: ((String) -> Unit)?,
    filteredItems: MutableState<List<DdlItem>>,
    items: List<DdlItem>,
    text: String
) {
    searchText.value = text
    if (onSearch != null) {
        onSearch(text)
    } else {
        // Without an external search handler the items are filtered locally, ignoring case
        filteredItems.value = items.filter {
            it.text.lowercase()
                .contains(text.lowercase())
        }
    }
}

private fun onSelectAllChanged(
    selectAllReturnNull: Boolean,
    onSelectItem: (List<DdlItem>?) -> Unit,
    items: List<DdlItem>,
    checked: Boolean
) {
    // Select-all reports null instead of the full list when selectAllReturnNull is set.
    if (selectAllReturnNull) onSelectItem(null) else onSelectItem(items)
}

@Composable
private fun checkBoxDropDownItemRow(
    selectedValues: List<DdlItem>?,
    showOnly: Boolean,
    onSelectItem: (List<DdlItem>?) -> Unit,
    isMultiCheck: Boolean,
    items: List<DdlItem>,
    searchText: MutableState<String>,
    expanded: MutableState<Boolean>,
    dropDownDismissed: MutableState<Boolean>,
    index: Int,
    item: DdlItem
) {
    CheckBoxDropDownItemFilter(
        item = item,
        selectedValues = selectedValues,
        showOnly = showOnly,
        onSelectItem = { selected, isOnly ->
            if (isOnly) {
                // The "only" action replaces the selection with this item, even in multi-check
                // mode.
                onSelectItem(listOf(selected))
            } else if (isMultiCheck) {
                if (selectedValues != null) {
                    // Toggling works on a new list, so the caller's selectedValues is never
                    // changed in place.
                    val selectedItems = mutableListOf<DdlItem>()
                    selectedItems.addAll(selectedValues)

                    if (selectedValues.contains(selected)) {
                        selectedItems.remove(selected)
                    } else {
                        selectedItems.add(selected)
                    }

                    // An empty selection falls back to all items
                    if (selectedItems.isEmpty()) {
                        onSelectItem(items)
                    } else {
                        onSelectItem(selectedItems)
                    }
                } else {
                    // With no current selection, the tapped item becomes the only selected item.
                    onSelectItem(listOf(selected))
                }
            } else {
                // Single-select closes the dropdown and clears the search before reporting the
                // choice.
                expanded.value = false
                dropDownDismissed.value = false
                searchText.value = ""
                onSelectItem(listOf(selected))
            }
        }
    )
}
