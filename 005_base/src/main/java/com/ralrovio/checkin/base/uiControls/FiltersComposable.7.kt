package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.DdlItem
import dev.icerock.moko.resources.compose.stringResource

// Clickable checkbox-style "all" filter row. Tapping it while unchecked checks it and
// reports true; its checked state follows the selected values (null means all).
@Composable
fun <T> CheckBoxDropDownAllFilter(
    name: String? = stringResource(MR.strings.base_checkbox_all),
    selectedValues: List<DdlItem<T>>?,
    values: List<DdlItem<T>>,
    onSelectItem: (Boolean) -> Unit
) {
    val checked = remember { mutableStateOf(selectedValues == null) }
    // Recomputed on every recomposition, so the remembered value never survives a change in the
    // selection. Checked when nothing is filtered (null) or every value is selected: 3 of 3 gives
    // checked, 2 of 3 gives unchecked.
    checked.value = (selectedValues != null && selectedValues.size == values.size) || selectedValues == null
    val modifier = Modifier.fillMaxWidth().pointerHoverIcon(PointerIcon.Hand).background(color = Color.White)
    // The row can only turn the filter on; tapping it while checked does nothing, so clearing goes
    // through the checkbox.
    Row(modifier = modifier.clickable { if (!checked.value) {
        checked.value = true
        onSelectItem(checked.value)
    } }) {
        Surface(
            color = Color.White,
            contentColor = Color.White,
            modifier = Modifier.fillMaxWidth().height(30.dp)
        ) {
            CheckBoxDropDownAllFilterContent(checked, onSelectItem, selectedValues, name)
        }
    }
}

@Composable
private fun <T> CheckBoxDropDownAllFilterContent(
    checked: MutableState<Boolean>,
    onSelectItem: (Boolean) -> Unit,
    selectedValues: List<DdlItem<T>>?,
    name: String?
) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unlike the row, the checkbox reports both true and false.
        Checkbox(
            checked = checked.value,
            onCheckedChange = {
                checked.value = it
                onSelectItem(checked.value)
            },
            modifier = Modifier.padding(all = 5.dp).pointerHoverIcon(PointerIcon.Hand)
        )
        val checkedValues = selectedValues
        // A null selection shows "(0)" even though the box is checked.
        val checkedName = "${stringResource(MR.strings.base_all)} $name${(if (checkedValues != null) " (${checkedValues.size})" else " (0)")}"
        Text(text = checkedName)
    }
}
