/*
 * Compose checkbox controls: a single checkbox, a labelled checkbox, and two checkbox groups that
 * manage a list selection. CheckboxUI holds no state of its own. It picks SVG icon paths from
 * `checked` and the hover flags, hands them to IconButtonUI, and reports the flipped value. Each
 * group remembers, once, a selection list and an "all" flag built from the initial
 * `selectedStatuses`. A header row is drawn through CheckboxGroupRow and the items in a
 * BoxWithScrollBarComposable list. Every change is written to that state first and then the whole
 * new selection list is passed to `onClick`, using the private helpers below for the toggle rules.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.model.DdlItem
import androidx.compose.foundation.indication
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Checkbox
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState

private const val VIEW_ALL = "View all"


// ---- Checkbox composable ----

@Composable
fun CheckboxUI(
    enabled: Boolean = true,
    checked: Boolean,
    size: Dp = 40.dp,
    nextFocusRequester: FocusRequester? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    backgroundColor: Color = Color(0xFFFFFFFF),
    backgroundHoverColor: Color = backgroundColor,
    isHovering: Boolean = false,
    hoverImage: String? = null,//Used to change image on hover
    colorFilter: ColorFilter? = null
) {
    // Tab moves focus to the next view
    val goToNextViewOnKeyEvent: (KeyEvent) -> Boolean = remember(nextFocusRequester) {
        { event ->
            if (event.key == Key.Tab && event.type == KeyEventType.KeyDown) {
                // With no next requester this safe call does nothing, and the Tab is left
                // unconsumed below.
                nextFocusRequester?.requestFocus()
                // Tab is consumed only when a next requester took focus; otherwise default focus
                // traversal handles it.
                nextFocusRequester != null
            } else {
                // Non-Tab keys and Tab key-ups return false, so they go on to other handlers.
                false
            }
        }
    }
    // The row is a square of `size`. onKeyEvent on the row also sees key events that bubble up
    // from the focused button inside it, which is how Tab reaches the handler above.
    Row(
        modifier = Modifier.size(size).onKeyEvent(goToNextViewOnKeyEvent),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Icon choice: a checked box always shows the checked icon. An unchecked box shows
        // `hoverImage` only when `isHovering` is true and `hoverImage` is non-null, and the
        // unchecked icon otherwise. The icon is 12dp smaller than the button, so the 40dp default
        // gives 28dp and the 32dp group rows give 20dp.
        IconButtonUI(
            onClick = remember(onCheckedChange, checked) {
                {
                    // Reports the negated current value, not a new state. The box only changes
                    // once the caller passes a new `checked`. With a null callback the click does
                    // nothing. `checked` is a remember key so the lambda never negates a stale
                    // value.
                    onCheckedChange?.invoke(!checked)
                }
            },
            icon = if (checked) "icons/cb-checked.svg" else if(isHovering && hoverImage != null) hoverImage else "icons/cb-unchecked.svg",
            disabledIcon = if (checked) "icons/cb-checked-disabled.svg" else "icons/cb-disabled.svg",
            hoverIcon = if (checked) "icons/cb-checked.svg" else if(isHovering && hoverImage != null) hoverImage else "icons/cb-unchecked.svg",
            enabled = enabled,
            iconSize = size - 12.dp,
            buttonSize = size,
            backgroundColor = if (isHovering) backgroundHoverColor else backgroundColor,
            colorFilter = colorFilter
        )
    }
}

// A checkbox with a text label placed beside it in a row.
@Composable
fun CheckboxTextUI(
    checked: Boolean,
    nextFocusRequester: FocusRequester? = null,
    text: String,
    fontSize: TextUnit = 13.sp,
    onCheckedChange: ((Boolean) -> Unit)?
) {


    // Centring vertically lines the label up with the middle of the 40dp default checkbox.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically

    ) {
        // The checkbox keeps the CheckboxUI defaults (enabled, 40dp, white background), with a
        // 10dp gap before the label.
        Column(
            modifier = Modifier.padding(end = 10.dp)
        ) {
            CheckboxUI(
                checked = checked,
                nextFocusRequester = nextFocusRequester,
                onCheckedChange = onCheckedChange
            )
        }

        Column(

        ) {
            // The label colour is a fixed grey and does not change with `checked`.
            Text(
                text = text,
                color = Color(0xFF777777),
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                fontFamily = Roboto.regular,
            )

        }


    }
}

// Generic checkbox group: its remembered state, a header row bound to the "all" state,
// and a scrollable list of items.
@Composable
fun <T> GenericCheckboxGroup(
    selectedStatuses: List<DdlItem<T>>,
    values: List<DdlItem<T>>,
    allText: String = "View all",
    onClick: (List<DdlItem<T>>) -> Unit
) {
    // Computed once because remember has no keys. "All" is judged by comparing counts only, so 3
    // selected out of 3 values starts checked. Later changes to the parameters do not reset it.
    val checkedAll = remember { mutableStateOf(selectedStatuses.size == values.size) }
    // The working selection starts as the caller's list and then lives across recompositions,
    // replaced wholesale by the helpers below.
    val checkedGroups = remember { mutableStateOf(selectedStatuses) }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header callback ignores both the row text and the checked flag. It can only select
        // everything, through onAllCheckedChange, and never clears the selection.
        val localCallBack = remember(selectedStatuses, values, onClick) {
            { _: String, _: Boolean ->
                onAllCheckedChange(
                    selectedStatuses,
                    values,
                    checkedAll,
                    checkedGroups,
                    onClick
                )
            }
        }
        // The header's tick mirrors `checkedAll`, which onRowCheckedChange recomputes after each
        // row toggle.
        CheckboxGroupRow(
            text = allText,
            isChecked = checkedAll.value,
            showOnly = false,
            onClick = localCallBack
        )
        // A row shows as checked when its item is in the current selection. Any click on it
        // toggles that item through onRowCheckedChange, and the row's Boolean argument is ignored.
        BoxWithScrollBarComposable(
            itemList = values
        ) { index: Int, item: DdlItem<T> ->
            GenericCheckboxGroupRow(item, checkedGroups.value.contains(item), showOnly = false) { rowItem, _ ->
                onRowCheckedChange(rowItem, checkedGroups, values, onClick, checkedAll)
            }
        }
    }
}

/**
 * A full-width 30dp row whose click anywhere reports `(item, false)`. It tracks pointer hover so
 * that, in show-only mode, the content can reveal an extra action that reports `(item, true)`.
 */
@Composable
fun <T> GenericCheckboxGroupRow(
    item: DdlItem<T>,
    isChecked: Boolean,
    showOnly: Boolean = true,
    onClick: (DdlItem<T>, Boolean) -> Unit
) {
    // A single interaction source is shared by the row's clickable and the show-only action's
    // clickable. Both pass a null indication, so neither draws a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Set while the pointer hovers over the row
    val rowFocused = remember { mutableStateOf(false) }
    // Tracks hover over the show-only action alone and drives that action's colours and label.
    val onlyFocused = remember { mutableStateOf(false) }
    // Enter/Exit pointer events keep `rowFocused` equal to "pointer is over this row", with no
    // keyboard focus involved.
    Row(
        modifier = Modifier.fillMaxWidth()
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) { rowFocused.value = true }
            .onPointerEvent(PointerEventType.Exit) { rowFocused.value = false }
            .background(color = Color.White)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    onClick(item, false)
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Fixed 30dp height keeps every row the same size.
        Surface(
            color = Color.White, contentColor = Color.White,
            modifier = Modifier.fillMaxWidth().height(30.dp)
        ) {
            // The hover states are passed as MutableState objects so the content function both
            // reads them and writes `onlyFocused`.
            genericCheckboxGroupRowContent(showOnly, rowFocused, isChecked, onClick, item, onlyFocused, interactionSource)
        }
    }
}

/**
 * A row with a checkbox on the left and caller-supplied content on the right. A click on the row
 * and a click on the checkbox both call `onClick(item)` with no checked value, so the caller must
 * work out the toggle.
 */
@Composable
fun <T> CustomGenericCheckboxGroupRow(
    item: DdlItem<T>,
    isChecked: Boolean,
    content: @Composable () -> Unit,
    onClick: (DdlItem<T>) -> Unit,
) {
    // Unlike GenericCheckboxGroupRow, this clickable uses the default indication and no shared
    // interaction source.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pointerHoverIcon(PointerIcon.Hand)
            .background(Color.White)
            .clickable {
                onClick(item)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 30dp Surface fixes the row height, so the caller's content is clipped to that band.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp),
            contentColor = Color.White,
            color = Color.White,
        ) {
            CheckboxGroupRowContent(isChecked, onClick, item, content)
        }
    }
}

/**
 * A group in which each item row is followed by `content[index]`. The header can select all or
 * clear, and items toggle by click or by the Enter/centre key. A null `allText` throws at the `!!`
 * below.
 */
@Composable
internal fun <T> CustomGenericCheckboxGroup(
    selectedStatuses: List<DdlItem<T>>, values: List<DdlItem<T>>,
    allText: String? = "View all",
    content: List<@Composable () -> Unit>,
    onClick: (List<DdlItem<T>>) -> Unit
) {
    // Same one-time, count-based start as in GenericCheckboxGroup.
    val checkedAll = remember { mutableStateOf(selectedStatuses.size == values.size) }
    val checkedGroups = remember { mutableStateOf(selectedStatuses) }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Unlike the generic group, this header uses its checked argument, so it can clear as well
        // as select.
        CheckboxGroupRow(
            allText!!,
            checkedAll.value,
            false,
            onClick = remember(selectedStatuses, values, onClick) { { _, isChecked ->
                // check all selects every value, unchecking keeps only selections outside the values
                checkedAll.value = isChecked
                // Example for the uncheck branch: with the initial selection [a, x] and values [a,
                // b], unchecking gives [x]. The filter works from the initial `selectedStatuses`,
                // not the current selection.
                checkedGroups.value = if (isChecked) {
                    values
                } else {
                    selectedStatuses.filterNot { it in values }
                }.also {
                    // The same list that was just stored is reported to the caller.
                    onClick(it)
                }
            } }
        )
        // Each item renders its row and then `content[index]`. A `content` list shorter than
        // `values` throws IndexOutOfBoundsException when that row is composed.
        BoxWithScrollBarComposable(values) { index, item ->
            Column {
                // onPreviewKeyEvent runs before the row's own handlers. Enter and DirectionCenter
                // key-downs toggle the item here.
                Box(
                    modifier = Modifier.fillMaxWidth().onPreviewKeyEvent { gKE ->
                        if (gKE.type == KeyEventType.KeyDown) {
                            // The item is removed if present and appended otherwise, on a copied
                            // list, so a new list instance is stored.
                            when (gKE.key) {
                                Key.DirectionCenter,Key.Enter->{
                                    if(gKE.type == KeyEventType.KeyDown){
                                        // update selected items and check all based on check item is selected or not
                                        checkedGroups.value = if (checkedGroups.value.contains(item)) {
                                            (checkedGroups.value.toMutableList()).apply {
                                                remove(item)
                                            }
                                        } else {
                                            (checkedGroups.value.toMutableList()).apply {
                                                add(item)
                                            }
                                        }.also {
                                            // Any single toggle clears "all", even when it leaves
                                            // every value selected.
                                            checkedAll.value = false
                                            onClick(it)
                                        }
                                    }
                                    // Enter/centre key-downs are consumed so the row underneath
                                    // does not handle them as well.
                                    true
                                }
                                else -> {
                                    // Other keys and all key-ups fall through to the row.
                                    false
                                }
                            }
                        } else false
                    }
                ) {
                    // The row's own click toggles the item the same way as the key handler above.
                    CheckboxGroupRow(item.text, checkedGroups.value.contains(item),
                        onClick = remember(onClick, values, checkedGroups, checkedAll,index) { { _, _ ->
                            checkedGroups.value = if (checkedGroups.value.contains(item)) {
                                // List minus removes the first equal element, and plus appends at
                                // the end. The result matches the key handler's toggle.
                                checkedGroups.value - item
                            } else {
                                checkedGroups.value + item
                            }
                            // As with the key path, clicking a single item always unticks the
                            // header.
                            checkedAll.value = false
                            onClick(checkedGroups.value)
                        }}
                    )
                }
                // The caller's extra content sits directly under its item row, inside the same
                // list entry.
                content[index]()
            }
        }
    }
}

// One row of the generic checkbox group: checkbox and label on the left,
// and in show-only mode a hover-highlighted action on the right while the row is focused.
@Composable
private fun <T> genericCheckboxGroupRowContent(
    showOnly: Boolean,
    rowFocused: MutableState<Boolean>,
    isChecked: Boolean,
    onClick: (DdlItem<T>, Boolean) -> Unit,
    item: DdlItem<T>,
    onlyFocused: MutableState<Boolean>,
    interactionSource: MutableInteractionSource
) {
    // SpaceBetween keeps the checkbox and label on the left and pushes the show-only action to the
    // right edge.
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .background(Color.White),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier
                        .padding(
                            start = 12.5.dp
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The checkbox reports `(item, !isChecked)`, while the row click reports
                    // `(item, false)`. Receivers that branch on the Boolean may therefore treat a
                    // checkbox click that unchecks as a row click.
                    CheckboxUI(
                        checked = isChecked,
                        size = 32.dp,
                        onCheckedChange = {
                            onClick(item, it)
                        }
                    )
                }

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A checked item's label turns purple, while an unchecked one stays grey. It
                    // is kept to one line so it fits the 30dp height.
                    Text(
                        item.text,
                        color = if (isChecked) Color(0xFF626FF5) else Color(0xFF777777),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        maxLines = 1
                    )
                }
            }
        }

        // The action appears only in show-only mode while the pointer is over the row. Leaving the
        // row removes it again.
        if (showOnly && rowFocused.value) {
            Column(
                modifier = Modifier
                    .padding(
                        end = 15.dp
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Clicking here reports `(item, true)`. Hovering swaps the fill, content and
                // border colours through `onlyFocused`.
                Surface(
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            onlyFocused.value = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            onlyFocused.value = false
                        }
                        .background(Color.White)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                onClick(item, true)
                            }
                        ),
                    shape = RoundedCornerShape(4.dp),
                    color = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    contentColor = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    border = BorderStroke(1.dp, if (onlyFocused.value) Color(0xFF626FF5) else Color(0xFFEBEBEB)),
                ) {
                    // The label receives the hover state, so it can restyle itself to match the
                    // surface.
                    OnlyOptionLabel(onlyFocused)
                }
            }
        }
    }
}

// Any change of a row's checkbox reports the row's item.
private fun <T> onRowCheckboxCheckedChange(item: DdlItem<T>, onClick: (DdlItem<T>) -> Unit) {
    onClick(item)
}

// Toggles one item in the selection; an empty selection falls back to all values.
private fun <T> onRowCheckedChange(
    item: DdlItem<T>,
    checkedGroups: MutableState<List<DdlItem<T>>>,
    values: List<DdlItem<T>>,
    onClick: (List<DdlItem<T>>) -> Unit,
    checkedAll: MutableState<Boolean>
) {
    // A fresh list is built and assigned so the MutableState sees a new value.
    // Contains-then-add/remove makes each call a toggle.
    checkedGroups.value = checkedGroups.value.toMutableList().apply {
        if (!this.contains(item)) {
            add(item)
        } else {
            remove(item)
        }
    }
    // The selection is never left empty. With values [a, b] and selection [a], toggling a gives
    // [], which resets to [a, b], reports [a, b], and sets `checkedAll` to true.
    if (checkedGroups.value.isEmpty()) {
        checkedGroups.value = values
        onClick(values)
    } else onClick(checkedGroups.value)
    // "All" is recomputed by count after the callback has already run. For example, 2 of 2
    // selected gives true.
    checkedAll.value = checkedGroups.value.size == values.size
}

// Selects all values unless the initial selection already covered them.
private fun <T> onAllCheckedChange(
    selectedStatuses: List<DdlItem<T>>,
    values: List<DdlItem<T>>,
    checkedAll: MutableState<Boolean>,
    checkedGroups: MutableState<List<DdlItem<T>>>,
    onClick: (List<DdlItem<T>>) -> Unit
) {
    // The test uses the initial `selectedStatuses`, not the current state. If the group started
    // with every value selected, the header click does nothing, even after rows have been
    // unchecked.
    val checked = selectedStatuses.size == values.size
    if (!checked) {
        // State is updated before `onClick`, so the caller sees the header already ticked.
        checkedAll.value = true
        checkedGroups.value = values
        onClick(values)
    }
}

/**
 * Builds one custom-group row wired to the toggle rules of onRowCheckedChange. Missing `content`
 * entries render nothing because of the size check.
 */
@Composable
private fun <T> groupCheckboxRow(
    index: Int,
    item: DdlItem<T>,
    checkedGroups: MutableState<List<DdlItem<T>>>,
    values: List<DdlItem<T>>,
    onClick: (List<DdlItem<T>>) -> Unit,
    content: List<@Composable () -> Unit>,
    checkedAll: MutableState<Boolean>
) {
    // The click lambda is remembered only on `values` and `onClick`. The state holders it captures
    // are expected to be the same remembered instances on every call.
    CustomGenericCheckboxGroupRow(
        item = item,
        isChecked = checkedGroups.value.contains(item),
        content = {
            if (content.size > index) {
                content[index].invoke()
            }
        },
        onClick = remember(values, onClick) {
            { rowItem: DdlItem<T> ->
                onRowCheckedChange(rowItem, checkedGroups, values, onClick, checkedAll)
            }
        }
    )
}

// One checkbox group row: a padded checkbox column beside the caller's content column.
@Composable
private fun <T> CheckboxGroupRowContent(
    isChecked: Boolean,
    onClick: (DdlItem<T>) -> Unit,
    item: DdlItem<T>,
    content: @Composable () -> Unit
) = Row(
    modifier = Modifier.fillMaxHeight().background(Color.White),
    verticalAlignment = Alignment.CenterVertically
) {
    // The 12.5dp start padding matches the checkbox inset in genericCheckboxGroupRowContent, so
    // both row styles line up.
    Column(modifier = Modifier.padding(start = 12.5.dp)) {
        // Keying remember on `item` gives each row its own callback. The checkbox ignores the
        // Boolean it would report and passes only the item.
        CheckboxUI(
            checked = isChecked,
            size = 32.dp,
            onCheckedChange = remember(onClick, item) { { onClick(item) } }
        )
    }
    // The caller's content fills the space right of the checkbox within the 30dp row.
    Column {
        content()
    }
}
