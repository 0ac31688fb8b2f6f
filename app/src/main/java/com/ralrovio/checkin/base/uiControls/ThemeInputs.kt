/*
 * Three form inputs built from ThemeTextField and Material dropdown menus. The language box and
 * the address field each keep an expanded flag in remembered state and report a choice through a
 * callback, leaving the stored value to the caller.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.adcentral.localization.model.LocalizationLanguages
import com.ralrovio.google.places.model.GoogleAutocompleteModel

/** Zip code field: [ThemeTextField] cut at [maxChar] characters. */
@Composable
fun ThemeZipCodeField(
    zipCode: String,
    label: String = "",
    onTextChange: (String) -> Unit,
    maxChar: Int = 10,
    readOnly: Boolean = false,
) {
    // ThemeTextField refuses an edit that would pass maxLength instead of cutting it, so pasting
    // eleven characters into a 10-character field is dropped whole.
    ThemeTextField(value = zipCode, label = label, onValueChange = onTextChange, maxLength = maxChar, readOnly = readOnly)
}

/** Bordered box showing the chosen language; a click lists every [LocalizationLanguages]. */
@Composable
fun SelectLanguageDropDown(
    language: String?,
    height: Dp = 48.dp,
    width: Dp = 200.dp,
    borderWidth: Dp = 1.dp,
    borderColor: Color = Color(0xFFC1C1C1),
    shape: Shape = RoundedCornerShape(8.dp),
    enabled: Boolean = true,
    onChangeLanguage: (LocalizationLanguages) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // A null or unknown ISO code shows English; the entry is looked up again on each
    // recomposition.
    val current = LocalizationLanguages.entries.firstOrNull { it.isoCode == language } ?: LocalizationLanguages.ENGLISH
    // The Box anchors the DropdownMenu to the surface, so the menu opens under it.
    Box {
        Surface(
            modifier = Modifier.width(width).height(height).clickable(enabled = enabled) { expanded = true },
            shape = shape, border = BorderStroke(borderWidth, borderColor), color = Color.White
        ) {
            Box(contentAlignment = Alignment.CenterStart, modifier = Modifier.padding(horizontal = 16.dp)) {
                Text(current.displayName, color = if (enabled) Color(0xFF434343) else Color(0xFF9E9E9E))
            }
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Every entry is listed in declaration order, the current one included; choosing
            // closes the menu before the caller is told.
            LocalizationLanguages.entries.forEach { item ->
                DropdownMenuItem(onClick = { expanded = false; onChangeLanguage(item) }) { Text(item.displayName) }
            }
        }
    }
}

/**
 * Address search: each edit asks [getGoogleAutocompleteModel] for suggestions, which come back as
 * [foundStoreLocations] and are listed under the field; picking one goes to [onGetStoreLocation].
 */
@Composable
fun ThemeGooglePlacesField(
    value: String,
    foundStoreLocations: List<GoogleAutocompleteModel>?,
    getGoogleAutocompleteModel: (String) -> Unit,
    onGetStoreLocation: (GoogleAutocompleteModel) -> Unit,
) {
    // Keyed on value: a new value from the caller replaces whatever was typed or picked.
    var text by remember(value) { mutableStateOf(value) }
    var open by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        // Each edit, empty text included, opens the menu and asks the caller for suggestions with
        // the whole text.
        ThemeTextField(value = text, onValueChange = { text = it; open = true; getGoogleAutocompleteModel(it) })
        // Shown only while open and suggestions exist; the non-focusable popup leaves focus and
        // the keyboard on the field, so typing continues.
        DropdownMenu(
            expanded = open && !foundStoreLocations.isNullOrEmpty(),
            onDismissRequest = { open = false },
            properties = PopupProperties(focusable = false)
        ) {
            // Picking a suggestion puts its description into the field locally and closes the menu
            // before handing the place to the caller.
            foundStoreLocations.orEmpty().forEach { place ->
                DropdownMenuItem(onClick = { text = place.description; open = false; onGetStoreLocation(place) }) {
                    Text(place.description)
                }
            }
        }
    }
}
