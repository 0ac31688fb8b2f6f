/*
 * Provides small input widgets: a one-line scrolling label, a date field backed by a Material 3
 * picker dialog, and a search box with a clickable result list. Each widget keeps only local UI
 * state, such as whether the dialog is open or what query was typed. Every change is reported
 * through callbacks, and the caller owns the chosen value and decides what the list contains.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.formatShortV2
import com.ralrovio.checkin.model.SearchItem
import kotlinx.datetime.Instant

/** One line of text that scrolls sideways when it does not fit. */
@Composable
fun marqueeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    // maxLines = 1 keeps the text on one line, so basicMarquee has overflow to scroll instead of
    // wrapping it.
    Text(
        text, modifier.basicMarquee(), color = color, fontSize = fontSize, fontWeight = fontWeight,
        fontFamily = fontFamily, textAlign = textAlign, overflow = overflow, maxLines = 1,
    )
}

/** A date field: shows the date (or the label), opens a date picker on click; resetText clears it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThemeDateField(
    value: Instant?,
    label: String,
    height: Dp = 48.dp,
    padding: Dp = 8.dp,
    resetText: String = "",
    onValueChange: (Instant?) -> Unit,
) {
    // Remembered per call site and not keyed on value, so the dialog stays open if value changes
    // underneath it.
    var open by remember { mutableStateOf(false) }
    Column(Modifier.padding(padding)) {
        Text(label)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null value shows a dash. Clicking the text only opens the picker and does not
            // report anything.
            Text(value?.formatShortV2() ?: "-", Modifier.height(height).clickable { open = true }.padding(8.dp))
            // The clear button appears only when a date is set and resetText is non-empty, and it
            // reports null.
            if (value != null && resetText.isNotEmpty()) TextButton(onClick = { onValueChange(null) }) { Text(resetText) }
        }
    }
    if (open) {
        // Created only while the dialog is shown, so each opening starts again from the current
        // value, or with no selection when value is null.
        val picker = rememberDatePickerState(initialSelectedDateMillis = value?.toEpochMilliseconds())
        // Dismissing closes the dialog with no callback. OK closes it and reports only when a date
        // is selected, so confirming with nothing picked leaves the value unchanged.
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = {
                    open = false
                    picker.selectedDateMillis?.let { onValueChange(Instant.fromEpochMilliseconds(it)) }
                }) { Text("OK") }
            },
        ) { DatePicker(picker) }
    }
}

/**
 * Search box over the given items: typing reports the query, picking a result reports the item and its
 * id; onSearch starts a new entry instead.
 */
@Composable
fun ThemeSearchUI(
    vendor: SearchItem,
    vendors: List<SearchItem>,
    onQueryChanged: (String) -> Unit,
    onSearch: () -> Unit,
    onChangeVendor: (Int) -> Unit,
    onChangeVendorItem: (SearchItem) -> Unit,
) {
    // Keyed on vendor, so a new vendor resets the box to that vendor's name and discards any typed
    // text.
    var query by remember(vendor) { mutableStateOf(vendor.name) }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each keystroke updates the local query and forwards it to onQueryChanged; narrowing
            // vendors is left to the caller.
            ThemeTextField(value = query, onValueChange = { query = it; onQueryChanged(it) }, modifier = Modifier.fillMaxWidth(0.8f))
            TextButton(onClick = onSearch) { Text("+") }
        }
        LazyColumn {
            // A click reports the whole item first and then its id, always in that order.
            items(vendors) { item ->
                Text(
                    item.name,
                    Modifier.fillMaxWidth().clickable { onChangeVendorItem(item); onChangeVendor(item.id) }.padding(8.dp),
                )
            }
        }
    }
}
