package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun CheckboxGroupRow(
    text: String,
    isChecked: Boolean,
    showOnly: Boolean,
    onClick: (String, Boolean) -> Unit,
) {
    // Set on alternate pointer events by the loop below, not by hover; it tints the label and the
    // ONLY border.
    val rowFocused = remember { mutableStateOf(false) }
    val onlyFocused = remember { mutableStateOf(false) }
    // The "All" row gets a larger, heavier label and 12dp of space below it.
    val isAll = text == "All"
    val bottomPadding = if(isAll) 12.dp else 0.dp
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(text) {
                // Reads every event at the Initial pass and consumes each change, alternating true
                // and false for rowFocused. Keyed on text, so the loop restarts when the label
                // changes.
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent(PointerEventPass.Initial)
                            .changes
                            .forEach {
                                it.consume()
                                rowFocused.value = true
                            }
                        awaitPointerEvent(PointerEventPass.Initial)
                            .changes
                            .forEach {
                                it.consume()
                                rowFocused.value = false
                            }
                    }
                }
            }
            .padding(bottom = bottomPadding)
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {
                onClick(text, !isChecked)
                rowFocused.value = false
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The second argument carries no state here. The "All" handler in GenericCheckboxGroup
        // ignores both arguments.
        Checkbox(
            checked = isChecked,
            onCheckedChange = { onClick(text, false) },
            modifier = Modifier.background(color = if(isChecked) teal else white, RoundedCornerShape(4.dp)),
            colors = CheckboxDefaults.colors(
                checkedColor = teal,
                checkmarkColor = white,
                uncheckedColor = grey3,
            ),
        )
        Text(
            text = text,
            color = if(rowFocused.value || isChecked) grey800 else grey3,
            fontSize = if(isAll) 16.sp else 14.sp,
            fontWeight = if(isAll) FontWeight.W800 else FontWeight.W400,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp),
            fontFamily = Roboto.regular,
        )
        if(showOnly) {
            Row(
                modifier = Modifier
                    .width(44.dp)
                    .height(24.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(if(onlyFocused.value) {grey900} else {grey1})
                    .border(1.dp, if(rowFocused.value || isChecked) grey800 else grey3, shape = RoundedCornerShape(4.dp))
                    .onPointerEvent(PointerEventType.Enter) { onlyFocused.value = true }
                    .onPointerEvent(PointerEventType.Exit) { onlyFocused.value = false }
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                    ) {
                        onClick(text, true)
                        onlyFocused.value = false
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "ONLY",
                    color = if (onlyFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    maxLines = 1,
                )
            }
        } else {
            // Same size as the ONLY button so labels line up with rows that show it.
            Spacer(
                modifier = Modifier
                    .width(44.dp)
                    .height(24.dp)
            )
        }
    }
}

@Composable
fun GenericCheckboxGroup (
    selectedStatuses: List<DdlItem>,
    values: List<DdlItem>,
    allText: String,
    onClick: (List<DdlItem>) -> Unit,
) {
    // Starts checked whatever selectedStatuses holds.
    val checkedAll = remember { mutableStateOf(true) }
    // Not keyed, so later changes to selectedStatuses do not reset the current selection.
    val checkedGroups = remember { mutableStateOf(selectedStatuses) }
    // Does nothing when selectedStatuses has as many entries as values. selectedStatuses is not a
    // remember key, so the lambda keeps the list it first saw until values or onClick change.
    val onCheckAllClick = remember(values, onClick) {
        { _: String, forSingle: Boolean ->
            if (selectedStatuses.size != values.size) {
                checkedAll.value = true
                checkedGroups.value = values
                onClick (values)
            }
        }
    }
    CheckboxGroupRow(
        text = allText,
        isChecked = checkedAll.value,
        showOnly = false,
        onClick = onCheckAllClick,
    )
    values.forEachIndexed { index, ddlItem ->
        GenericCheckboxGroupRow(
            item = ddlItem,
            isChecked = checkedGroups.value.contains(ddlItem),
            onClick = remember(onClick, ddlItem, values) {
                // "Only" selects just this item; otherwise the item is toggled and an empty selection falls back to all values
                { _: DdlItem, isOnly: Boolean ->
                    if(isOnly) {
                        // The listener is called before local state changes. It receives a new
                        // single-item list, not the checked list.
                        onClick(listOf(ddlItem))
                        checkedAll.value = false
                        checkedGroups.value = listOf(ddlItem)
                    } else {
                        // Items are matched by DdlItem equality. With values [A, B, C] and checked
                        // [A, B], clicking B leaves [A]; clicking A then leaves [], which falls
                        // back to [A, B, C].
                        checkedGroups.value =
                            if(checkedGroups.value.contains(ddlItem)) { checkedGroups.value - ddlItem } else { checkedGroups.value + ddlItem }
                        if(checkedGroups.value.isEmpty()) {
                            checkedGroups.value = values
                            onClick(values)
                        } else {
                            onClick(checkedGroups.value)
                        }
                        // The "All" box follows the count, for example 3 checked of 3 values ticks
                        // it.
                        checkedAll.value = checkedGroups.value.size == values.size
                    }
                }
            },
        )
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GenericCheckboxGroupRow(
    item: DdlItem,
    isChecked: Boolean,
    showOnly: Boolean = true,
    onClick: (DdlItem, Boolean) -> Unit,
) {
    val rowFocused = remember { mutableStateOf(false) }
    val onlyFocused = remember { mutableStateOf(false) }
    // The "All" check reads item.value while the label shows item.name.
    val isAll = item.value == "All"
    val bottomPadding = if(isAll) 12.dp else 0.dp
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .onPointerEvent(PointerEventType.Enter) { rowFocused.value = true }
            .onPointerEvent(PointerEventType.Exit) { rowFocused.value = false }
            .padding(bottom = bottomPadding)
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {
                onClick(item, !isChecked)
                rowFocused.value = false
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Passes the same toggle argument as a row click, so the box and the row take the same
        // path.
        Checkbox(
            checked = isChecked,
            onCheckedChange = { onClick(item, !isChecked) },
            modifier = Modifier.background(color = if(isChecked) teal else white, RoundedCornerShape(4.dp)),
            colors = CheckboxDefaults.colors(
                checkedColor = teal,
                checkmarkColor = white,
                uncheckedColor = grey3,
            ),
        )
        Text(
            text = item.name,
            color = if(rowFocused.value || isChecked) grey800 else grey3,
            fontSize = if(isAll) 16.sp else 14.sp,
            fontWeight = if(isAll) FontWeight.W800 else FontWeight.W400,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp),
            fontFamily = Roboto.regular,
        )
        if(showOnly) {
            Row(
                modifier = Modifier
                    .width(44.dp)
                    .height(24.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(if(onlyFocused.value) {grey900} else {grey1})
                    .border(1.dp, if(rowFocused.value || isChecked) grey800 else grey3, shape = RoundedCornerShape(4.dp))
                    .pointerInput(item) {
                        // Consumes every change at the Initial pass and alternates onlyFocused
                        // between true and false on successive events. Keyed on item.
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent(PointerEventPass.Initial)
                                    .changes
                                    .forEach {
                                        it.consume()
                                        onlyFocused.value = true
                                    }
                                awaitPointerEvent(PointerEventPass.Initial)
                                    .changes
                                    .forEach {
                                        it.consume()
                                        onlyFocused.value = false
                                    }
                            }
                        }
                    }
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                    ) {
                        // true makes GenericCheckboxGroup select only this item and clear "All".
                        onClick(item, true)
                        onlyFocused.value = false
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "ONLY",
                    color = if (onlyFocused.value) grey800 else grey3,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                )
            }
        } else {
            Spacer(
                modifier = Modifier
                    .width(44.dp)
                    .height(24.dp)
            )
        }
    }
}
