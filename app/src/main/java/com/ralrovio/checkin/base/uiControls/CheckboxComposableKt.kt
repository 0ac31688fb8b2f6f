/*
 * Renders a checkbox filter: an "all" row with a standard checkbox sits above a scrollable list of
 * item rows drawn as visibility icons, and the chosen items are reported through onClick.
 * CheckboxGroupUi holds three remembered states: the "all" flag, the checked item list and the
 * pending job. It passes them to the item and "all" handlers. Every selection change goes through
 * checkboxGroupUiHandleClick, which cancels any pending job and launches a new one that waits
 * debounceTime, calls onClick and then writes the same list back into the checked state. The
 * pending job is cancelled when the group leaves the composition.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.base.compose.svgResource
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import kotlinx.coroutines.Job
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.text.style.TextOverflow

// CheckboxGroupUi lays out a group of checkboxes with an "all" toggle and a scrollable list of entries.
// Helpers used here and declared elsewhere in this file:
//   private fun DisposableEffectScope.checkboxGroupUiDispose(jobState: MutableState<Job?>): DisposableEffectResult
//   private fun checkboxGroupUiAllClick(selectedStatuses: List<String>, values: List<String>, checkedAll: MutableState<Boolean>, jobState: MutableState<Job?>, debounceTime: Long, onClick: (List<String>) -> Unit, checkedGroups: MutableState<List<String>>)
//   private fun checkboxGroupUiItem(values: List<String>, checkedGroups: MutableState<List<String>>, checkedAll: MutableState<Boolean>, debounceTime: Long, onClick: (List<String>) -> Unit, jobState: MutableState<Job?>, item: String)
@Composable
fun CheckboxGroupUi(
    selectedStatuses: List<String>,
    values: List<String>,
    allText: String = "View all",
    debounceTime: Long = 0,
    onClick: (List<String>) -> Unit
) {
    // Starts true when the counts match, e.g. 3 selected of 3 values. remember has no keys, so
    // later changes to selectedStatuses or values do not reset this state or the next two.
    val checkedAll = remember { mutableStateOf(selectedStatuses.size == values.size) }
    // Drives each item row's icon. Handlers replace this list with a new one rather than mutating
    // it.
    val checkedGroups = remember { mutableStateOf(selectedStatuses) }
    // Holds at most one pending debounced job, shared by the "all" row and every item row, so a
    // newer click from any row cancels an older one.
    val jobState = remember { mutableStateOf<Job?>(null) }
    // Keyed on Unit, so the dispose callback is registered once and runs only when the group
    // leaves the composition.
    DisposableEffect(Unit) { checkboxGroupUiDispose(jobState) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The "all" row uses a real checkbox. Its lambda ignores both arguments, so a click acts
        // the same whatever the checkbox shows.
        CheckboxGroupRow(text = allText,
            isChecked = checkedAll.value,
            showOnly = false,
            onClick = remember(selectedStatuses, values, debounceTime, onClick) {
                { _: String, _: Boolean ->
                    checkboxGroupUiAllClick(
                        selectedStatuses,
                        values,
                        checkedAll,
                        jobState,
                        debounceTime,
                        onClick,
                        checkedGroups
                    )
                }
            })
        // Each entry is rendered as an icon row, and index is not read.
        BoxWithScrollBarComposable(list = values, itemContent = { index, item ->
            checkboxGroupUiItem(
                values,
                checkedGroups,
                checkedAll,
                debounceTime,
                onClick,
                jobState,
                item
            )
        })
    }
}

/**
 * The Boolean reported by the control is ignored. onClick always receives the label and the
 * negation of isChecked, so a row shown checked reports false.
 */
@Composable
fun CheckboxGroupRow(
    text: String,
    isChecked: Boolean,
    showOnly: Boolean = false,
    onClick: (text: String, isChecked: Boolean) -> Unit
) =
    Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {
        CommonCheckboxUI(showOnly, isChecked) {
            onClick(text, !isChecked)
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(text)
    }

@Composable
fun CommonCheckboxUI(
    showOnly: Boolean = false,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // showOnly picks the control. False gives a standard checkbox, and true gives a 24 dp
    // clickable icon that shows visibility when checked and invisible otherwise.
    if (!showOnly)
        Checkbox(
            checked = isChecked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = Color.Blue,
                disabledColor = Color.Gray,
                checkmarkColor = Color.White
            )
        )
    else
        Image(painter = svgResource(if (isChecked) "icons/visibility.svg" else "icons/invisible.svg"),
            contentDescription = "",
            modifier = Modifier
                .width(24.dp)
                .height(24.dp)
                .clickable {
                    onCheckedChange(!isChecked)
                })
}

/**
 * The second lambda argument, named showOnly, is the negated checked state from CheckboxGroupRow.
 * Clicking an unchecked item therefore selects only that item, and clicking a checked item removes
 * it.
 */
@Composable
private fun checkboxGroupUiItem(

    values: List<String>,
    checkedGroups: MutableState<List<String>>,
    checkedAll: MutableState<Boolean>,
    debounceTime: Long,
    onClick: (List<String>) -> Unit,
    jobState: MutableState<Job?>,
    item: String
) {
    item.let {
        val isChecked = it in checkedGroups.value
        val onCheckedChange = remember(debounceTime, onClick, it, values) {
            { _: String, showOnly: Boolean ->
                // "Only" selects just this item; otherwise the item is toggled
                if (showOnly) {
                    // The checked list changes only when the debounced job runs, so the icon
                    // updates after debounceTime, while the "all" flag clears at once.
                    checkboxGroupUiHandleClick(jobState, values = listOf(it), debounceTime = debounceTime, onClick = onClick, checkedGroups = checkedGroups)
                    checkedAll.value = false
                } else {
                    // Only a checked item reaches here, so this removes it, and the list is
                    // updated before the debounced callback. Example: with values [A, B, C] and
                    // checked [A, B], clicking B gives [A], onClick([A]) follows after the delay,
                    // and the "all" flag becomes false.
                    checkedGroups.value = if (it in checkedGroups.value) checkedGroups.value - it else checkedGroups.value + it
                    if (checkedGroups.value.isEmpty()) {
                        // Removing the last checked item selects all values instead. With checked
                        // [A], clicking A sends [A, B, C], which the job also writes back into
                        // checkedGroups.
                        checkboxGroupUiHandleClick(jobState, values = values, debounceTime = debounceTime, onClick = onClick, checkedGroups = checkedGroups)
                    } else {
                        checkboxGroupUiHandleClick(jobState, values = checkedGroups.value, debounceTime = debounceTime, onClick = onClick, checkedGroups = checkedGroups)
                    }
                    // True when nothing is left, because all values will be sent, or when the
                    // count equals the number of values.
                    checkedAll.value = checkedGroups.value.isEmpty() || checkedGroups.value.size == values.size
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
    // Cancelling stops a pending job from calling onClick or writing state after the group is
    // gone.
    return onDispose {
        jobState.value?.cancel()
    }
}

/**
 * Each call cancels the job in jobState and starts a new one, so rapid clicks within debounceTime
 * deliver only the last list.
 */
private fun checkboxGroupUiHandleClick(
    jobState: MutableState<Job?>,
    values: List<String>,
    debounceTime: Long,
    onClick: (List<String>) -> Unit,
    checkedGroups: MutableState<List<String>>
) {
    // Cancel the previous job if the user clicks again
    jobState.value?.cancel()

    // A new main-dispatcher scope is created for each call, and the job is tracked only through
    // jobState, not bound to the composition.
    val job = CoroutineScope(Dispatchers.Main).launch {
        // With the default of 0 the delay returns at once, but the body still runs after being
        // dispatched, not inside the click.
        delay(debounceTime)
        // onClick runs before the checked state is overwritten with the same list.
        onClick(values)
        checkedGroups.value = values
    }

    jobState.value = job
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
    // Compares counts only.
    val isChecked = checkedGroups.value.size == values.size

    // When every value is already checked the click does nothing, so clicking the "all" checkbox
    // cannot uncheck it.
    if (!isChecked) {
        checkedAll.value = true
        checkboxGroupUiHandleClick(jobState, values, debounceTime, onClick, checkedGroups)
    }
}

/**
 * Forwards its arguments unchanged to CheckboxGroupUi.
 */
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

/**
 * Marks the row as pressed. The event itself is not read.
 */
private fun AwaitPointerEventScope.checkboxGroupRowPressed(rowFocused: MutableState<Boolean>, it: PointerEvent) {
    rowFocused.value = true
}

/**
 * Clears the flag set on press.
 */
private fun AwaitPointerEventScope.checkboxGroupRowReleased(rowFocused: MutableState<Boolean>, it: PointerEvent) {
    rowFocused.value = false
}
