package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

//Filters
@Composable
fun CheckBoxDropDownAllFilter(name: String, selectedValues: List<String>?,
                              values: List<String>, onSelectItem: (Boolean) -> Unit) {

    // Only chooses the card background colour. The two pointer helpers below set and clear it.
    val isRowFocused = remember { mutableStateOf(false) }
    // Starts false and survives recomposition through remember.
    val checked = remember { mutableStateOf(false) }
    Card(
        backgroundColor = if (isRowFocused.value) {
            colorTouch
        } else { colorSearchBackground }
    ) {
        Row(
            modifier = Modifier.fillMaxHeight().background(Color.White),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.padding(start = 12.5.dp)
            ) {
                CheckboxUI(
                    false, checked.value, 32.dp, null, onCheckedChange = { t ->
                        if (t) {
                            // Only a check reaches the callback. Unchecking does nothing here, so
                            // nothing in this composable ever sets checked back to false.
                            onSelectItem(true)
                            checked.value = true
                        }
                    }, Color(0xFFFFFFFF), Color(0xFFF0F1FC)
                )
            }
            Column {
                // No selection yet: name is shown highlighted, otherwise in grey
                Text(
                    text = name, color =
                    if (selectedValues == null)
                        Color(0xFF626FF5)
                    else
                        Color(0xFF777777),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = Roboto.regular,
                    maxLines = 1
                )
            }
        }
    }
    // Gets the same checked state object, so the true written by the checkbox is seen inside the
    // menu body.
    DropDownMenuBody(checked, values, selectedValues, name, onSelectItem)

}

/**
 * Sets the shared flag so the card switches to colorTouch. The event is not read.
 */
private fun AwaitPointerEventScope.checkBoxDropDownItemFilterFocusGained(rowFocused: MutableState<Boolean>, event: PointerEvent) {
    rowFocused.value = true
}
/**
 * Clears the flag, so the card goes back to colorSearchBackground.
 */
private fun AwaitPointerEventScope.checkBoxDropDownItemFilterFocusLost(rowFocused: MutableState<Boolean>, event: PointerEvent) {
    rowFocused.value = false
}
