package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.CustomerType
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ChipComposable
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.customer.customerCsvValidationErrorsText
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import dev.icerock.moko.resources.compose.stringResource

// Private helpers used by the device selection composables: the import modal
// dismiss handler, the hover handlers for a customer row, and the composable
// content of one customer row.

// Clears the loaded CSV rows first; only closes the modal when nothing is loaded.
private fun onImportModalDismiss(
    model: CheckInDeviceSelectionComponent.Model,
    stateDelegate: State<CheckInDeviceSelectionComponent.State>
) = if (stateDelegate.value.importCustomerItems.isNotEmpty())
    /**
     * Dismissing with rows loaded keeps the modal open, so a second dismiss is needed to close it.
     */
    model.onClearCsvData()
else
    model.showImportModal(false)

private fun AwaitPointerEventScope.onHoverEnter(
    isHovered: MutableState<Boolean>,
    event: PointerEvent
) {
    // The row reads this flag to decide whether to show its trash button.
    isHovered.value = true
}

private fun AwaitPointerEventScope.onHoverExit(
    isHovered: MutableState<Boolean>,
    event: PointerEvent
) {
    // Clearing the flag hides the trash button again once the pointer leaves the row.
    isHovered.value = false
}

/**
 * Draws one imported CSV customer as a fixed-height row of columns. When the item has validation
 * errors, a red summary line follows below the row.
 */
@Composable
private fun customerItemRowContent(
    item: CustomerItemCsv,
    textColor: Color,
    isHovered: MutableState<Boolean>,
    model: CheckInDeviceSelectionComponent.Model
) {
    Column {
        // The column widths add up to 1040dp (50+140+135+155+90+190+120+120+40). Changing one
        // width moves every column to its right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Column(
                modifier = Modifier.width(50.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Valid rows show their row number. Invalid rows show an error icon in its place,
                // so the number is not visible for them.
                if (item.itemValid) {
                    // A valid row with an empty name still shows its number, but in red instead of
                    // the normal grey.
                    Text(
                        text = item.rowId.toString(),
                        modifier = Modifier.padding(start = 5.dp),
                        fontSize = 13.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        color = if (item.name.isNotEmpty()) Color(0xFF434343) else Color.Red,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else {
                    Image(
                        painter = svgResource("icons/notification_error.svg"),
                        contentDescription = "icon_error",
                        modifier = Modifier.height(35.dp),
                        contentScale = ContentScale.FillHeight,
                    )
                }
            }
            Column(
                modifier = Modifier.width(140.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.name,
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(135.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The country code and the number are combined into one label, shown as a chip
                // instead of plain text.
                ChipComposable(
                    label = item.countryCode.formatPhoneNumber(item.phoneNumber),
                )
            }
            Column(
                modifier = Modifier.width(155.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.emailAddress,
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(90.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = when (item.customerType) {
                        CustomerType.INDIVIDUAL -> stringResource(AR.strings.customer_individual)
                        CustomerType.BUSINESS -> stringResource(AR.strings.customer_business)
                        // The `when` must cover every CustomerType value, so adding a constant to
                        // that enum means adding a branch here. A missing type shows as an empty
                        // cell.
                        null -> ""
                    },
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(190.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null address, ID number or tax/VAT number is shown as an empty cell rather
                // than as the text "null".
                Text(
                    text = item.address ?: "",
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(120.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.idNumber ?: "",
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(120.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.taxVatNumber ?: "",
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 13.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.regular,
                    color = textColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.width(40.dp)
            ) {
                // The trash button is drawn only while the row is hovered. The 40dp column stays
                // in place either way, so the other columns do not shift when it appears.
                if (isHovered.value) {
                    // The row is removed by its rowId. Both background colours follow the row's
                    // validity: light grey-blue for valid rows, a light red tint for invalid ones.
                    IconButtonUI(
                        { model.removeInventoryItem(item.rowId) },
                        "icons/trash.svg",
                        enabled = true,
                        size = 35.dp,
                        backgroundColor = if (item.itemValid) Color(0xFFF7F8FC) else Color(0xFFFFF7F6),
                        defaultBackgroundColor = if (item.itemValid) Color(0xFFF7F8FC) else Color(0xFFFFF7F6),
                    )
                }
            }
        }
        // The start padding of 50dp matches the width of the first column, so the error text lines
        // up under the name column.
        if (item.validationErrors.isNotEmpty()) {
            Text(
                text = customerCsvValidationErrorsText(item.validationErrors),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 50.dp, end = 50.dp, bottom = 8.dp),
                fontSize = 11.sp,
                lineHeight = 14.sp,
                fontFamily = Roboto.regular,
                color = Color(0xFFDB3B3B),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
