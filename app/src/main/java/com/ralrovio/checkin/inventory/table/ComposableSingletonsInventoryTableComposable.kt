/*
 * Holds reusable composable lambdas for the inventory table: a "further options" row, a header
 * row, and two row renderers. The category and item renderers each turn their input into a display
 * string and pass it, with the current selection, to OnGetCategoryRow, so both kinds of row share
 * one presentation. The header builds fixed-width cells through InventoryImportHeaderTable. The
 * lambdas keep no state of their own; what they show comes from their arguments or from localized
 * resources resolved at composition time.
 */
package com.ralrovio.checkin.inventory.table

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.client.model.checkin.CheckinInventoryCategories
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.InformationButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem

import dev.icerock.moko.resources.compose.stringResource

/**
 * Composable lambdas shared by the inventory table.
 */
object ComposableSingletonsInventoryTableComposable {

    /**
     * Shows a disabled information button followed by a localized label, inside a row with 20dp
     * horizontal and 10dp vertical insets, with both children centred vertically.
     */
    internal val furtherOptionsContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                InformationButton(enabled = false)
            }
            // The 10dp start padding separates the label from the icon; the label keeps to one
            // line and ends in an ellipsis when the row runs out of width.
            Column(
                modifier = Modifier.padding(start = 10.dp)
            ) {
                Text(
                    text = stringResource(MR.strings.inventory_table_further_options),
                    color = Color(0xFF434343),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.regular,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }

    /**
     * Takes a category and the current selection, which may be null, and renders a row whose text
     * is the localized name of that category.
     */
    internal val categoryRowContent: @Composable (CheckinInventoryCategories, String?) -> Unit =
        { category: CheckinInventoryCategories, selectedItem: String? ->
            val text = when (category) {
                // The when is used as an expression without an else branch, so a new
                // CheckinInventoryCategories constant will not compile until it gets a string
                // here.
                CheckinInventoryCategories.PARTS -> stringResource(MR.strings.inventory_category_parts)
                CheckinInventoryCategories.ACCESSORIES -> stringResource(MR.strings.inventory_category_accessories)
                CheckinInventoryCategories.SERVICES -> stringResource(MR.strings.inventory_category_services)
            }

            OnGetCategoryRow(
                categoryName = text,
                selectedItem = selectedItem
            )
        }

    /**
     * Renders a plain item through the same row composable as the categories, but uses the item's
     * text as it is, with no resource lookup.
     */
    internal val itemRowContent: @Composable (StringItem, String?) -> Unit =
        { item: StringItem, selectedItem: String? ->
            OnGetCategoryRow(
                categoryName = item.text,
                selectedItem = selectedItem
            )
        }

    /**
     * Builds a 44dp-tall, full-width header of twelve cells with fixed widths, which add up to
     * 50+230+230+190+100+90+90+90+100+90+90+50 = 1400dp; widening one cell moves every cell to its
     * right.
     */
    internal val headerRowContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .height(44.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An empty title leaves this 50dp cell at the leading edge without a label.
            InventoryImportHeaderTable(
                text = "",
                width = 50.dp,
                alignText = Alignment.CenterHorizontally
            )

            // The item, SKU and part type titles are aligned to the start of their cells, while
            // every titled cell after them is centred.
            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_item),
                width = 230.dp,
                alignText = Alignment.Start
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_sku),
                width = 230.dp,
                alignText = Alignment.Start
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_part_type),
                width = 190.dp,
                alignText = Alignment.Start
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_import_csv_header_track),
                width = 100.dp,
                alignText = Alignment.CenterHorizontally
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_shelf),
                width = 90.dp,
                alignText = Alignment.CenterHorizontally
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_orders),
                width = 90.dp,
                alignText = Alignment.CenterHorizontally
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_total),
                width = 90.dp,
                alignText = Alignment.CenterHorizontally
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_taxable),
                width = 100.dp,
                alignText = Alignment.CenterHorizontally
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_cost),
                width = 90.dp,
                alignText = Alignment.CenterHorizontally
            )

            InventoryImportHeaderTable(
                text = stringResource(MR.strings.inventory_table_header_price),
                width = 90.dp,
                alignText = Alignment.CenterHorizontally
            )

            // A second untitled 50dp cell matches the leading one at the trailing edge.
            InventoryImportHeaderTable(
                text = "",
                width = 50.dp,
                alignText = Alignment.CenterHorizontally
            )
        }
    }
}
