package com.ralrovio.checkin.base.uiControls

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import com.ralrovio.checkin.model.DdlItem

@Composable
internal fun <T> CustomGenericCheckboxGroup(
    selectedStatuses: List<DdlItem<T>>, values: List<DdlItem<T>>,
    allText: String? = "View all",
    content: List<@Composable () -> Unit>,
    onClick: (List<DdlItem<T>>) -> Unit
) {
    // Both states are remembered without keys, so they take their start values once and later
    // changes to selectedStatuses or values don't reset them. Check-all starts on when the two
    // lists have equal size, even if their items differ.
    val checkedAll = remember { mutableStateOf(selectedStatuses.size == values.size) }
    val checkedGroups = remember { mutableStateOf(selectedStatuses) }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A null allText throws here.
        CheckboxGroupRow(
            allText!!,
            checkedAll.value,
            false,
            onClick = remember(selectedStatuses, values, onClick) { { _, isChecked ->
                // check all selects every value, unchecking keeps only selections outside the values
                checkedAll.value = isChecked
                checkedGroups.value = if (isChecked) {
                    values
                } else {
                    selectedStatuses.filterNot { it in values }
                }.also {
                    onClick(it)
                }
            } }
        )
        BoxWithScrollBarComposable(values) { index, item ->
            Column {
                Box(
                    modifier = Modifier.fillMaxWidth().onPreviewKeyEvent { gKE ->
                        if (gKE.type == KeyEventType.KeyDown) {
                            when (gKE.key) {
                                Key.DirectionCenter,Key.Enter->{
                                    if(gKE.nativeKeyEvent.action== KeyEvent.ACTION_DOWN){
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
                                            // Toggling any single item clears check-all, even when
                                            // that toggle selects every value.
                                            checkedAll.value = false
                                            onClick(it)
                                        }
                                    }
                                    // Returning true consumes the Enter or center key-down so
                                    // nothing else acts on it. Key-up and other keys pass through.
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        } else false
                    }
                ) {
                    // The row's own click is a no-op, so an item toggles only through the key
                    // handler above.
                    CheckboxGroupRow(item.name, checkedGroups.value.contains(item),
                        onClick = remember(onClick, values, checkedGroups, checkedAll,index) { { _, _ -> }}
                    )
                }
                // content is indexed in step with values, so it needs at least one entry per
                // value.
                content[index]()
            }
        }
    }
}
