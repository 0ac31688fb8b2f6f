package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem

import dev.icerock.moko.resources.PluralsResource
import dev.icerock.moko.resources.compose.stringResource

// Dropdown filter with checkbox items, an optional search field and a preview of the selection.
@Composable
fun <T> CheckBoxDropDownFilter(
    selectedValues: List<DdlItem<T>>? = null,
    previewPlaceholder: String? = "",
    searchPlaceholder: String? = "",
    selectedAllPlaceholder: String? = "",
    minHeight: Dp = 48.dp, //Minimum
    menuWidth: Dp = 258.dp, //Minimum
    elevation: Dp = 0.dp,
    items: List<DdlItem<T>>,
    enabled: Boolean = true,
    search: Boolean = true,
    isMultiCheck: Boolean = true,
    allLabel: String? = stringResource(MR.strings.base_checkbox_all),
    multipleSelectionLabel: PluralsResource? = MR.plurals.base_dropdown_selected,
    menuMinWidth: Dp = 150.dp,
    menuMaxHeight: Dp = 150.dp,
    onFetchMoreItems: (() -> Unit)? = null,
    onSearch: ((String) -> Unit)? = null,
    searchValue: String = "",
    keepSearchValue: Boolean = false,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(50),
    buttonTextStyle: TextStyle? = LocalTextStyle.current,
    buttonSpanStyle: SpanStyle? = SpanStyle(
        color = Color(0xFF777777),
        fontSize = 16.sp,
        fontWeight = FontWeight.W500,
        fontFamily = Roboto.regular
    ),
    showOnly: Boolean = true,
    dropDownWidth: Dp = Dp.Unspecified,
    selectAllReturnNull: Boolean = false,
    onDismissRequest: (() -> Unit)? = null,
    onSelectItem: (List<DdlItem<T>>) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // Set when the menu reports dismissal, then read and cleared by the next click on the field.
    var dropDownDismissed = remember { mutableStateOf(false) }
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    var searchText by mutableStateOf(searchValue)
    val filteredItems = remember { mutableStateOf(items) }
    val backgroundColor = remember { mutableStateOf(Color(0xFFC1C1C1)) }
    val isFocused = remember { mutableStateOf(false) }
    val defaultBorderColor: Color = Color(0xFFE0E0E0)

    // When filtering is delegated to onSearch, or the query is blank, the local filtered list is
    // reset to the full items on every recomposition.
    if (searchText.isBlank() || onSearch != null) {
        filteredItems.value = items
    }

    Box(contentAlignment = Alignment.TopStart) {
        Surface(
            modifier = modifier
                .focusRequester(focusRequester.value)
                .pointerHoverIcon(if (expanded) PointerIcon.Default else PointerIcon.Hand)
                .onPointerEvent(PointerEventType.Enter) {
                    backgroundColor.value = Color(0xFFBED5BF)
                }
                .onPointerEvent(PointerEventType.Exit) {
                    // When the pointer leaves, the colour falls back to the focused or unfocused
                    // shade instead of a single fixed colour.
                    backgroundColor.value =
                        if (isFocused.value) Color(0xfff3f0f4) else Color(0xFFE5DCE0)
                }
                .onFocusChanged { focusState ->
                    isFocused.value = focusState.isFocused
                    backgroundColor.value =
                        if (focusState.isFocused) Color(0xfff3f0f4) else Color(0xFFE5DCE0)
                }
                .clickable {
                    // When disabled, clicks neither take focus nor change the expanded state.
                    if (enabled) {
                        focusRequester.value.requestFocus()
                        // A click that follows a reported dismissal only closes the menu and
                        // clears the flag, so the same tap that dismissed the menu does not reopen
                        // it. The next click opens it again.
                        if (dropDownDismissed.value) {
                            expanded = false
                            dropDownDismissed.value = false
                        } else {
                            expanded = true
                            dropDownDismissed.value = false
                        }
                    }
                },
            shape = shape,
            color = Color.White,
            contentColor = Color.White,
            border = BorderStroke(
                1.dp,
                if (isFocused.value) Color(0xFF626FF5) else defaultBorderColor
            ),
            elevation = elevation,
            content = {
                val preview = displaySelectedCategoriesList(
                    allCategories = items,
                    selected = selectedValues ?: emptyList(),
                    preViewText = previewPlaceholder ?: "",
                    selectAllText = selectedAllPlaceholder ?: "",
                    multipleSelectionText = multipleSelectionLabel
                )

                val minHeight = if (minHeight < AdcentralSize.M.size) AdcentralSize.M.size else minHeight
                val menuWidth = if (menuWidth < 258.dp) 258.dp else menuWidth

                FilterBoxContent(
                    minWidth = menuWidth,
                    minHeight = minHeight,
                    dropDownExpanded = expanded,
                    dropdownWidth = dropDownWidth,
                    displayText = preview,
                    textStyle = buttonTextStyle,
                    previewPlaceholder,
                    spanStyle = buttonSpanStyle
                )
            }
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                if (!keepSearchValue) {
                    // The query is cleared on an outside dismissal unless keepSearchValue is set.
                    searchText = ""
                }
                expanded = false
                dropDownDismissed.value = true
                onDismissRequest?.invoke()
            },
            modifier = Modifier.background(Color.White)
        ) {
            // The menu height cap is never below AdcentralSize.M, and the minimum width is never
            // below 150.dp, so a menuMinWidth of 100.dp becomes 150.dp.
            val maxht = if (menuMaxHeight < AdcentralSize.M.size) AdcentralSize.M.size else menuMaxHeight
            val minWidth = if (menuMinWidth < 150.dp) 150.dp else menuMinWidth
            CheckBoxDropDownList(
                maxHeight = maxht,
                minWidth = minWidth,
                displaySearched = search,
                isMultiCheck = isMultiCheck,
                allLabel = allLabel,
                onAllSelected = false
            )
            {
                // With no selection the list is just items. Otherwise the entry returned by
                // selectAllDropdowns goes first, and nothing is prepended when it returns null.
                if (selectedValues.isNullOrEmpty()) {
                    items
                } else {
                    selectAllDropdowns(
                        selectedList = selectedValues,
                        dropBoxItems = items,
                        selectAllReturnNull = selectAllReturnNull
                    )?.let { listOf(it,) + items } ?: items
                }
            }.onSelectItem { selectedItem ->
                onSelectItem(selectedItem)
            }.onFetchMoreItems {
                // Has no effect when no onFetchMoreItems callback was given.
                onFetchMoreItems?.invoke()
            }.onSearch { value ->
                if (onSearch == null) {
                    // Local search is case-insensitive and trims the query, and a blank query
                    // keeps every entry. It narrows the current filtered list rather than items,
                    // so each keystroke filters what the previous one left.
                    val list = filteredItems.value
                        .filter { d ->
                            (value.isBlank() ||
                                    d.categoryName.lowercase()
                                        .contains(
                                            value.lowercase().trim()
                                        )
                                    )
                        }.toList()
                    filteredItems.value = list
                } else {
                    // With an onSearch handler the caller does the filtering. Only the text is
                    // kept here, so it can be shown again through searchText.
                    searchText = value
                    onSearch.invoke(value)
                }
            }.searchText(searchText)
                .searchPlaceholder(searchPlaceholder ?: "")
                .showOnly(showOnly)
                .onDismissRequest {
                    // This close path sets the dismissal flag like the outer one, but it neither
                    // clears the search text nor calls onDismissRequest.
                    expanded = false
                    dropDownDismissed.value = true
                }
                .build()
        }
    }
}
