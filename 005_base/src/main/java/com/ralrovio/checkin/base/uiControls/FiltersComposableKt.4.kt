package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem

/**
 * onPointerEvent is experimental Compose UI API, so this opt-in is required.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun CheckBoxDropDownItemFilter(item: DdlItem, selectedValues: List<*>, showOnly: Boolean = false, onSelectItem: (DdlItem, Boolean) -> Unit) {
    val checked = remember {
        derivedStateOf {
            // An item counts as selected when any entry of selectedValues is a DdlItem with the
            // same id. Entries of other types never match, and an empty list leaves the box
            // unchecked.
            if (selectedValues.find { selectedValue ->
                    (selectedValue as? DdlItem)?.let {
                        it.id == item.id
                    } ?: false
                } != null) {
                true
            } else {
                false
            }
        }
    }

    // Hover state for the "ONLY" label. It starts unhighlighted and survives recomposition.
    val onlyFocused = remember { mutableStateOf(false) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Toggling the box always reports a plain (non-"only") selection
        CheckBoxFilter(checked = checked.value, withLabel = false, onChecked = {
            onSelectItem(item, false)
        })
        Spacer(modifier = Modifier.width(8.dp))
        // The "ONLY" label is highlighted while the pointer hovers over it
        if(showOnly) Surface(modifier = Modifier
            .onPointerEvent(PointerEventType.Enter) { onlyFocused.value = true }
            .onPointerEvent(PointerEventType.Exit) { onlyFocused.value = false }) {
            // The fixed 44x24 box keeps the label's footprint the same whether or not it is
            // highlighted.
            Row(modifier = Modifier
                .width(44.dp)
                .height(24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "ONLY",
                    color = if (onlyFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    maxLines = 1)
            }
        }
        // weight(1f) gives the label whatever width is left, so long text wraps to at most two
        // lines.
        Text(modifier = Modifier
            .align(alignment = Alignment.CenterVertically)
            .weight(1f), text = stringResource(id = item.displayResId), fontSize = 16.sp, fontFamily = Roboto.regular, maxLines = 2)
    }
}
