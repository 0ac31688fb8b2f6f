package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem

/**
 * Dropdown filter with an optional search bar and an "all" row. Within this function, every
 * selection change goes out through onSelectItem as a copy of the item with selected set.
 */
@Composable
fun CheckBoxDropDownFilter(
    modifier: Modifier = Modifier,
    width: Dp,
    height: Dp,
    placeHolder: String = "",
    label: String = "",
    focusedBorder: Color = Color(0xFF087FE4),
    unFocusedBorder: Color = Color(0xFFCACACA),
    selectedValues: SnapshotStateList<DdlItem>,
    items: List<DdlItem>,
    allLabel: String = "All ${label}",
    isEnabled: Boolean? = true,
    multiCheck: Boolean = false,
    showOnly: Boolean = true,
    fontStyle: FontStyle = FontStyle.Normal,
    fontWeight: FontWeight = FontWeight.Normal,
    lineHeight: TextUnit = 18.sp,
    fontSize: TextUnit = 12.sp,
    fontColor: Color = Color(0xFF3A3B3D),
    iconTint: Color = Color(0xFF000000),
    shadowCard: Boolean = false,
    showCancel: Boolean = false,
    selectAllReturnNull: Boolean = true,
    onSelectItem: (DdlItem) -> Unit = {},
    borderColor: Color? = null,
    roundedCorners: Dp = 6.dp,
    fontFamily: FontFamily = Roboto.light,
    arrowColor: Color = Color(0xFF087FE4),
    isError: Boolean = false,
    errorMsg: String = "",
    fetchMoreItems: Boolean = false,
    onRetry: () -> Unit = {},
    onFetchMoreItems: (() -> Unit)? = null,
    isSearch: Boolean = true,
    heightSearch: Int = 40,
    onSearch: (String) -> Unit = {},
    searchTextField: MutableState<String> = remember { mutableStateOf("") },
) {
    val expanded = remember { mutableStateOf(false) }
    val dropDownDismissed = remember { mutableStateOf(false) }
    val filteredItems = remember { mutableStateOf(items) }
    // Update filteredItems when items change
    LaunchedEffect(items) {
        // A new items list replaces filteredItems wholesale, so narrowing from the current search
        // text is dropped until the text changes again.
        filteredItems.value = items
    }

    // The search bar, "all" row and item list are drawn only while dropDownDismissed is true;
    // otherwise this renders nothing.
    if (dropDownDismissed.value) {
        Column {
            Column(
                Modifier.width(width).height(200.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (isSearch) {
                    Row(
                        modifier = Modifier.padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        SearchBarComposable(
                            width = width,
                            height = 30.dp,
                            placeholder = "Search ${label}",
                            isEnabled = true,
                            textStyle = TextStyle(
                                color = Color(0xFF434343),
                                fontSize = 12.sp,
                                fontStyle = FontStyle.Normal,
                                fontFamily = Roboto.light,
                                lineHeight = 18.sp
                            ),
                            text = searchTextField.value,
                            onValueChange = remember(searchTextField, onSearch, items) {
                                { it: String ->
                                    searchTextField.value = it
                                    // onSearch receives the raw text before the local filtering
                                    // below, which runs either way.
                                    onSearch(it)
                                    val newItems = if (searchTextField.value.isNotEmpty()) {
                                        // Matching is a case-sensitive substring test on title and
                                        // always starts from the full items list, so deleting
                                        // characters widens the result again. For example, "Ab"
                                        // matches "Abc" but not "abc".
                                        items.filter { it.title.contains(searchTextField.value) }
                                    } else {
                                        // Empty text restores every item.
                                        items
                                    }
                                    filteredItems.value = newItems
                                }
                            }
                        )
                    }
                }

                if (multiCheck) {
                    CheckBoxDropDownAllFilter(
                        onSelectItem = remember(selectAllReturnNull, onSelectItem, items) {
                            { it: Boolean ->
                                if (it) {
                                    // Select-all walks items, not filteredItems, so it also covers
                                    // entries hidden by the current search. onSelectItem fires
                                    // once per item.
                                    items.forEach { item -> onSelectItem(item.copy().apply { selected.value = true }) }
                                } else {
                                    items.forEach { item ->
                                        onSelectItem(
                                            item.copy().apply {
                                                selected.value = false
                                                // With selectAllReturnNull, each deselected copy has
                                                // its ddl set to a "No Filter" item instead of its
                                                // own.
                                                if (selectAllReturnNull) ddl = DdlItem(title = "No Filter")
                                            }
                                        )
                                    }
                                }
                            }
                        },
                        selectedValues = selectedValues,
                        allLabel = allLabel, items = items
                    )
                }

                // The remembered wrapper turns a null onFetchMoreItems into a no-op.
                BoxWithScrollBarComposable(
                    items = filteredItems.value,
                    onFetchMoreItems = remember(onFetchMoreItems) { { onFetchMoreItems?.invoke() } },
                ) { index, item ->
                    CheckBoxDropDowItemFilter(
                        modifier = Modifier
                            .height(30.dp)
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp),
                        label = item.title,
                        labelColor = Color(0xFF3A3B3D),
                        checked = remember(selectedValues) { mutableStateOf(selectedValues.contains(item)) },
                        showOnly = showOnly,
                        onChange = remember(multiCheck, selectedValues, expanded, dropDownDismissed, searchTextField) {
                            {
                                onSelectItem(item.copy().apply { selected.value = it })
                                // In single-select mode the list closes after one pick and the
                                // search text is cleared. In multi-select mode it stays open for
                                // more picks.
                                if (!multiCheck) {
                                    expanded.value = false
                                    dropDownDismissed.value = false
                                    searchTextField.value = ""
                                }
                            }
                        },
                        ddlItem = item
                    )
                }
            }
        }
    }
}
