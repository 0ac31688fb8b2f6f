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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.R
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import kotlinx.coroutines.Job

// CheckboxGroupUi lays out a group of checkboxes with an "all" toggle and a scrollable list of entries.
// Helpers used here and declared elsewhere in this file:
//   private fun jobDisposableEffect(jobState: MutableState<Job?>, scope: DisposableEffectScope): DisposableEffectResult
//   private fun handleCheckedChange(selectedStatuses: List<String>, values: List<String>, checkedAll: MutableState<Boolean>, jobState: MutableState<Job?>, debounceTime: Long, onClick: (List<String>) -> Unit, checkedGroups: MutableState<List<String>>, text: String, checked: Boolean)
//   private fun groupContent(checkedGroups: MutableState<List<String>>, debounceTime: Long, onClick: (List<String>) -> Unit, values: List<String>, checkedAll: MutableState<Boolean>, jobState: MutableState<Job?>, index: Int, item: String)
@Composable
fun CheckboxGroupUi(
    selectedStatuses: List<String>,
    values: List<String>,
    allText: String = "View all",
    debounceTime: Long = 0,
    onClick: (List<String>) -> Unit
) {
    // Computed once and not re-keyed, so later changes to selectedStatuses or values do not reset
    // it. Only sizes are compared: 3 selected of 3 values starts checked, and two empty lists also
    // start checked.
    val checkedAll = remember { mutableStateOf(selectedStatuses.size == values.size) }
    // Starts as the initial selection and is then owned by this state, so new selectedStatuses
    // from the caller are ignored after first composition.
    val checkedGroups = remember { mutableStateOf(selectedStatuses) }
    val jobState = remember { mutableStateOf<Job?>(null) }
    // Keyed on Unit, so the effect is set up once and disposed only when the group leaves
    // composition.
    DisposableEffect(Unit) { jobDisposableEffect(jobState, this) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The handler is re-created when its keyed inputs change. The state holders need no key
        // because remember keeps the same instances.
        CheckboxGroupRow(text = allText,
            isChecked = checkedAll.value,
            showOnly = false,
            onClick = remember(selectedStatuses, values, debounceTime, onClick) {
                { text, checked ->
                    handleCheckedChange(
                        selectedStatuses,
                        values,
                        checkedAll,
                        jobState,
                        debounceTime,
                        onClick,
                        checkedGroups,
                        text,
                        checked
                    )
                }
            })
        BoxWithScrollBarComposable(list = values, itemContent = { index, item ->
            groupContent(
                checkedGroups,
                debounceTime,
                onClick,
                values,
                checkedAll,
                jobState,
                index,
                item
            )
        })
    }
}

@Composable
fun CheckboxGroupRow(
    text: String,
    isChecked: Boolean,
    showOnly: Boolean = false,
    onClick: (text: String, isChecked: Boolean) -> Unit
) =
    Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {
        CommonCheckboxUI(showOnly, isChecked) {
            // Passes the negated current value, so the callback gets the requested new state along
            // with the row's text.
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
    // With showOnly, a visibility icon replaces the checkbox but stays clickable.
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
        Image(painter = painterResource(id = if (isChecked) R.drawable.visibility else R.drawable.invisible),
            contentDescription = "",
            modifier = Modifier
                .width(24.dp)
                .height(24.dp)
                .clickable {
                    // This mirrors the checkbox by reporting the toggled value.
                    onCheckedChange(!isChecked)
                })
}
