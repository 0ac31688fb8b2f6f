package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import dev.icerock.moko.resources.compose.stringResource

// Drop-down with an arrow icon that lets the user pick several items from a checkbox list.
@Composable
fun ItemsFilterDropDown(
    selectedItems: List<String>,
    caption: String? = null,
    allCaption: String? = null,
    textWidth: Dp,
    useWidthForText: Boolean,
    items: List<String>,
    onClick: (
        List<String>
    ) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The outer button's click does nothing; only the inner caption button below opens the
            // menu.
            TextButton(onClick = {}) {

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Kept with remember, so the open state survives recomposition but is lost
                    // when this leaves the composition.
                    var expanded by remember { mutableStateOf(false) }
                    // the arrow points up while the menu is open
                    val icon = if (expanded) "arrow_up" else "arrow_down"
                    // The false fill lets the caption take only the width it needs, up to its
                    // weighted share.
                    TextButton(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .weight(10F, false),
                        onClick = { expanded = true }
                    ) {
                        // Uses allCaption when given, otherwise the localized "any" word, a space
                        // and caption, e.g. caption "Rooms" gives "<any> Rooms".
                        Text(text = allCaption ?: (stringResource(AR.strings.any) + " " + caption))
                    }
                    ItemsFilterDropDownArrowIcon(icon)

                    // Tapping outside or pressing back closes the menu through onDismissRequest.
                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = {expanded = false}
                    ) {
                        // The menu stays open after a pick because expanded is not reset here;
                        // each change goes straight to the caller.
                        ItemsFilterDropDownItems(
                            selectedItems = selectedItems,
                            items = items,
                            allCaption = allCaption,
                            caption = caption,
                            onClick = {
                                onClick(it)
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ItemsFilterDropDownArrowIcon(icon: String) {
    Image(
        painter = svgResource(icon),
        contentScale = ContentScale.Fit,
        contentDescription = "arrow icon"
    )
}

@Composable
private fun ItemsFilterDropDownItems(
    selectedItems: List<String>,
    items: List<String>,
    allCaption: String?,
    caption: String?,
    onClick: (
        List<String>,
    ) -> Unit
) {
    Column(
        modifier = Modifier
            .width(200.dp)
            .height(200.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .height(210.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            GenericCheckboxGroup(
                itemsSelected = if (selectedItems.isEmpty()) items else selectedItems,
                itemsAll = items,
                caption = allCaption?: stringResource(AR.strings.any) +" "+caption
            ) {
                onClick(it)
            }
        }
    }
}
