package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun checkboxGroupUiItem(

    values: List<String>,
    checkedGroups: MutableState<List<String>>,
    checkedAll: MutableState<Boolean>,
    debounceTime: Long,
    onClick: (List<String>) -> Unit,
    jobState: MutableState<Job?>
) {
    values.forEach {
        val isChecked = it in checkedGroups.value
        // The lambda ignores its String argument and uses the captured item. The MutableState
        // holders are read when it is called, so they need no keys.
        val onCheckedChange = remember(debounceTime, onClick, it, values) {
            { _: String, showOnly: Boolean ->
                // "Only" selects just this item; otherwise the item is toggled
                if (showOnly) {
                    checkboxGroupUiHandleClick(jobState, values = listOf(it), debounceTime = debounceTime, onClick = onClick, checkedGroups = checkedGroups)
                    checkedAll.value = false
                } else {
                    checkedGroups.value = if (it in checkedGroups.value) checkedGroups.value - it else checkedGroups.value + it
                    if (checkedGroups.value.isEmpty()) {
                        // Unchecking the last item does not leave the filter empty. It schedules
                        // all values, so checkedGroups becomes the full list after the delay.
                        checkboxGroupUiHandleClick(jobState, values = values, debounceTime = debounceTime, onClick = onClick, checkedGroups = checkedGroups)
                    } else {
                        checkboxGroupUiHandleClick(jobState, values = checkedGroups.value, debounceTime = debounceTime, onClick = onClick, checkedGroups = checkedGroups)
                    }
                    checkedAll.value = checkedGroups.value.size == values.size
                }
            }
        }
        CheckboxGroupRow(
            text = it,
            isChecked = isChecked,
            onClick = onCheckedChange,
            showOnly = true
        )
    }
}

// Cancels the pending debounced click when the group leaves the composition
private fun DisposableEffectScope.checkboxGroupUiDispose(jobState: MutableState<Job?>): DisposableEffectResult {
    return onDispose {
        checkboxGroupUiJob(jobState)?.cancel()
    }
}

private fun checkboxGroupUiHandleClick(
    jobState: MutableState<Job?>,
    values: List<String>,
    debounceTime: Long,
    onClick: (List<String>) -> Unit,
    checkedGroups: MutableState<List<String>>
) {
    // Cancel the previous job if the user clicks again
    checkboxGroupUiJob(jobState)?.cancel()

    // Only one debounced job is pending at a time, because the previous one is cancelled first.
    // For example, with debounceTime 300, three clicks within 300 ms call onClick once, with the
    // last values.
    val job = CoroutineScope(Dispatchers.Main).launch {
        delay(debounceTime)
        onClick(values)
        // The selection is written only after onClick runs. An "only" click therefore shows its
        // new check state after the delay.
        checkedGroups.value = values
    }

    // The job is stored so the next click, or disposal, can cancel it.
    setCheckboxGroupUiJob(jobState, job)
}

private fun checkboxGroupUiAllClick(
    selectedStatuses: List<String>,
    values: List<String>,
    checkedAll: MutableState<Boolean>,
    jobState: MutableState<Job?>,
    debounceTime: Long,
    onClick: (List<String>) -> Unit,
    checkedGroups: MutableState<List<String>>
) {
    // Clicking "All" when every value is already selected does nothing, so "All" never deselects.
    val isChecked = selectedStatuses.size == values.size

    if (!isChecked) {
        checkedAll.value = true
        checkboxGroupUiHandleClick(jobState, values, debounceTime, onClick, checkedGroups)
    }
}

@Composable
private fun checkboxGroupUiUpdate(
    selectedStatuses: List<String>,
    values: List<String>,
    allText: String,
    onClick: (List<String>) -> Unit,
    debounceTime: Long,
) {
    CheckboxGroupUi(
        selectedStatuses = selectedStatuses,
        values = values,
        allText = allText,
        onClick = onClick,
        debounceTime = debounceTime,
    )
}

private fun AwaitPointerEventScope.checkboxGroupRowPressed(rowFocused: MutableState<Boolean>, it: PointerEvent) {
    rowFocused.value = true
}

private fun AwaitPointerEventScope.checkboxGroupRowReleased(rowFocused: MutableState<Boolean>, it: PointerEvent) {
    rowFocused.value = false
}
